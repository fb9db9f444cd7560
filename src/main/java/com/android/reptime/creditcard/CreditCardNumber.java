package com.android.reptime.creditcard;

import java.util.Calendar;

/**
 * Checks on a card number, its expiry date and its CVC.
 */
public class CreditCardNumber {

    /**
     * Returns the digits of the text, e.g. "4111 1111-1111" gives "411111111111".
     */
    public static String getDigitsOnlyString(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Luhn (mod 10) check of a digits-only number.
     */
    public static boolean passesLuhnChecksum(String digits) {
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * True when month "MM" (1-12) of year "YY" (20YY) is the current month or later. Text that is
     * not a number throws NumberFormatException.
     */
    public static boolean isDateValid(String month, String year) {
        int m = Integer.parseInt(month);
        int y = 2000 + Integer.parseInt(year);
        if (m < 1 || m > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return y > thisYear || (y == thisYear && m >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * American Express (34, 37) takes a 4-digit CVC, other cards 3 digits.
     */
    public static boolean validateCVC(String cardNumber, String cvc) {
        boolean isAmex = cardNumber.startsWith("34") || cardNumber.startsWith("37");
        return cvc.matches(isAmex ? "\\d{4}" : "\\d{3}");
    }
}
