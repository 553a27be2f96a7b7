/*
 * Checks a typed amount against PayPalConfig bounds after parsing it to a float. Each check
 * returns false when the text cannot be parsed, except that isZero returns true for empty text.
 */
package com.ebay.app.p2pPayments.limits;

import com.ebay.app.common.utils.ParseUtils;
import com.ebay.app.p2pPayments.config.PayPalConfig;

public class AmountLimitChecker {
    public boolean isOverPayPalLimit(CharSequence text) {
        try {
            // An amount equal to maxAmount already counts as over the limit.
            return Float.valueOf(parseAmount(text.toString())) >= PayPalConfig.maxAmount;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isUnderPayPalLimit(CharSequence text) {
        try {
            return Float.valueOf(parseAmount(text.toString())) < PayPalConfig.decimalPlaces;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isZero(CharSequence text) {
        if (text.toString().isEmpty())
            return true;
        try {
            return Float.valueOf(parseAmount(text.toString())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // A ',' or '.' among the last three characters is taken as the decimal separator
    private float parseAmount(String amount) {
        // decimalLocation counts the digits after the separator. The loop moves leftward through
        // the last three characters, so the leftmost separator found there wins. For example
        // "1,234.5" gives 1 and parses as 1234.5, while "1.234" has no separator in "234" and
        // parses as 1234.
        int decimalLocation = 0, i = 1;
        for (; i <= Math.min(3, amount.length()); i++) {
            final Character c = amount.charAt(amount.length() - i);
            if (c.equals(',') || c.equals('.')) {
                decimalLocation = i - 1;
            }
        }

        String parsedAmount = ParseUtils.stripNonDigits(amount);

        // With no separator near the end, the digits are read as a whole number.
        if (decimalLocation > 0) {
            parsedAmount = parsedAmount.substring(0, parsedAmount.length() - decimalLocation)
                    .concat(".")
                    .concat(parsedAmount.substring(parsedAmount.length() - decimalLocation));
            return Float.parseFloat(parsedAmount);
        } else {
            return Float.parseFloat(parsedAmount);
        }
    }
}
