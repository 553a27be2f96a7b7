/*
 * Static helpers for a card payment form. Card numbers have spaces and dashes stripped before they
 * go to the CreditCardPaymentMethod held in the display info. Expiry strings are reshaped to two
 * characters, a slash and the rest, and expiry dates are checked against the current month from
 * Calendar.
 */
package com.ebay.app.featurePurchase;

import android.text.TextUtils;

import com.ebay.app.featurePurchase.models.CreditCardPaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethodDisplayInfo;

import java.util.Calendar;

public class PaymentValidator {
    /**
     * Returns null unless the number, the display info and its method are all present. The method
     * is cast to CreditCardPaymentMethod, so any other method type throws ClassCastException.
     */
    public static String getMaskedCardNumber(String cardNumber, PaymentMethodDisplayInfo paymentMethodDisplayInfo) {
        if (cardNumber != null && paymentMethodDisplayInfo != null && paymentMethodDisplayInfo.method != null) {
            cardNumber = cardNumber.replaceAll(" ", "").replaceAll("-", "");
            return ((CreditCardPaymentMethod) paymentMethodDisplayInfo.method).normalize(cardNumber);
        }
        return null;
    }

    /**
     * Strips dashes and slashes, pads a five-character result with a leading zero, then puts a
     * slash after two characters. For example, 12345 becomes 012345 and then 01/2345. Fewer than
     * two characters after stripping makes substring throw.
     */
    public static String formatExpiryDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        date = date.replaceAll("-", "").replaceAll("/", "");
        if (date.length() == 5) {
            date = "0"+date;
        }
        return date.substring(0,2) + "/" + date.substring(2);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value) && value.length() > 0;
    }

    public static boolean isValidCardNumber(String cardNumber, PaymentMethodDisplayInfo paymentMethodDisplayInfo) {
        if (!TextUtils.isEmpty(cardNumber) && paymentMethodDisplayInfo != null && paymentMethodDisplayInfo.method != null) {
            cardNumber = cardNumber.replaceAll(" ", "").replaceAll("-", "");
            return ((CreditCardPaymentMethod) paymentMethodDisplayInfo.method).isSupported(cardNumber);
        }
        return false;
    }

    /**
     * Compares the unstripped length, spaces and dashes included, with the number returned by the
     * method's getPaymentType.
     */
    public static boolean hasValidCardNumberLength(String cardNumber, PaymentMethodDisplayInfo paymentMethodDisplayInfo) {
        if (!TextUtils.isEmpty(cardNumber) && paymentMethodDisplayInfo != null) {
            return cardNumber.length() == ((CreditCardPaymentMethod) paymentMethodDisplayInfo.method).getPaymentType();
        }
        return false;
    }

    /**
     * Returns true only for a six- or seven-character M/YYYY, MM/YYYY, M-YYYY or MM-YYYY date before
     * the current month, e.g. 03/2020 seen in 2021. Other shapes return false.
     */
    public static boolean isExpiryNotPast(String expiry){
        if(TextUtils.isEmpty(expiry)){
            return false;
        }
        String arr[] = expiry.split("/|-");
        // A non-numeric month or year makes parseInt throw NumberFormatException, which this
        // method does not catch.
        if(arr.length == 2 && arr[1].length() == 4 && (expiry.length() == 6 || expiry.length() == 7)){
            Integer expiryMonth = Integer.parseInt(arr[0]);
            Integer expiryYear = Integer.parseInt(arr[1]);
            Calendar c = Calendar.getInstance();
            int currentMonth = c.get(Calendar.MONTH) + 1;// java.util.Calendar.MONTH has zero based index ; Jan - 0
            int currentYear = c.get(Calendar.YEAR);
            return (expiryYear == currentYear && expiryMonth < currentMonth) || expiryYear < currentYear;
        }
        return false;
    }

    /**
     * Accepts a month of one or two digits and a four-digit year, separated by / or -, in the
     * range 1 to 12, and rejects dates before the current month. Non-numeric parts return false.
     */
    public static boolean isValidExpiryFormat(String expiry){
        if(TextUtils.isEmpty(expiry)){
            return false;
        }
        String arr[] = expiry.split("/|-");
        if(arr.length != 2 || arr[0].length() == 0 || arr[1].length() == 0){
            return false;
        }
        //mm/yyyy
        if(arr[0].length() <= 2 && arr[1].length() == 4) {
            try {
                Integer expiryMonth = Integer.parseInt(arr[0]);
                // isExpiryNotPast is true for months already gone, so negating it accepts the
                // current month and later ones. A NumberFormatException thrown from that call is
                // caught below.
                return expiryMonth >= 1 && expiryMonth <= 12 && !isExpiryNotPast(expiry);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }
}
