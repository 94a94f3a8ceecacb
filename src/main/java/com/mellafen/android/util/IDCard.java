/*
 * Validates a resident ID number in steps that stop at the first failure: shape by length, then
 * province prefix and birth date, then the check character for the 18-character form. The input is
 * trimmed and upper-cased first, so a lowercase x check character is accepted. The 15-digit form
 * has no check character, and its two-digit birth year is read as 19xx.
 */
package com.mellafen.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Check of a mainland China resident ID number: 18 characters (or the old 15-digit form), a known
 * province code, a real birth date and, for 18 characters, the ISO 7064 check character.
 */
public class IDCard {

    /** Province-level region codes (first two digits). */
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"));

    /**
     * Weight of each of the first 17 digits in the check sum. CHECK_CODES is indexed by that sum
     * mod 11.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IDCard() {
    }

    public static boolean IDCardValidate(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Locale.ROOT keeps upper-casing independent of the device language.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        String birth;
        if (id.length() == 18) {
            if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
                return false;
            }
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return false;
            }
            // Example: "800101" at positions 6 to 11 becomes the birth date "19800101".
            birth = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        // Only the first two digits are checked against the region set.
        if (!PROVINCES.contains(id.substring(0, 2)) || !isValidBirthday(birth)) {
            return false;
        }
        return id.length() == 15 || id.charAt(17) == checkCode(id);
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects dates such as 19990230 instead of rolling them into March. A
        // birth date of today still passes; later dates fail, as do years before 1900.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
            return year >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the check character must be 'X'.
        return CHECK_CODES[sum % 11];
    }
}
