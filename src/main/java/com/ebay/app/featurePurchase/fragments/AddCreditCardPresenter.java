/*
 * Validates, formats and reports errors for a credit card form held by AddCreditCardView. initView
 * configures the save-card option, the icon tint and the input filters. Focus callbacks reformat
 * or mask a field when it loses focus and set that field's error. validateAll matches the card
 * number against display infos from the config that belong to the offered payment methods, and
 * records the match in selectedDisplayInfo. The card number check, the security code check, the
 * card preview and the built payment method all read that shared field, so validateAll must run
 * for them to reflect the current card type. validate runs the strict pass and builds the
 * resulting CreditCardPaymentMethod.
 */
package com.ebay.app.featurePurchase.fragments;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DateKeyListener;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.PaymentValidator;
import com.ebay.app.featurePurchase.models.CreditCardPaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethodDisplayInfo;
import com.ebay.app.featurePurchase.views.AddCreditCardView;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class AddCreditCardPresenter {

    // the view
    private final AddCreditCardView view;

    // the available payment methods
    private final List<PaymentMethod> paymentMethods;

    // app resources
    private final AppInstance resources;

    // the client configuration
    private final AppConfig config;

    // the selected payment method and its display info
    protected PaymentMethod selectedPaymentMethod;
    /**
     * Set only by validateAll. It is null when the card number is blank or matches no available
     * card type, and the card number and security code checks receive it as is.
     */
    private PaymentMethodDisplayInfo selectedDisplayInfo;

    public AddCreditCardPresenter(final AddCreditCardView view, final List<PaymentMethod> paymentMethods,
                                  final AppInstance resources, final AppConfig config) {
        this.view = view;
        this.paymentMethods = paymentMethods;
        this.resources = resources;
        this.config = config;
    }

    public void initView() {
        updateSaveCardOption();
        applyLockIconTint();
        applyExpirationDateFilters();
        applySecurityCodeFilters();
    }

    protected void updateSaveCardOption() {
        // The save-card controls are shown and enabled only when config.isBlockUserAllowed()
        // returns true. Their initial checked state then comes from config.isRatingAllowed();
        // otherwise they are hidden and unchecked.
        if (config.isBlockUserAllowed()) {
            view.enableSaveCardTitleClick();
            view.setSaveCardEnabled(true);
            view.setSaveCardContainerVisibility(View.VISIBLE);
            view.setSaveCardChecked(config.isRatingAllowed());
        } else {
            view.disableSaveCardTitleClick();
            view.setSaveCardEnabled(false);
            view.setSaveCardContainerVisibility(View.GONE);
            view.setSaveCardChecked(false);
        }
    }

    protected void applyLockIconTint() {
        // resources is used as the Context for the colour lookup.
        view.setLockIconColorFilter(ContextCompat.getColor(resources, R.color.accentPrimary));
    }

    public boolean validate() {
        // The strict pass marks every empty field. On success the payment method is built from the
        // current field values. On failure, an invalid card number also receives the Invalid error
        // here.
        boolean isValid = validateAll(true);
        if (isValid) {
            selectedPaymentMethod = buildPaymentMethod();
        } else if(!PaymentValidator.isValidCardNumber(view.getCardNumber(), selectedDisplayInfo)) {
            view.setErrorOnCardNumber(resources.getString(R.string.Invalid));
        }
        return isValid;
    }

    private PaymentMethod buildPaymentMethod() {
        // Returns null when no offered method's label matches the selected title, compared
        // ignoring case.
        PaymentMethod pm = findSelectedPaymentMethod();
        if (pm == null) return null;
        String cardHolderName = view.getCardHoldersName();
        String last4 = PaymentValidator.getMaskedCardNumber(view.getCardNumber(), selectedDisplayInfo);
        String expiryDate = PaymentValidator.formatExpiryDate(view.getExpirationDate());
        String securityCode = view.getSecurityCode();
        // The returned object is the same instance held by selectedDisplayInfo.method. It is
        // filled in place with the matched method's data and the form values rather than newly
        // created, and only the masked card number is stored, not the full one.
        CreditCardPaymentMethod creditCardPaymentMethod = (CreditCardPaymentMethod)selectedDisplayInfo.method;
        creditCardPaymentMethod.copyFrom(pm);
        creditCardPaymentMethod.setDetails(cardHolderName, last4, expiryDate, securityCode);
        creditCardPaymentMethod.setSaved(view.isSaveCardChecked());
        return creditCardPaymentMethod;
    }

    protected PaymentMethod findSelectedPaymentMethod() {
        if (selectedDisplayInfo == null) return null;
        for (PaymentMethod pm : paymentMethods) {
            if (pm.getLabel().equalsIgnoreCase(selectedDisplayInfo.title)) {
                return pm;
            }
        }
        return null;
    }

    public void onCardNumberFocusChanged(final boolean hasFocus) {
        String cardNumber = view.getCardNumber();
        // An empty field is left alone whether it gains or loses focus.
        if (TextUtils.isEmpty(cardNumber)) {
            return;
        }
        // validate and mask the card number values
        if (!hasFocus) {
            // Validity depends on selectedDisplayInfo from the last validateAll. A valid number is
            // replaced in the field by its masked form.
            if (PaymentValidator.isValidCardNumber(view.getCardNumber(), selectedDisplayInfo)) {
                String last4 = PaymentValidator.getMaskedCardNumber(cardNumber, selectedDisplayInfo);
                view.setCardNumberText(last4);
            } else {
                view.setErrorOnCardNumber(resources.getString(R.string.Invalid));
            }

            // update the error message as needed for the security code field
            updateSecurityCodeError();
        }
    }

    private void updateSecurityCodeError() {
        String securityCode = view.getSecurityCode();
        if (selectedDisplayInfo != null) {
            CreditCardPaymentMethod paymentMethod = (CreditCardPaymentMethod)selectedDisplayInfo.method;
            updateSecurityCodeLabel(paymentMethod);
            // With a card type selected, an empty security code keeps whatever error it already
            // had. A non-empty code is checked against the selected card, and payment type 4
            // chooses the four-digit message while any other type chooses the three-digit one.
            if (!TextUtils.isEmpty(securityCode)) {
                if (PaymentValidator.hasValidCardNumberLength(securityCode, selectedDisplayInfo)) {
                    view.setErrorOnSecurityCode(null);
                } else {
                    if (paymentMethod.getPaymentType() == 4) {
                        view.setErrorOnSecurityCode(resources.getString(R.string.SecurityCodeHintFourDigits));
                    } else {
                        view.setErrorOnSecurityCode(resources.getString(R.string.SecurityCodeHintThreeDigits));
                    }
                }
            }
        } else {
            // With no card type selected, the error is cleared and the generic label is restored.
            view.setErrorOnSecurityCode(null);
            updateSecurityCodeLabel(null);
        }
    }

    private void updateSecurityCodeLabel(final CreditCardPaymentMethod paymentMethod) {
        String hint = resources.getString(R.string.SecurityCode);
        if (paymentMethod != null) {
            // Types 4 and 3 put their digit hint into the SecurityCodeWithDigits format. Any other
            // type keeps the plain SecurityCode text, which is also used for both the floating
            // label and the hint.
            switch (paymentMethod.getPaymentType()) {
                case 4:
                    hint = resources.getString(R.string.SecurityCodeWithDigits,
                            resources.getString(R.string.SecurityCodeHintFourDigits));
                    break;
                case 3:
                    hint = resources.getString(R.string.SecurityCodeWithDigits,
                            resources.getString(R.string.SecurityCodeHintThreeDigits));
                    break;
            }
        }
        view.setFloatingLabelOnSecurityCode(hint);
        view.setHintOnSecurityCode(hint);
    }

    public void onSecurityCodeFocusChanged(final boolean hasFocus) {
        String securityCode = view.getSecurityCode();
        if (TextUtils.isEmpty(securityCode)) {
            return;
        }
        // Errors are shown only when a non-empty field loses focus.
        if (!hasFocus) {
            updateSecurityCodeError();
        }
    }

    public void onExpirationDateFocusChanged(final boolean hasFocus) {
        String expiryDate = view.getExpirationDate();
        // values definitely need to be re-formatted if something is provided and no longer has focus
        if (!TextUtils.isEmpty(expiryDate)) {
            if (!hasFocus) {
                // handle inconsistent formats
                final String delimiterRegEx = "^.*(/|-).*$";

                // let's do the conversion for XX/YY or X/YY
                final String delimiterReplaceRegEx = "/|-";
                if (expiryDate.matches(delimiterRegEx)) {
                    // Worked examples: "3/25" splits into "3" and "25", giving "03/2025". "3-2025"
                    // keeps its four-digit year and becomes "03/2025". "0/25" is not padded
                    // because the month must be 1 to 9, giving "0/2025". "3/" splits into a single
                    // part, so the builder stays empty and the text is left unchanged.
                    final String[] parts = expiryDate.split(delimiterReplaceRegEx);
                    final StringBuilder formattedDate = new StringBuilder();

                    final String formattedExpiryMonth;
                    final String formattedExpiryYear;

                    if (parts.length == 2) {
                        if (parts[0].length() == 1) {
                            int expiryMonth = Integer.parseInt(parts[0]);
                            if (expiryMonth > 0 && expiryMonth < 10) {
                                formattedExpiryMonth = "0" + parts[0];
                            } else {
                                formattedExpiryMonth = "";
                            }
                        } else {
                            formattedExpiryMonth = "";
                        }

                        if (parts[1].length() == 2) {
                            formattedExpiryYear = "20" + parts[1];
                        } else {
                            formattedExpiryYear = "";
                        }

                        formattedDate.append(TextUtils.isEmpty(formattedExpiryMonth) ? parts[0] : formattedExpiryMonth);
                        formattedDate.append("/");
                        formattedDate.append(TextUtils.isEmpty(formattedExpiryYear) ? parts[1] : formattedExpiryYear);
                    }

                    view.setExpirationDate(!TextUtils.isEmpty(formattedDate) ? formattedDate.toString() : expiryDate);

                } else if (expiryDate.matches("^(0[1-9]|1[0-2])(\\d{2})$")){
                    // 4 expiration digits without '-'
                    String formattedExpiryYear = expiryDate.substring(expiryDate.length() - 2, expiryDate.length());
                    String formattedExpiryMonth = expiryDate.substring(0, 2);
                    view.setExpirationDate(formattedExpiryMonth + "/20" + formattedExpiryYear);

                } else if (expiryDate.matches("^(0[1-9]|1[0-2])(\\d{4})$")){
                    // 6 expiration digits without '-'
                    String formattedExpiryYear = expiryDate.substring(expiryDate.length() - 4, expiryDate.length());
                    String formattedExpiryMonth = expiryDate.substring(0, 2);
                    view.setExpirationDate(formattedExpiryMonth + "/" + formattedExpiryYear);
                }
                updateExpirationDateError();
            }
        }
        // reformat if needed with or without focus
        expiryDate = view.getExpirationDate();
        if (PaymentValidator.isValidExpiryFormat(expiryDate)) {
            expiryDate = PaymentValidator.formatExpiryDate(expiryDate);
            view.setExpirationDate(expiryDate);
        }
    }

    private void updateExpirationDateError() {
        String date = view.getExpirationDate();
        if (!TextUtils.isEmpty(date)) {
            // A well-formed date clears the error. Otherwise isExpiryNotPast picks between the
            // Expired message and the format hint, and an empty field keeps its current error.
            if (PaymentValidator.isValidExpiryFormat(date)) {
                view.setErrorOnExpirationDate(null);
            } else {
                if (PaymentValidator.isExpiryNotPast(date)) {
                    view.setErrorOnExpirationDate(resources.getString(R.string.Expired));
                } else {
                    view.setErrorOnExpirationDate(resources.getString(R.string.ExpirationDateHint));
                }
            }
        }
    }

    /**
     * checkAll is true for a save attempt and false while the user is typing. With false, a blank
     * card number or name is not flagged, but the returned result still requires every field to
     * pass.
     */
    protected boolean validateAll(final boolean checkAll) {
        boolean valid = true;

        PaymentMethodDisplayInfo pmInfo = null;
        String cardNumber = view.getCardNumber();

        if (!StringUtils.isBlank(cardNumber) || checkAll) {
            boolean isCreditCard = false;
            final List<PaymentMethodDisplayInfo> infos = getAvailableDisplayInfos();
            // The first display info whose method reports isRecurring for the number becomes the
            // selected card type. The loop stops there, so the order of the config's infos decides
            // between overlapping matches.
            for (PaymentMethodDisplayInfo info : infos) {
                CreditCardPaymentMethod paymentMethod = (CreditCardPaymentMethod) info.method;
                if (paymentMethod.isRecurring(cardNumber)) {
                    isCreditCard = true;
                    pmInfo = info;
                    break;
                }
            }

            if (isCreditCard) {
                selectedDisplayInfo = pmInfo;
                updateCardPreview(selectedDisplayInfo, true);
                updateSecurityCodeError();
            } else {
                if (StringUtils.isBlank(cardNumber)) {
                    view.setErrorOnCardNumber(resources.getString(R.string.Required));
                } else {
                    view.setErrorOnCardNumber(buildCardNumberErrorMessage());
                }
                selectedDisplayInfo = null;
                updateCardPreview(selectedDisplayInfo, false);
                // Returns early, so the name is neither checked nor flagged when the card number
                // matches no available type.
                return false;
            }

        } else {
            // A blank number while typing clears the selection, resets the security code label and
            // error, and hides the preview.
            selectedDisplayInfo = null;
            updateSecurityCodeError();
            updateCardPreview(selectedDisplayInfo, false);
        }

        String name = view.getCardHoldersName();
        if (!StringUtils.isBlank(name) || checkAll) {
            if (PaymentValidator.isNotEmpty(name)) {
                view.setErrorOnCardHoldersName(null);
            } else {
                view.setErrorOnCardHoldersName(resources.getString(R.string.Required));
            }
        }

        // The checks run in order: name, card number, expiry format, then security code length
        // against the selected card. The first failure makes the result false, and none of these
        // steps sets an error on the expiry or security code fields.
        if (!PaymentValidator.isNotEmpty(view.getCardHoldersName())) {
            valid = false;
        } else if (!PaymentValidator.isValidCardNumber(view.getCardNumber(), selectedDisplayInfo)) {
            valid = false;
        } else if (!PaymentValidator.isValidExpiryFormat(view.getExpirationDate())) {
            valid = false;
        } else if (!PaymentValidator.hasValidCardNumberLength(view.getSecurityCode(), selectedDisplayInfo)) {
            valid = false;
        }

        return valid;
    }

    private void updateCardPreview(PaymentMethodDisplayInfo paymentMethodDisplayInfo, boolean isValid) {
        if (isValid) {
            // Shows the matched card type's labelRes image. An invalid or missing match hides the
            // preview and clears its drawable.
            view.setCardPreviewVisibility(View.VISIBLE);
            view.setCardPreviewResource(paymentMethodDisplayInfo.labelRes);
        } else {
            view.setCardPreviewVisibility(View.GONE);
            view.setCardPreviewDrawable(null);
        }
    }

    public void applyExpirationDateFilters() {
        // The three filters are applied together. Together with the pattern filter, the length
        // limit of 7 still allows a full "MM/YYYY".
        InputFilter[] filters = new InputFilter[3];
        // input filter allowing no alpha characters
        filters[0] = new DateKeyListener();
        // allow at most 7 characters
        filters[1] = new InputFilter.LengthFilter(7);
        // Only allows users to enter in numbers with '-' or '/' inter-spaced
        filters[2] = new ExpirationDateInputFilter();
        view.setFiltersOnExpirationDate(filters);
    }

    public void applySecurityCodeFilters() {
        InputFilter[] filters = new InputFilter[1];
        // Allows at most four characters, the longest security code this form accepts.
        filters[0] = new InputFilter.LengthFilter(4);
        view.setFiltersOnSecurityCode(filters);
    }

    private List<PaymentMethodDisplayInfo> getAvailableDisplayInfos() {
        List<PaymentMethodDisplayInfo> displayInfos = new ArrayList<PaymentMethodDisplayInfo>();
        // An info is kept only if PaymentMethodManager.isValidMethod returns false for its method
        // and its non-null title equals the label of an offered payment method exactly, with case
        // counted. The result keeps the config's iteration order.
        final Collection<PaymentMethodDisplayInfo> infos = config.getPaymentMethodInfos();
        for (PaymentMethodDisplayInfo info : infos) {
            if (PaymentMethodManager.getInstance().isValidMethod(info.method)) {
                continue;
            }
            String title = info.title;
            if (title != null) {
                for (PaymentMethod paymentMethod : paymentMethods) {
                    if (title.equals(paymentMethod.getLabel())) {
                        displayInfos.add(info);
                        break;
                    }
                }
            }
        }

        return displayInfos;
    }

    /**
     * Does nothing here; the fragment presenter overrides it to drive the save item.
     */
    protected void refreshValidation() {}

    private String buildCardNumberErrorMessage() {
        List<String> labels = new ArrayList<String>();
        final List<PaymentMethodDisplayInfo> infos = getAvailableDisplayInfos();
        for (PaymentMethodDisplayInfo info : infos) {
            labels.add(resources.getString(info.iconRes));
        }

        // With labels A, B and C, the first two are joined with the Comma string plus a space, and
        // the Or string and C follow after a space. The singular format is used only when there
        // are exactly two labels.
        String leadingLabels = TextUtils.join(resources.getString(R.string.Comma)+" ", Arrays.copyOf(labels.toArray(new String[labels.size()]), labels.size()-1));
        String lastLabel = resources.getString(R.string.Or) + " " + labels.get(labels.size()-1);
        String cardList = leadingLabels + " " + lastLabel;
        String format = labels.size()-1 == 1
                ? resources.getString(R.string.CreditCardDialogCardNumberDynamicErrorSingular)
                : resources.getString(R.string.CreditCardDialogCardNumberDynamicErrorPlural);
        return String.format(format, cardList);
    }

    protected class ExpirationDateInputFilter implements InputFilter {

        private Pattern pattern;

        public ExpirationDateInputFilter() {
            // Accepts one or two digits optionally followed by '-' or '/' and up to four digits,
            // or up to six plain digits. For example "12/2025" and "122025" pass, while "12//" or
            // "1234567" do not.
            pattern = Pattern.compile("[0-9]{1,2}+(([-/][0-9]{0,4})?)|[0-9]{0,6}");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String destText = dest.toString();
            // Rebuilds the full text as it would be after the edit: the kept prefix, the inserted
            // range source[start, end), then the kept suffix from dend.
            String fullString = destText.substring(0, dstart) + source.subSequence(start,end) + destText.substring(dend);
            // Returning an empty string rejects the whole edit, leaving the field as it was.
            if (!pattern.matcher(fullString).matches()) {
                return "";
            }
            // unmodified string
            return null;
        }
    }
}
