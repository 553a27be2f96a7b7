/*
 * Holds the business logic of the ad-posting price section and drives a PriceView, which supplies
 * the posting Ad, the category metadata and the widgets. Price type, value and currency are read
 * from and written to the posting Ad through the view. Localized price-type labels shown to the
 * user are mapped back to the canonical keys SPECIFIED_AMOUNT, FREE, PLEASE_CONTACT and
 * SWAP_TRADE, and each key sets which fields are shown. Between onAttach and onDetach the
 * presenter is registered on the default EventBus and reacts to category changes, value-selection
 * events, currency picks and feature processing state. For price drops it compares the posting
 * price with the stored ad in MyAdsRepository, then uses cached feature groups or loads them
 * through a one-shot repository listener.
 */
package com.ebay.app.postAd.views.attribute;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.events.PositionHolder;
import com.ebay.app.common.models.PriceType;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ParseUtils;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.events.ProcessingStateEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.activities.PostAdBaseActivity;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.events.PostCategoryChangeEvent;
import com.ebay.app.postAd.events.ValueSelectionEvent;
import com.ebay.app.postAd.utils.PostPriceValidator;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The business logic of a price section. All UI logic lives in the view component
 */
public class PriceSectionPresenter {
    private static final String TAG = Logger.tagFor(PriceSectionPresenter.class);
    private final PostPriceValidator postAdHelper;
    private final FeatureEligibility featureChecker;
    private final ResourceProvider resources;
    private final PostAdConfig2 postAdConfig;
    private final PriceView view;
    private MyAdsRepository mMyAdsRepository;
    private PurchasableFeatureRepository featureRepository;
    private AppConfig appConfig;
    /**
     * Price-drop feature taken from the loaded feature groups; it is reused when the feature is
     * shown in the activity and when processing state changes.
     */
    private PurchasableFeature selectedFeature;
    /**
     * Set from ValueSelectionEvent and reset by applyMetadata; while true, setPriceAvailable shows
     * or hides the section without animation.
     */
    private boolean suppressAnimation = false;

    /**
     * Production entry point: wires the view to the shared singletons and to fresh
     * FeatureEligibility and PostPriceValidator instances.
     */
    public PriceSectionPresenter(PriceView view) {
        this(view, AppInstance.getInstance(), PostAdConfig2.getInstance(), new FeatureEligibility(), PurchasableFeatureRepository.getInstance(), AppConfig.instanceOf(), MyAdsRepository.getInstance(), new PostPriceValidator());
    }

    private PriceSectionPresenter(PriceView view,
                                  ResourceProvider resources,
                                  PostAdConfig2 postAdConfig, FeatureEligibility featureChecker, PurchasableFeatureRepository featureRepository, AppConfig appConfig, MyAdsRepository myAdsRepository, PostPriceValidator postAdHelper) {
        this.resources = resources;
        this.view = view;
        this.postAdConfig = postAdConfig;
        this.featureChecker = featureChecker;
        this.featureRepository = featureRepository;
        this.appConfig = appConfig;
        mMyAdsRepository = myAdsRepository;
        this.postAdHelper = postAdHelper;
    }

    /**
     * Checks to see if there are any errors in our price section. Can be used to gate attempts to
     * post.
     *
     * @return true if there is an error either with the price type or value.
     */
    public boolean validate() {
        CategoryPostMetadata postMetadata = view.getMetadata();
        Ad postingAd = view.getPostingAd();
        // The validator decides from config, category metadata and the posting Ad; a true result
        // means there is an error.
        return postAdHelper.hasPriceError(postAdConfig, postMetadata, postingAd);
    }

    /**
     * Show required error on our view
     */
    public void showRequiredError() {
        view.setErrorText(resources.getString(R.string.Required));
    }

    /**
     * Refresh the price view.
     */
    public void refreshPriceView() {
        view.refreshPriceText();
    }

    /**
     * Listen for value selection being required. This triggers whether we show animations or not
     *
     * @param valueSelectionEvent -event signalling the value / metadata
     */
    @Subscribe
    public void onEvent(ValueSelectionEvent valueSelectionEvent) {
        suppressAnimation = valueSelectionEvent.isRequired();
    }

    /**
     * {@link org.greenrobot.eventbus.EventBus} entry point for when a category change occurs.
     */
    @Subscribe
    public void onEvent(PostCategoryChangeEvent event) {
        // A category change re-checks the current price type against the new category's supported
        // types.
        applyMetadata(event.getPostMetadata());
    }

