package br.lanvevo.utils;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * String helpers; every method accepts null.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Two nulls are equal; null and "" are not.
     */
    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean notEquals(String s1, String s2) {
        return !equals(s1, s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    public static boolean contains(String s, String search) {
        return s != null && search != null && s.contains(search);
    }

    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.getDefault());
    }

    /**
     * Replaces every occurrence of search (literal text, not a regex).
     */
    public static String replace(String text, String search, String replacement) {
        if (isEmpty(text) || isEmpty(search) || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * Splits on any of the characters in separatorChars (whitespace when null); adjacent separators
     * give no empty tokens. Returns null for a null string.
     */
    public static String[] split(String s, String separatorChars) {
        if (s == null) {
            return null;
        }
        StringTokenizer st = separatorChars == null ? new StringTokenizer(s) : new StringTokenizer(s, separatorChars);
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    /**
     * Pads on the left with padStr up to size characters; an empty padStr pads with spaces.
     */
    public static String leftPad(String s, int size, String padStr) {
        if (s == null) {
            return null;
        }
        if (isEmpty(padStr)) {
            padStr = " ";
        }
        int pads = size - s.length();
        if (pads <= 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(size);
        while (sb.length() < pads) {
            sb.append(padStr);
        }
        sb.setLength(pads);
        return sb.append(s).toString();
    }
}
