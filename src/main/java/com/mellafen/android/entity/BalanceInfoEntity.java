/*
 * Snapshot of an account's balances kept entirely as text: total, current and frozen amounts in
 * rmb and in coins, plus amount spent, level, score and a real-name check result. No value is
 * parsed, so any sum or comparison needs the caller to convert, e.g. "12.50" to a decimal, and to
 * handle null for a field that was never set.
 */
package com.mellafen.android.entity;

public class BalanceInfoEntity {

    /**
     * frozenrmb : 冻结金额
     */

    private String totalrmb;
    /**
     * The rmb and coin groups each have total, current and frozen variants set independently;
     * nothing here keeps them consistent with one another.
     */
    private String currentrmb;
    private String frozenrmb;
    private String totalcoin;
    private String currentcoin;
    private String frozencoin;
    private String spendmoney;
    private String level;
    private String score;
    /**
     * Raw text as received; BeingNotified documents a field of the same name where "0" means
     * failed and "1" means passed.
     */
    private String realname_idented;

    public String getTotalrmb() {
        return totalrmb;
    }

    public void setTotalrmb(String totalrmb) {
        this.totalrmb = totalrmb;
    }

    public String getCurrentrmb() {
        return currentrmb;
    }

    public void setCurrentrmb(String currentrmb) {
        this.currentrmb = currentrmb;
    }

    public String getFrozenrmb() {
        return frozenrmb;
    }

    public void setFrozenrmb(String frozenrmb) {
        this.frozenrmb = frozenrmb;
    }

    public String getTotalcoin() {
        return totalcoin;
    }

    public void setTotalcoin(String totalcoin) {
        this.totalcoin = totalcoin;
    }

    public String getCurrentcoin() {
        return currentcoin;
    }

    public void setCurrentcoin(String currentcoin) {
        this.currentcoin = currentcoin;
    }

    public String getFrozencoin() {
        return frozencoin;
    }

    public void setFrozencoin(String frozencoin) {
        this.frozencoin = frozencoin;
    }

    public String getSpendmoney() {
        return spendmoney;
    }

    public void setSpendmoney(String spendmoney) {
        this.spendmoney = spendmoney;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRealname_idented() {
        return realname_idented;
    }

    public void setRealname_idented(String realname_idented) {
        this.realname_idented = realname_idented;
    }
}
