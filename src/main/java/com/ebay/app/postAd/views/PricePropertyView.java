/*
 * Shows and edits an ad's price through a price type chooser, a price amount field and a currency
 * selector. Most decisions are made by a PriceSectionPresenter, which calls back through the
 * PriceView methods here to enable, show, fill or hide widgets, while this class reads and writes
 * the posting ad from getPostingAd(). Typed text reaches the presenter through a TextWatcher.
 * commitPriceValue stores it in the posting ad when the field loses focus or when the keyboard
 * listener reports the keyboard shown. Price and validation changes leave through EventBus events,
 * and the presenter is attached and detached as the window's visibility changes.
 */
package com.ebay.app.postAd.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.AttributeOptionsDialog;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.KeyboardListener;
import com.ebay.app.common.utils.KeyboardVisibilityDetector;
import com.ebay.app.common.utils.ParseUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.featurePurchase.fragments.dialogs.PriceDropDialog;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.postAd.activities.PostAdBaseActivity;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.events.PriceAnalysisCurrentPriceUpdatedEvent;
import com.ebay.app.postAd.events.PriceValidatedEvent;
import com.ebay.app.postAd.views.attribute.PriceSectionPresenter;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PricePropertyView extends PostAdBaseView implements KeyboardListener, PriceSectionPresenter.PriceView {

    private final View priceView;
    private final EditText priceText;
    private final MaterialEditText priceTypeLabel;
    private final ConstraintLayout priceTypeLayout;
    private final TextView selectedCurrencyText;
    private final LinearLayout currencySelectorLayout;
    private final ImageView priceChevron;
    private ConstraintLayout priceValueLayout;
    /**
     * Localized price type labels, loaded once in the constructor and returned by
     * getLocalizedString.
     */
    private String fixedPriceText;
    private String freeText;
    private String pleaseContactText;
    private String swapTradeText;
    private String currencyCode;
    /**
     * Currency choices read once at construction and offered by the currency dialog.
     */
    private final SupportedValue[] currencies;
    private static final String LOG_TAG = Logger.tagFor(PricePropertyView.class);

    /**
     * Returned by getPriceTypes; showPriceTypeDialog lists whatever it holds when the dialog
     * opens, in the same order.
     */
    private final ArrayList<String> priceTypeLabels = new ArrayList<>();

    /**
     * notifyPriceChanged posts a price analysis event only while this is true.
     */
    private boolean priceChangesNotified = false;
    private final PriceSectionPresenter priceValuePresenter = new PriceSectionPresenter(this);
    /**
     * startListening and stopListening on this detector follow the price field's focus.
     */
    private KeyboardVisibilityDetector focusHelper = new KeyboardVisibilityDetector(this);

    /**
     * Captured once at construction; isPriceRequired and isPriceValueRequired read this copy, not
     * the posting ad's current type.
     */
    private String postingAdType;

    public PricePropertyView(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.postingAdType = getPostingAd().getAdType();

        priceView = inflate(context, R.layout.post_ad_price_view, this);
        priceTypeLayout = priceView.findViewById(R.id.post_ad_price_type_layout);
        // All price inputs start disabled. refreshActivity() and setEnabled(true) enable the text
        // and currency selector, and the presenter enables the type layout through
        // setPriceTypeLayoutEnabled.
        priceTypeLayout.setEnabled(false);
        priceTypeLabel = priceView.findViewById(R.id.price_type_label);
        priceChevron = priceView.findViewById(R.id.post_ad_price_drop_chevron);
        priceText = priceView.findViewById(R.id.price_text);
        // Selecting all on focus lets typing replace the whole amount.
        priceText.setSelectAllOnFocus(true);

        priceValueLayout = priceView.findViewById(R.id.post_ad_price_value_layout);
        // Shows the price value layout when it sets the default price type, so it runs once the
        // layout is found.
        priceValuePresenter.ensureAdType();

        priceTypeLabel.setEnabled(false);
        priceText.setEnabled(false);
        priceValuePresenter.setPriceHint(getResources().getString(R.string.Amount));

        fixedPriceText = getActivity().getString(R.string.FixedPrice);
        freeText = getActivity().getString(R.string.Free);
        pleaseContactText = getActivity().getString(R.string.PleaseContact);
        swapTradeText = getActivity().getString(R.string.SwapTrade);

        selectedCurrencyText = priceView.findViewById(R.id.post_ad_selected_currency_text);
        currencySelectorLayout = priceView.findViewById(R.id.post_ad_currency_selector_layout);
        currencySelectorLayout.setEnabled(false);

        this.currencies = getCurrencyOptions();

        currencyCode = priceValuePresenter.getCurrencyCode();
        // Shown as the code followed by the symbol in parentheses, e.g. USD and $ give USD($).
        setSelectedCurrencyText(String.format("%s(%s)", currencyCode, getCurrencySymbol()));
        priceValuePresenter.updateCurrencySelectorVisibility();

        priceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus stores the typed amount, stops keyboard tracking and hides the
                // keyboard. Gaining focus strips the currency symbol so only the number is edited.
                if (!hasFocus) {
                    commitPriceValue();
                    focusHelper.stopListening();
                    Log.d(LOG_TAG, "PriceValue set from focus changed = " + getPostingAd().getPriceValue());
                    hideKeyboard(priceText);
                } else {
                    stripCurrencySymbol();
                    focusHelper.startListening();
                }
            }
        });

        priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the setText calls made by this class, goes to the
                // presenter and may post a price analysis update.
                priceValuePresenter.onPriceTextChanged(s);
                notifyPriceChanged();
            }
        });

        priceTypeLayout.setOnClickListener(v -> {
            onPriceTypeClicked(v);
        });
        currencySelectorLayout.setOnClickListener(v -> {
            onCurrencySelectorClicked(v);
        });
    }

    private void onPriceTypeClicked(View view) {
        hideKeyboard(priceTypeLayout);
        showPriceTypeDialog();
    }

    private void onCurrencySelectorClicked(View view) {
        hideKeyboard(currencySelectorLayout);
        // The dialog preselects the presenter's current currency code.
        showCurrencyDialog(priceValuePresenter.getCurrencyCode());
    }

    /**
     * Turns the price inputs off and resets the posting ad to the default currency, while keeping
     * the value layout visible.
     */
    public void disablePriceFields() {
        priceTypeLabel.setEnabled(false);
        priceText.setEnabled(false);
        currencySelectorLayout.setEnabled(false);
        priceValueLayout.setVisibility(VISIBLE);
        getPostingAd().setCurrencyCode(SupportedCurrency.getDefaultCurrencyCode());
        setSelectedCurrencyText(String.format("%s(%s)",
                SupportedCurrency.getDefaultCurrencyCode(),
                getCurrencySymbol()));

    }

    @Override
    public String getCurrencySymbol() {
        // The default currency's symbol is returned whichever currency is selected.
        return SupportedCurrency.getDefaultCurrencySymbol();
    }

    @Override
    public View getDecorView() {
        return getActivity().getWindow().getDecorView();
    }

    @Override
    public void onKeyboardHidden() {
        stripCurrencySymbol();
    }

    public void stripCurrencySymbol() {
        String editText = priceText.getText().toString();
        // Removes every occurrence of the symbol, then selects the whole text; e.g. $150 becomes
        // 150, all selected. The setText here triggers the TextWatcher again.
        if (editText.contains(getCurrencySymbol())) {
            editText = editText.replace(getCurrencySymbol(), "");
            priceText.setText(editText);
        }
        priceText.setSelection(0, priceText.getText().length());
    }

    @Override
    public void onKeyboardShown() {
        // Stores the amount whenever the keyboard listener reports the keyboard shown.
        commitPriceValue();
        Log.d(LOG_TAG, "PriceValue set from keyboard closed = " + getPostingAd().getPriceValue());

    }

    public void commitPriceValue() {
        // Compares the field with the stored price formatted for display. Only when they differ is
        // the field text parsed back and stored, after which the presenter refreshes the text,
        // visibility and reduced price check; an unchanged field leaves the ad alone.
        final String priceValueText = priceValuePresenter.formatPrice(
                getPostingAd().getPriceValue(), true, false, !hasMultipleCurrencies());

        if (!priceText.getText().toString().equals(priceValueText)) {
            getPostingAd().setPriceValue(
                    priceValuePresenter.formatPrice(priceText.getText().toString(), false, true));
            priceValuePresenter.updatePriceValueText();
            priceValuePresenter.notifyPriceVisible();
            priceValuePresenter.checkReducedPrice();
        }
    }

    public void showPriceTypeDialog() {
        // Clearing focus first commits any typed amount through the focus listener.
        clearPriceFocus();
        String values[] = priceTypeLabels.toArray(new String[priceTypeLabels.size()]);
        // The type in force when the dialog opens, restored if the user cancels.
        final String value = getPostingAd().getPriceType();
        int index = priceValuePresenter.getSelectedPriceTypeIndex();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.PriceType))
                .setSingleChoiceItems(values, index, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap applies the type at once; OK keeps it and Cancel reverts it.
                        priceValuePresenter.onPriceTypeSelected(which);
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getPostingAd().setPriceType(value);
                        priceValuePresenter.applyPriceType(value);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getActivity().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, whichever button closed the dialog.
                        priceValuePresenter.notifyPriceVisible();
                        notifyPriceChanged();
                    }
                }).create();
        dialog.show();
    }

    private void notifyPriceChanged() {
        if (priceChangesNotified) {
            // The event carries the displayed text as ParseUtils.stripNonDigits returns it.
            EventBus.getDefault().post(new PriceAnalysisCurrentPriceUpdatedEvent(
                    ParseUtils.stripNonDigits(getCurrentPriceText())));
        }
    }

    private void showCurrencyDialog(String selectedCurrencyCode) {
        int index = 0;
        // If no currency matches the code, the dialog preselects index 0; if several match, the
        // last one wins.
        for (int i = 0; i < currencies.length; i++) {
            if (currencies[i].value.equals(selectedCurrencyCode)) {
                index = i;
            }
        }

        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("currencyCodes", new ArrayList<>(Arrays.asList(currencies)));
        // The class name identifies this view to the options dialog as the requester.
        AttributeOptionsDialog dialog = AttributeOptionsDialog.newInstance(getActivity().getString(R.string.ChooseCurrency), currencies, index, getClass().getName());
        dialog.show(getActivity(), getActivity().getSupportFragmentManager(), dialog.getClass().getName());
        // Clearing focus after showing the dialog commits any typed amount.
        clearPriceFocus();
    }

    @Override
    public boolean hasMultipleCurrencies() {
        // Multiple currencies are assumed whenever the app config has a string map at all. The
        // result flips the last formatPrice flag in commitPriceValue and getPriceValueText.
        return AppConfig.instanceOf().getStringMap() != null;
    }

    @Override
    public SupportedValue[] getCurrencyOptions() {
        return new SupportedCurrency().getSupportedCurrenciesForLocale(AppConfig.instanceOf(),
                AppInstance.getInstance());
    }

    @Override
    public void setSelectedCurrencyText(String v) {
        selectedCurrencyText.setText(v);
    }

    private void refreshPriceTypes() {
        // Cleared first so repeated refreshes do not stack price types.
        priceValuePresenter.clearPriceTypes();
        String adType = getPostingAd().getAdType();
        List<SupportedValue> priceTypes = getMetadata().getPriceTypes();
        // A null list still goes on to populatePriceTypes() as an empty one.
        List<String> priceTypeNames;
        if (priceTypes == null) {
            priceTypeNames = new ArrayList<>();
        } else {
            priceTypeNames = new ArrayList<>(priceTypes.size());
            for (SupportedValue item : priceTypes) {
                priceTypeNames.add(item.value);
            }
        }


        // Only an exact "WANTED" uses the wanted price type flags. Any other type, including null,
        // uses the other flags.
        if (adType != null && adType.equals("WANTED")) {
            priceValuePresenter.populatePriceTypes(priceTypeNames, PostAdConfig2.getInstance().getWantedPriceTypeFlags());
        } else {
            priceValuePresenter.populatePriceTypes(priceTypeNames, PostAdConfig2.getInstance().getPriceTypeFlags());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, detaches the presenter.
        if (visibility == View.VISIBLE) {
            priceValuePresenter.onAttach();
        } else {
            priceValuePresenter.onDetach();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The price type layout is left alone here; the presenter controls it through
        // setPriceTypeLayoutEnabled.
        super.setEnabled(enabled);
        priceText.setEnabled(enabled);
        currencySelectorLayout.setEnabled(enabled);
    }

    @Override
    public void setHasReducedPrice(boolean reducedPrice) {
        getPostingAd().setHasReducedPrice(reducedPrice);
    }

    @Override
    public void setPriceTypeLayoutEnabled(boolean enabled) {
        priceTypeLayout.setEnabled(enabled);
        // The chevron shows only while the price type can be changed.
        priceChevron.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void setCurrencySelectorLayoutEnabled(boolean enabled) {
        currencySelectorLayout.setEnabled(enabled);
    }

    @Override
    public void setPriceValueTextEnabled(boolean enabled) {
        priceText.setEnabled(enabled);
    }

    @Override
    public void setErrorText(String text) {
        if (priceText != null) {
            priceText.setError(text);
        }

    }

    @Override
    public void showPriceValueSection() {
        refreshActivity();
    }

    public void clearErrorText() {
        if (priceText != null) {
            priceText.setError(null);
        }
    }

    @Override
    public void setCurrencySelectorLayoutVisibility(int visibility) {
        if (currencySelectorLayout != null) {
            currencySelectorLayout.setVisibility(visibility);
        }
    }

    public void setPriceTypeText(String text) {
        if (priceTypeLabel != null) {
            priceTypeLabel.setText(text);
        }
    }

    @Override
    public void setPriceValueText(String value) {
        if (priceText != null) {
            priceText.setText(value);
        }
    }

    @Override
    public void refreshCurrencyLayout() {
        priceText.setSelection(priceText.getText().length());
    }

    @Override
    public void resetPriceDefaults() {
        priceText.setText("");
    }

    @Override
    public void hidePriceSection(boolean animate) {
        if (animate) {
            // Both the collapse here and the expand in showPriceSection run over 500 milliseconds.
            AnimationUtils.collapse(priceView, 500);
        } else {
            priceView.setVisibility(GONE);
        }
    }

    @Override
    public void showPriceSection(boolean animate) {
        if (animate) {
            AnimationUtils.expand(priceView, 500);
        } else {
            priceView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // Clear the "this field is required" error before the state is saved.
        priceText.setError(null);

        return super.onSaveInstanceState();
    }

    @Override
    public boolean isValid() {
        // Validity is decided entirely by the presenter.
        return priceValuePresenter.validate();

    }

    @Override
    public int getFirstInvalidViewPosition() {
        // Always -1, so this view reports no position to scroll to.
        return -1;
    }

    @Override
    public void showError() {
        // Showing the error is delegated, and clearError works by having the presenter redraw the
        // price view.
        priceValuePresenter.showRequiredError();
    }

    @Override
    public void clearError() {
        priceValuePresenter.refreshPriceView();
    }

    @Override
    public void refreshActivity() {
        // Order matters: the ad type is ensured before price types are rebuilt, the types before
        // the label is looked up, and the value text before the fields are enabled and the error
        // cleared. PriceValidatedEvent is posted only when the refreshed state validates.
        priceValuePresenter.ensureAdType();
        refreshPriceTypes();
        setPriceTypeText(getLocalizedString(getPostingAd().getPriceType()));
        priceValuePresenter.updatePriceValueText();
        priceText.setEnabled(true);
        currencySelectorLayout.setEnabled(true);
        clearErrorText();
        if (isValid()) {
            EventBus.getDefault().post(new PriceValidatedEvent());
        }
    }

    @Override
    public void refreshPriceText() {
        refreshActivity();
    }

    @Override
    public String getCurrentPriceText() {
        return priceText.getText().toString();
    }

    @Override
    public void addPriceDropFeature(PurchasableFeature priceDropFeature) {
        // Launch the Purchase Dialog
        PriceDropDialog.newInstance(priceDropFeature).show(getActivity(), getActivity().getSupportFragmentManager(), "ReducedPriceDialog");
        // Hide the keyboard
        hideKeyboard(priceText);
    }

    @Override
    public void setPriceValueHint(String hint) {
        priceText.setHint(hint);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return super.getFragmentActivity();
    }

    public void clearPriceFocus() {
        priceText.clearFocus();
    }

    @Override
    public ArrayList<String> getPriceTypes()
    {
        // Returns the field itself, so changes made through it appear in the next
        // showPriceTypeDialog.
        return priceTypeLabels;
    }



    @Override
    public boolean isPriceRequired()
    {
        // Case-insensitive match on the type captured at construction: WANTED ads need a price,
        // and OFFERED ads need a price value.
        return postingAdType != null && postingAdType.equalsIgnoreCase("WANTED");
    }

    @Override
    public boolean isPriceValueRequired()
    {
        return postingAdType != null && postingAdType.equalsIgnoreCase("OFFERED");
    }

    @Override
    public void setPriceValueLayoutVisibility(int visibility) {
        priceValueLayout.setVisibility(visibility);
    }

    public int getPriceValueLayoutVisibilty() {
        return priceValueLayout.getVisibility();
    }

    @Override
    public void setPriceViewVisibility(boolean hasPriceFields)
    {
        // Only forwards the flag; the presenter decides what to show.
        priceValuePresenter.setPriceAvailable(hasPriceFields);
    }

    @Override
    public void onFeaturesFetched(String identifier, PurchasableItemGroup  purchaseConfig) {
        priceValuePresenter.onFeaturesLoaded(identifier, purchaseConfig);
    }

    @Override
    public void openFeatureActivity(PostAdBaseActivity postAdActivity, boolean includePricingDialog) {
        priceValuePresenter.showPriceDropFeature(postAdActivity, includePricingDialog);
    }

    @Override
    public boolean isPriceDropEligible()
    {
        return priceValuePresenter.hasPriceDropFeature();
    }

    @Override
    public String getPriceValueText() {
        // Uses the same stored price and multiple-currency flag as commitPriceValue, but with the
        // second boolean set to true.
        return priceValuePresenter.formatPrice(
                getPostingAd().getPriceValue(), true, true, !hasMultipleCurrencies());
    }

    @Override
    public String getLocalizedString(String id) {
        // Unknown ids, including SPECIFIED_AMOUNT, fall back to the fixed price label. A null id
        // throws NullPointerException, as switching on a null String does.
        switch (id) {
            case "FREE":
                return freeText;
            case "PLEASE_CONTACT":
                return pleaseContactText;
            case "SWAP_TRADE":
                return swapTradeText;
            case "SPECIFIED_AMOUNT":
            default:
                return fixedPriceText;
        }
    }

    public void hideKeyboard(View view){
        ViewUtils.hideKeyboard(getActivity(), view);
    }
}
