/*
 * Pairs a skill level string with a selection flag. The only constructor sets both, and setters
 * change them afterwards.
 */
package com.mellafen.android.entity;

public class SkillAuthLevelEntity {

    private boolean isSelect;
    private String skillLevel;

    public SkillAuthLevelEntity(boolean isSelect, String skillLevel) {
        this.isSelect = isSelect;
        this.skillLevel = skillLevel;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getSkillLevel() {
        return skillLevel;
    }

    public void setSkillLevel(String skillLevel) {
        this.skillLevel = skillLevel;
    }
}
