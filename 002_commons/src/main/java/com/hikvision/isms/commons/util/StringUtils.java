package com.hikvision.isms.commons.util;

import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * @param str the string to check, may be null
     * @return true when the string is null or has no characters
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * @param str the string to check, may be null
     * @return true when the string has at least one character
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * @param str the string to check, may be null
     * @return true when the string is null, empty or only white space
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * @param str the string to check, may be null
     * @return true when the string has a character other than white space
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Replaces every occurrence of search in text.
     *
     * @param text the text to search in, may be null
     * @param search the string to replace, may be null
     * @param replacement the string to put in its place, may be null
     * @return the text with every occurrence replaced, the text unchanged when an argument is null
     *         or search is empty
     */
    public static String replace(String text, String search, String replacement) {
        if (text == null || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * Matches the whole string against a pattern in which {@code *} stands for any run of
     * characters.
     *
     * @param str the string to match, may be null
     * @param pattern the pattern, may be null
     * @param ignoreCase whether letter case is ignored
     * @return true when the whole string matches, false when either is null
     */
    public static boolean matches(String str, String pattern, boolean ignoreCase) {
        if (str == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(str).matches();
    }
}