    public void applyMetadata(CategoryPostMetadata metadata) {
        // If the category has no price types, or the Ad's current type is not among them (a null
        // type counts as missing), the Ad's type and value are blanked and the view is reset to
        // its defaults.
        if (!metadata.isPriceTypeSupported() || !isPriceTypeInList(getPriceType(), metadata.getPriceTypes())) {
            clearPriceFields();
            view.resetPriceDefaults();
        }
        updatePriceViewVisibility();
        // Any suppression requested by an earlier ValueSelectionEvent ends once metadata has been
        // applied.
        suppressAnimation = false;
    }

    public void updateCurrencySelectorVisibility() {
        view.setCurrencySelectorLayoutVisibility((view.hasMultipleCurrencies() ? View.VISIBLE : View.GONE));
    }

    public void onAttach() {
        // The guard keeps the presenter from being registered twice when onAttach runs again
        // without an onDetach in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The null check is needed because applyPriceType switches on the string, and a switch on
        // a null String throws NullPointerException.
        if (view.getPostingAd().getPriceType() != null) {
            applyPriceType(view.getPostingAd().getPriceType());
        }
        // The type selector is enabled only when the view already holds more than one type label.
        updatePriceTypeLayout();
    }

    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }

    void updatePriceViewVisibility() {
        // The section shows only when metadata requires a price type and either the price type is
        // required and extras are enabled in config, or a price value is required. For example,
        // with a required type, no required type input and a required value, it is shown.
        boolean shouldBeShown = view.getMetadata().isPriceTypeRequired()
                && ((isPriceTypeVisible() && isPriceTypeAllowed()) || (isPriceValueVisible()));
        view.setPriceViewVisibility(shouldBeShown);
    }


    private Boolean isPriceTypeVisible() {
        return view.isPriceRequired();
    }

    private boolean isPriceTypeAllowed() {

        return postAdConfig.isExtraEnabled();
    }

    private Boolean isPriceValueVisible() {
        return view.isPriceValueRequired();
    }

    /**
     * Apply price visibility. Note this method will animate by default.
     *
     * @param available should we hide or show the price view
     */
    public void setPriceAvailable(boolean available) {
        // Animation is on unless a required value selection set suppressAnimation.
        applyPriceVisibility(available, !suppressAnimation);
    }

    /**
     * Show or hide price section view
     *
     * @param available Should we show or hide the price view. If true, we show. If false we hide.
     * @param animate   Should the changes be animated
     */
    void applyPriceVisibility(boolean available, boolean animate) {
        // Showing skips the show animation when the section is already visible but still reveals
        // the value section. Hiding happens only when the section is currently visible.
        if (available) {
            if (view.getVisibility() != View.VISIBLE) {
                view.showPriceSection(animate);
            }
            notifyPriceVisible();
        } else if (view.getVisibility() == View.VISIBLE) {
            // The fields are disabled and the Ad's type and value blanked before the section
            // hides, so a hidden section leaves no stale price on the Ad.
            disablePriceFields();
            clearPriceFields();
            view.hidePriceSection(animate);
        }
    }

    public void notifyPriceVisible() {
        view.showPriceValueSection();
    }

    private void disablePriceFields() {
        view.setEnabled(false);
        view.setCurrencySelectorLayoutEnabled(false);
        view.setPriceTypeLayoutEnabled(false);
        view.setPriceValueTextEnabled(false);
    }

    /**
     * Cheeck if a specific price type is in a list. This doesn't do anything fancy like normalize types. It is
     * looking for an exact match
     *
     * @param priceType The priceType we're checking if is in the list
     * @param types     The list of prices types
     * @return true if the type is in the list. False otherwise
     */
    private boolean isPriceTypeInList(String priceType, List<SupportedValue> types) {
        // A null list or null type returns false, which makes applyMetadata clear the price
        // fields.
        if (types == null || priceType == null) {
            return false;
        }
        for (SupportedValue type : types) {
            // The comparison is case-sensitive against each SupportedValue's value.
            if (priceType.equals(type.value)) {
                return true;
            }
        }
        return false;
    }

    private void clearPriceFields() {
        view.getPostingAd().setPriceType("");
        view.getPostingAd().setPriceValue("");
    }

    /**
     * This controls what happens when the price type is changed on the view.
     *
     * @param position Position in the type array
     */
    public void onPriceTypeSelected(int position) {
        // The position indexes the view's localized label list, so it must be within that list's
        // range.
        String priceType = getPriceTypeAt(position);
        // If the label matches none of the four localized strings, the type falls back to
        // SPECIFIED_AMOUNT.
        String priceTypeValue = "SPECIFIED_AMOUNT";
        if (priceType.equalsIgnoreCase(view.getLocalizedString("SPECIFIED_AMOUNT"))) {
            priceTypeValue = "SPECIFIED_AMOUNT";
        } else if (priceType.equalsIgnoreCase(view.getLocalizedString("FREE"))) {
            priceTypeValue = "FREE";
        } else if (priceType.equalsIgnoreCase(view.getLocalizedString("PLEASE_CONTACT"))) {
            priceTypeValue = "PLEASE_CONTACT";
        } else if (priceType.equalsIgnoreCase(view.getLocalizedString("SWAP_TRADE"))) {
            priceTypeValue = "SWAP_TRADE";
        }
        // The canonical key is stored on the Ad first, and then the same key sets which fields are
        // visible.
        view.getPostingAd().setPriceType(priceTypeValue);
        applyPriceType(priceTypeValue);
    }

    public void applyPriceType(String priceType) {
        // An empty or unknown type takes the default branch and shows the value field, like
        // SPECIFIED_AMOUNT.
        switch (priceType) {
            case "SPECIFIED_AMOUNT":
                view.setPriceValueLayoutVisibility(View.VISIBLE);
                break;
            case "FREE":
                view.setPriceValueLayoutVisibility(View.GONE);
                // FREE hides the value input but stores "0" as the value, not null.
                view.getPostingAd().setPriceValue("0");
                break;
            case "PLEASE_CONTACT":
                // PLEASE_CONTACT keeps the value field only when the extra hint is enabled and the
                // price type is not optional for the category; otherwise the value is hidden and
                // cleared.
                if (postAdConfig.isExtraHintEnabled() && !view.getMetadata().isPriceTypeOptional()) {
                    view.setPriceValueLayoutVisibility(View.VISIBLE);
                } else {
                    clearPriceValue();
                }
                break;
            case "SWAP_TRADE":
                clearPriceValue();
                break;
            default:
                view.setPriceValueLayoutVisibility(View.VISIBLE);
                break;
        }
    }

    private void clearPriceValue() {
        view.setPriceValueLayoutVisibility(View.GONE);
        // Unlike clearPriceFields, which writes empty strings, this sets the value to null;
        // isPriceReduced treats a null value as not reduced.
        view.getPostingAd().setPriceValue(null);
    }

    private String getPriceTypeAt(int position) {
        return view.getPriceTypes().get(position);
    }

    /**
     * Ensure a price type is specified
     */
    public void ensureAdType() {
        String priceType = getPriceType();
        // Both null and empty types default to SPECIFIED_AMOUNT with the value field shown.
        if(TextUtils.isEmpty(priceType)) {
            view.getPostingAd().setPriceType("SPECIFIED_AMOUNT");
            view.setPriceValueLayoutVisibility(View.VISIBLE);
        }
    }

    /**
     * Populate the price types with their local string value
     *
     * @param priceTypes     - the list of price types as strings
     * @param priceTypeFlags - flags which types to show and which to save
     */
    public void populatePriceTypes(List<String> priceTypes, int priceTypeFlags) {
        // Labels are appended to the view's own list and not cleared first, so callers use
        // clearPriceTypes before repopulating to avoid duplicates.
        ArrayList<String> priceTypesAdapter = view.getPriceTypes();
        // A type is added only when the flags allow it and the category list contains its key.
        // Order is always amount, free, contact, swap, which is the order onPriceTypeSelected
        // indexes into.
        if (PriceType.supportsPriceTypeAmount(priceTypeFlags) && priceTypes.contains("SPECIFIED_AMOUNT")) {
            priceTypesAdapter.add(view.getLocalizedString("SPECIFIED_AMOUNT"));
        }
        if (PriceType.supportsPriceTypeFree(priceTypeFlags) && priceTypes.contains("FREE")) {
            priceTypesAdapter.add(view.getLocalizedString("FREE"));
        }
        if (PriceType.supportsPriceTypeContact(priceTypeFlags) && priceTypes.contains("PLEASE_CONTACT")) {
            priceTypesAdapter.add(view.getLocalizedString("PLEASE_CONTACT"));
        }
        if (PriceType.supportsPriceTypeSwap(priceTypeFlags) && priceTypes.contains("SWAP_TRADE")) {
            priceTypesAdapter.add(view.getLocalizedString("SWAP_TRADE"));
        }
        updatePriceTypeLayout();
    }

    private void updatePriceTypeLayout() {
        // With zero or one label there is nothing to choose between, so the selector is disabled.
        boolean enable = view.getPriceTypes().size() > 1;
        view.setPriceTypeLayoutEnabled(enable);
    }

    public int getSelectedPriceTypeIndex() {
        String priceType = view.getLocalizedString(getPriceType());
        // The Ad's type is localized before the lookup; a type not in the list gives -1.
        return view.getPriceTypes().contains(priceType) ? view.getPriceTypes().indexOf(priceType) : -1;
    }

    public void clearPriceTypes() {
        view.getPriceTypes().clear();
    }

    @Subscribe
    public void onCurrencyDialogSelectionEvent(PositionHolder positionHolder) {
        SupportedValue[] currencies = view.getCurrencyOptions();
        // The dialog position must be a valid index into the view's currency options.
        SupportedValue sv = new ArrayList<>(Arrays.asList(currencies)).get(positionHolder.getPosition());
        String selectedCurrencyCode = sv.value;
        Ad ad = view.getPostingAd();
        ad.setCurrencyCode(selectedCurrencyCode);
        // The label is the code followed by the symbol in brackets. For example, code EUR with
        // symbol € gives "EUR(€)".
        view.setSelectedCurrencyText(String.format("%s(%s)", sv.value, view.getCurrencySymbol()));
        updatePriceValueText();
    }

    public String getCurrencyCode() {
        String currencyCode = "";
        // An empty or null currency on the Ad falls back to the default supported currency code.
        if (!TextUtils.isEmpty(getPostingCurrencyCode())) {
            currencyCode = getPostingCurrencyCode();
        } else {
            currencyCode = SupportedCurrency.getDefaultCurrencyCode();
        }
        return currencyCode;
    }

    public void updatePriceValueText() {
        // The price text is rewritten only when the current text differs from the view's value
        // text.
        if (!view.getCurrentPriceText().equals(view.getPriceValueText())) {

            view.setPriceValueText(view.getPriceValueText());
        }
    }

    public void checkReducedPrice() {
        if (view.isPriceDropEligible()) {
            boolean priceReduced = isPriceReduced();

            view.setHasReducedPrice(priceReduced);

            if (priceReduced) {
                Ad ad = view.getPostingAd();

                // Non-empty cached groups for this ad id are handed to the view directly;
                // otherwise a listener is added and a load starts, and the result arrives through
                // featuresCallback.
                if (featureRepository.getCachedGroups(ad.getId()) != null && !featureRepository.getCachedGroups(ad.getId()).isEmpty()) {
                    view.onFeaturesFetched(ad.getId(), featureRepository.getCachedGroups(ad.getId()));
                } else {
                    featureRepository.addListener(featuresCallback);
                    featureRepository.loadFeatures(ad);
                }
            } else {
                // The cast assumes the hosting activity is a PostAdBaseActivity; a price that is
                // not reduced opens the feature activity with false.
                PostAdBaseActivity activity = (PostAdBaseActivity) view.getFragmentActivity();
                view.openFeatureActivity(activity, false);
            }
        }
    }

    // Checks if the price drop feature is supported and not yet purchased for this ad.
    public boolean hasPriceDropFeature() {
        // True only when config lists AD_PRICE_DROP and the posting Ad has not already purchased
        // it.
        return findPriceDropFeature() != null && isPriceDropNotPurchased();
    }

    private SupportedFeature findPriceDropFeature() {
        // A null feature list counts as no feature; the first entry keyed AD_PRICE_DROP is
        // returned.
        if (appConfig.getSupportedFeatures() == null) { return null; }
        for (SupportedFeature supportedFeature : appConfig.getSupportedFeatures()) {
            if ("AD_PRICE_DROP".equals(supportedFeature.featureKey)) {
                return supportedFeature;
            }
        }

        return null;
    }

    // Checks if the user has already purchased the Price Drop feature for this ad.
    private boolean isPriceDropNotPurchased() {
        return !view.getPostingAd().getPurchasedFeatures().contains("AD_PRICE_DROP");
    }

    // Return whether the posting price is lower than the price of the stored ad.
    private boolean isPriceReduced() {
        // The stored copy of the same ad id is the baseline; with no stored ad nothing counts as
        // reduced.
        Ad ad = mMyAdsRepository.getAd(getAdId());
        if (ad == null) {
            return false;
        }

        try {
            // The stored ad must have a price value that is neither FREE nor SWAP_TRADE, and the
            // new type must not be SWAP_TRADE.
            if (hasNegotiablePrice(ad) && !"SWAP_TRADE".equals(getPriceType())) {
                if ("FREE".equals(getPriceType()) || getPriceValue() == null) {
                    return false;
                }
                // Prices are compared as floats. For example, stored "100" and posting "80" give
                // 100 > 80, so it is reduced; "100" against "100" is not.
                return Float.parseFloat(ad.getPriceValue()) > Float.parseFloat(getPriceValue());
            } else {
                return false;
            }

        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void onFeaturesLoaded(String adId, PurchasableItemGroup groups) {
        // Results for other ad ids are ignored.
        if (adId.equals(getAdId())) {
            for (PurchasableFeature feature : groups.getFeatures()) {
                if (feature.getFeatureKey().equals("AD_PRICE_DROP")) {
                    // selectedFeature is recorded on each AD_PRICE_DROP match, and the view is
                    // told only when FeatureEligibility finds a supported product. The loop
                    // returns after the first supported match.
                    selectedFeature = feature;
                    SupportedFeature product = featureChecker.findSupportedFeature(feature);

                    if (product != null) {
                        view.addPriceDropFeature(feature);
                        return;
                    }
                }
            }
        }
    }

    private boolean hasNegotiablePrice(Ad ad) {
        // Free and swap ads, and ads with an empty price value, have no price that can be reduced.
        return !"FREE".equals(ad.getPriceType()) && !"SWAP_TRADE".equals(ad.getPriceType())
                && !TextUtils.isEmpty(ad.getPriceValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessingStateEvent processingEvent) {

        FragmentActivity activity = view.getFragmentActivity();
        // Events are ignored unless the section is hosted by a PostAdBaseActivity.
        if (!(activity instanceof PostAdBaseActivity)) {
            return;
        }

        PostAdBaseActivity postAdBaseActivity = (PostAdBaseActivity) activity;
        // The feature's enabled flag follows the processing state before the feature activity is
        // opened with true.
        this.selectedFeature.setEnabled(processingEvent.isProcessing());
        view.openFeatureActivity(postAdBaseActivity, true);
    }

    public void showPriceDropFeature(PostAdBaseActivity activity, boolean show) {
        // Showing adds the stored selectedFeature to the activity's contextual features; hiding
        // removes the AD_PRICE_DROP entry.
        if (show) {
            activity.addContextualFeature(selectedFeature);
        } else {
            removePriceDropFeature(activity);
        }
    }

    private void removePriceDropFeature(PostAdBaseActivity activity) {
        // The index is taken after the loop, so if several entries match, only the last one is
        // removed.
        int index = -1;
        for (PurchasableFeature feature : activity.getContextualFeatures()) {
            if (feature.getFeatureKey().equals("AD_PRICE_DROP")) {
                index = activity.getContextualFeatures().indexOf(feature);
            }
        }
        if (index != -1) {
            activity.getContextualFeatures().remove(index);
        }
    }

    private String getPriceType() {
        return view.getPostingAd().getPriceType();
    }

    private String getPriceValue() {
        return view.getPostingAd().getPriceValue();
    }

    private String getPostingCurrencyCode() {
        return view.getPostingAd().getCurrencyCode();
    }

    private String getAdId() {
        return view.getPostingAd().getId();
    }

    public void onPriceTextChanged(Editable s) {
        String formattedPrice = formatPrice(s, true, false);
        // The field is written back only when formatting changed the text and the text does not
        // contain the currency symbol.
        if (!s.toString().equals(formattedPrice) && !(s.toString().contains(view.getCurrencySymbol()))) {
            view.setPriceValueText(formattedPrice);
        }
        view.refreshCurrencyLayout();
    }

    public String formatPrice(CharSequence input, boolean formatToAbbreviation, boolean stripDecimals) {
        return formatPrice(input, formatToAbbreviation, stripDecimals, false);
    }

    /**
     * Steps run in order: optional stripping of trailing decimals, removal of non-digits, optional
     * abbreviation, then optional comma grouping. A null input returns an empty string.
     */
    public String formatPrice(CharSequence input, boolean formatToAbbreviation, boolean stripDecimals, boolean formatToCommaSeperatedValues) {
        if (input == null) {
            return "";
        }
        // Formats are refreshed first so the helpers below use the current locale.
        MiscUtils.refreshFormatsIfLocaleChanged();
        String updatedText = input.toString();

        if (stripDecimals) {
            updatedText = MiscUtils.stripTrailingDecimals(updatedText);
        }

        updatedText = ParseUtils.stripNonDigits(updatedText);

        // The length is taken before abbreviation, so grouping is skipped only when no digits were
        // left at all.
        int priceLength = updatedText.length();

        if (formatToAbbreviation) {
            updatedText = MiscUtils.formatAbbreviated(updatedText, false, false);
        }

        if (formatToCommaSeperatedValues && priceLength > 0) {
            updatedText = PriceFormatter.formatPrice(updatedText);
        }

        return updatedText;
    }

    public void ensureCurrencyCode() {
        // Only a null code is filled; an empty code already on the Ad is kept.
        if (view.getPostingAd().getCurrencyCode() == null) {
            view.getPostingAd().setCurrencyCode(getCurrencyCode());
        }
    }

    public void ensureAdTypeValue() {
        // A missing ad type, or a category that does not support ad types, forces OFFERED.
        if (TextUtils.isEmpty(view.getPostingAd().getAdType()) ||
                !view.getMetadata().isAdTypeSupported()
                ) {
            view.getPostingAd().setAdType("OFFERED");
        }
    }

    public void setPriceHint(String minimum) {
        if (view != null) {

            // With multiple currencies the minimum is shown as given; with one currency it is
            // first passed through PriceFormatter.
            if (view.hasMultipleCurrencies()) {
                view.setPriceValueHint(minimum);
            } else {
                minimum = PriceFormatter.formatPrice(minimum);
                view.setPriceValueHint(minimum);
            }
        }
    }


    /**
     * The view contract: getters give the posting Ad, metadata, labels and widget state, and
     * setters apply the presenter's decisions. getPriceTypes must return the same mutable list on
     * each call, because the presenter adds to and clears it in place.
     */
    public interface PriceView {
        boolean hasMultipleCurrencies();

        Ad getPostingAd();

        ArrayList<String> getPriceTypes();

        String getCurrencySymbol();

        CategoryPostMetadata getMetadata();

        SupportedValue[] getCurrencyOptions();

        String getPriceValueText();

        FragmentActivity getFragmentActivity();

        void resetPriceDefaults();

        void refreshPriceText();

        void setCurrencySelectorLayoutVisibility(int visibility);

        void setPriceTypeLayoutEnabled(boolean enabled);

        boolean isPriceValueRequired();

        void setPriceValueTextEnabled(boolean enabled);

        void setCurrencySelectorLayoutEnabled(boolean enabled);

        void setPriceViewVisibility(boolean visible);

        void setSelectedCurrencyText(String text);

        void hidePriceSection(boolean animated);

        void showPriceValueSection();

        int getVisibility();

        void setPriceValueLayoutVisibility(int visibility);

        boolean isPriceDropEligible();

        void setEnabled(boolean enabled);

        void showPriceSection(boolean animated);

        void setPriceValueText(String priceText);

        String getCurrentPriceText();

        boolean isPriceRequired();

        void setErrorText(String error);

        void setHasReducedPrice(boolean priceReduced);

        void setPriceValueHint(String minimum);

        void addPriceDropFeature(PurchasableFeature feature);

        void refreshCurrencyLayout();

        void onFeaturesFetched(String adId, PurchasableItemGroup groups);

        void openFeatureActivity(PostAdBaseActivity activity, boolean isTriggeredByAdObject);

        String getLocalizedString(String key);

    }

    /**
     * One-shot listener added by checkReducedPrice before a feature load.
     */
    private RepositoryListener.RepositoryListenerAdapter<PurchasableItemGroup> featuresCallback = new RepositoryListener.RepositoryListenerAdapter<PurchasableItemGroup>() {
        @Override
        public void onLoaded(String adId, PurchasableItemGroup groups) {
            // Each callback removes the listener first, so a later load needs a fresh
            // registration.
            featureRepository.removeListener(this);
            onFeaturesLoaded(adId, groups);

        }

        @Override
        public void onError(String adId, ApiError error) {
            featureRepository.removeListener(this);
            // An error is logged only when it concerns the ad being posted.
            if (adId.equals(getAdId())) {
                Logger.logError(TAG, "Could not get features for category, aborting");
            }
        }
    };

}
