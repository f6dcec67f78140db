/*
 * Splits the number into three-digit groups from the right, turns each group below a thousand into
 * words, and adds the group's scale name.
 */
package com.lanvemex.android.util;

/**
 * A whole number in English words, e.g. 1205 -> "one thousand two hundred five".
 */
public class NumberToWord {

    private static final String[] UNITS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
            "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
            "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty",
            "ninety"};
    private static final String[] SCALES = {"", " thousand", " million", " billion"};

    public static String convertNumberToWords(int number) {
        if (number == 0) return UNITS[0];
        String words = "";
        // Trace for 1205: group 205 gives "two hundred five", then group 1 gives "one thousand",
        // which is put in front. Zero groups are skipped, so 1000000 is just "one million". A
        // negative number never enters the loop and returns an empty string.
        for (int scale = 0; number > 0; scale++, number /= 1000) {
            int group = number % 1000;
            if (group > 0) {
                words = belowThousand(group) + SCALES[scale] + (words.isEmpty() ? "" : " " + words);
            }
        }
        return words;
    }

    private static String belowThousand(int number) {
        String words = number >= 100 ? UNITS[number / 100] + " hundred" : "";
        number %= 100;
        if (number == 0) return words;
        // Numbers below 20 come straight from UNITS, so the first two slots of TENS are never
        // read; 47 gives "forty seven" and 115 gives "one hundred fifteen".
        String rest = number < 20 ? UNITS[number] : TENS[number / 10] + (number % 10 > 0 ? " " + UNITS[number % 10] : "");
        return words.isEmpty() ? rest : words + " " + rest;
    }
}
