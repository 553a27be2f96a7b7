/*
 * Drives the amount-entry step of an invoice. updateView seeds the field from the ad's price and
 * currency, and onAmountChanged checks each edit against the payment limits and reformats it so
 * the last two digits read as cents. submit writes the entered text into the shared invoice, which
 * is changed in place, and then opens the next screen. The view both supplies the typed text and
 * receives every update, including the enabled state of the Next button.
 */
package com.ebay.app.p2pPayments.invoice;

import com.ebay.app.R;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ParseUtils;
import com.ebay.app.p2pPayments.ui.P2pInvoiceAmountView;
import com.ebay.app.p2pPayments.limits.AmountLimitChecker;
import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.core.logging.StringUtils;

public class AmountInputPresenter {

    private P2pInvoiceAmountView view;
    private AdSimpleViewModel adViewModel;
    private String payerId;
    private AppInstance resources;
    private SupportedCurrency currency;
    private P2pInvoice invoice;

    /**
     * The public constructor uses the app-wide AppInstance and a fresh SupportedCurrency; the
     * invoice must be non-null because its ad view model is read here once.
     */
    public AmountInputPresenter(P2pInvoiceAmountView view, P2pInvoice invoice, String payerId) {
        this(view, payerId, invoice, AppInstance.getInstance(), new SupportedCurrency());
    }

    private AmountInputPresenter(P2pInvoiceAmountView view, String payerId, P2pInvoice invoice, AppInstance resources, SupportedCurrency currency) {
        this.view = view;
        this.payerId = payerId;
        this.invoice = invoice;
        this.resources = resources;
        this.currency = currency;
        adViewModel = invoice.getAdViewModel();
    }

    public void submit() {
        String amount = view.getAmount();
        invoice.setFormattedAmount(amount);
        // The display text is kept as the formatted amount, and its stripNonDigits form becomes
        // the amount that InvoicePresenter later splits into units and two cents digits.
        invoice.setAmount(ParseUtils.stripNonDigits(amount));
        view.openInvoiceActivity(invoice, payerId);
    }

    public void updateView() {
        // Next starts disabled; validatePayPalLimit is the only place that enables it.
        view.disableNextButton();
        view.setCurrencySymbol(getCurrencySymbol());
        updateCurrencySymbolPosition();
        view.setAmount(formatAmount(getPriceString()));
    }

    private void updateCurrencySymbolPosition() {
        if (currency.showCurrencySymbolOnTheLeft()) {
            view.placeCurrencyBeforeAmount();
        } else {
            view.placeCurrencyAfterAmount();
        }
    }

    private String getCurrencySymbol() {
        AdPrice adPrice = adViewModel.getAdPrice();
        // A missing price or a blank symbol falls back to the default currency symbol;
        // getPriceString uses the same test.
        if (adPrice == null || StringUtils.isBlank(adPrice.getCurrencySymbol())) {
            return SupportedCurrency.getDefaultCurrencySymbol();
        } else {
            return adPrice.getCurrencySymbol();
        }
    }

    private String getPriceString() {
        AdPrice adPrice = adViewModel.getAdPrice();
        if (adPrice == null || StringUtils.isBlank(adPrice.getCurrencySymbol())) {
            // An empty price string goes through formatAmount's length-zero branch, so the field
            // shows 0.00.
            return "";
        } else {
            String priceString = adPrice.getPriceValue();
            String lastThreeLetters = priceString.substring(priceString.length() - Math.min(3, priceString.length()));
            // Without a decimal separator near the end, the price is whole units, so append zero cents
            if (!lastThreeLetters.contains(".") && !lastThreeLetters.contains(",")) {
                // For example "1200" ends in "200", so it becomes "120000", which formatAmount
                // shows as 1200.00; "12.50" ends in "2.50" and is kept as is.
                return String.format("%s00", priceString);
            }
            return priceString;
        }
    }


    public void onAmountChanged(CharSequence s) {
        // Limits are checked on the text as typed, before it is reformatted.
        validatePayPalLimit(s);
        String newText = formatAmount(s);

        // setAmount is called only when the text is not already in formatted form.
        if (!s.toString().equals(newText)) {
            view.setAmount(newText);
        }
    }

    /**
     * Null input yields the zero_amount resource; otherwise only the digits are kept and a decimal
     * point is placed before the last two.
     */
    private String formatAmount(CharSequence s) {
        if (s == null) {
            return resources.getString(R.string.zero_amount);
        }

        String amount = ParseUtils.stripNonDigits(s.toString());
        String newText = "";

        int length = amount.length();

        // The last two digits are treated as cents
        if (length == 0) {
            newText = "0.00";
        } else if (length == 1) {
            // For example "5" becomes 0.05.
            newText = String.format("0.0%s", amount);
        } else if (length == 2) {
            newText = String.format("0.%s", amount);
        } else if (length > 2) {
            // For example "12345" becomes 123.45.
            newText = String.format("%s.%s", amount.substring(0, length - 2), amount.substring(length - 2));
        }

        return MiscUtils.formatAbbreviated(newText, true, false);
    }

    /**
     * There are three outcomes: over the limit shows an error, under the limit shows an error
     * unless the amount is zero (then the message is empty), and anything else clears the error
     * and enables Next. Both limit cases and null text leave Next disabled.
     */
    private void validatePayPalLimit(CharSequence text) {
        if (text != null) {
            AmountLimitChecker limitChecker = new AmountLimitChecker();
            String message;

            if (limitChecker.isOverPayPalLimit(text)) {
                view.showAmountError(resources.getString(R.string.MessageBoxPayPalStatementPriceOverPayPalLimit));
                view.disableNextButton();
            } else if (limitChecker.isUnderPayPalLimit(text)) {
                message = limitChecker.isZero(text) ? "" : resources.getString(R.string.MessageBoxPayPalStatementPriceUnderPayPalLimit);
                view.showAmountError(message);
                view.disableNextButton();
            } else {
                view.showAmountError("");
                view.enableNextButton();
            }
        } else {
            view.showAmountError("");
            view.disableNextButton();
        }
    }
}
