package com.ebay.core.logging;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StringUtils {
    /**
     * Determines whether a string is blank or not.
     * @param string string to check for emptiness
     * @return true if string is either null or empty or whitespace, false otherwise.
     */
    public static boolean isBlank(String string) {
        // A null string stops at TextUtils.isEmpty, so trim is never called on null.
        return TextUtils.isEmpty(string) || TextUtils.isEmpty(string.trim());
    }

    /** True if string is null or has no characters. */
    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    /**
     * Determines whether one String contains another String, ignoring the case
     */
    public static boolean containsIgnoreCase(String string, String subStr) {
        if (string == null || subStr == null) {
            return false;
        }
        return string.toLowerCase().contains(subStr.toLowerCase());
    }

    /**
     * Determines whether two Strings are equals ignoring the case
     */
    public static boolean equalsIgnoreCase(String string, String subStr) {
        if (string == null || subStr == null){
            // Two nulls count as equal, and a null never equals a string.
            return string == null && subStr == null;
        }
        // Lower-casing uses the default locale, so results can differ by device language.
        return string.toLowerCase().equals(subStr.toLowerCase());
    }

    /**
     * Converts the first letter of each space separated word to upper case
     * and the rest of the word to lower case
     */
    public static String capitalizeWords(final String string) {
        if (string != null) {
            StringBuilder builder = new StringBuilder("");
            // Words split on single spaces only: "hELLO  wORLD" gives "Hello  World" and keeps
            // both spaces. Tabs do not separate words, and split drops trailing spaces.
            String[] array = string.split(" ");
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    builder.append(" ");
                }
                if (array[i].length() > 0) {
                    builder.append(Character.toUpperCase(array[i].charAt(0)));
                    if (array[i].length() > 1) {
                        builder.append(array[i]
                                .subSequence(1, array[i].length()).toString()
                                .toLowerCase());
                    }
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Returns the number of unique space separated words in a string.
     *
     * @return number of unique space separated words
     */
    public static int countUniqueWords(String str) {
        return countWordsInternal(str, true);
    }

    /**
     * Returns the number of space separated words in a string.
     *
     * @return number of space separated words
     */
    public static int countWords(String str) {
        return countWordsInternal(str, false);
    }

    private static int countWordsInternal(final String str, boolean countUnique) {
        if (isBlank(str)) {
            return 0;
        }
        // Any run of whitespace separates words. Unique counting is case-sensitive, so "a A a"
        // counts 2.
        String[] words = str.trim().split("\\s+");
        if (countUnique) {
            Set<String> hs = new HashSet<String>();
            Collections.addAll(hs, words);
            return hs.size();
        } else {
            return words.length;
        }
    }

    /**
     * Removes everything from the first opening to the last closing parenthesis and trims the result
     * @param string original string
     * @return input param string without everything in and including parentheses
     */
    public static String stripParentheses(String string){
        if(string == null)
            return string;
        // The match is greedy and does not cross line breaks: "a (b) c (d) e" becomes "a  e".
        return string.replaceAll("\\(.*\\)","").trim();
    }

    /**
     * Returns string with normalized http scheme
     * @param string string to try to modify
     * @return the string with its first five characters forced to lower case
     */
    public static String normalizeHttpScheme(String string){

        if (string.length() > 6 && string.toLowerCase().startsWith("http")) {
            return string.substring(0, 5).toLowerCase() + string.substring(5, string.length());
        } else {
            return string;
        }
    }
}
