package com.android.reptime.util;

import java.text.NumberFormat;

/**
 * Null-safe string helpers and SQL literal quoting for the main-office stored procedures.
 */
public class StringUtil {

    /** The SQL literal passed for a missing stored-procedure argument. */
    public static final String NULL_STR = "NULL";

    public static boolean isEmptyString(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True when both are null or both hold the same text. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** "" for null, otherwise the string itself. */
    public static String nullToString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Wraps the text in single quotes and doubles the quotes inside, e.g. O'Neil becomes 'O''Neil'.
     * Null is quoted as an empty string.
     */
    public static String StringQuote(String s) {
        return "'" + nullToString(s).replace("'", "''") + "'";
    }

    /** NULL_STR for null or empty text, otherwise the quoted literal. */
    public static String nullStringQuote(String s) {
        return isEmptyString(s) ? NULL_STR : StringQuote(s);
    }

    /** Joins the parts' text with the glue between them. */
    public static String implode(String glue, Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(glue);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** The first count characters, or the whole string when it is shorter. Null stays null. */
    public static String left(String s, int count) {
        if (s == null || s.length() <= count) {
            return s;
        }
        return s.substring(0, Math.max(count, 0));
    }

    /** The last count characters, or the whole string when it is shorter. Null stays null. */
    public static String right(String s, int count) {
        if (s == null || s.length() <= count) {
            return s;
        }
        return s.substring(s.length() - Math.max(count, 0));
    }

    /** The last count digits of the number's decimal text, e.g. right(2017, 2) gives "17". */
    public static String right(int value, int count) {
        return right(String.valueOf(value), count);
    }

    /** The amount in the default locale's currency format. */
    public static String formatCurrency(double amount) {
        return NumberFormat.getCurrencyInstance().format(amount);
    }

    /**
     * Formats a 10-digit number as (555) 123-4567 and a 7-digit one as 123-4567. Any other text
     * is returned as it is.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 10) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        } else if (digits.length() == 7) {
            return digits.substring(0, 3) + "-" + digits.substring(3);
        }
        return phone;
    }
}
