/*
 * Fills one ad card's view holder from an Ad. bind first resets and prepares the views and wires
 * the click listeners, then runs a fixed sequence of binders covering title, attributes, location,
 * image, price, date, favorites, feature labels, strike-through, partner tag, background, bullet
 * points, top-ad state, vehicle report and selection. Most feature binders read a string list from
 * AppConfig's feature display map, and they switch a view element on only when that list names the
 * feature and the ad has it. Several binders write the same view state, such as title lines,
 * top-ad arrow and post date, so the order in bind decides the final result. Subclasses change
 * single parts by overriding a binder or the showsProgressBar hook.
 */
package com.ebay.app.common.adapters.cards;

import android.text.TextUtils;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ScreenInfo;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.messageBox.TimeFormatter;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AdCardPresenter<T extends AdViewHolder> {
    /**
     * Matches any single digit; containsDigit runs find() with it to pick the larger price text
     * size.
     */
    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d");
    /**
     * Public, and every binder writes to the card only through this holder.
     */
    public T view;
    protected AppConfig config;
    protected TimeFormatter timeFormatter;
    protected SupportedCurrency currency;
    protected ScreenInfo screenInfo;
    protected CategoryManager categories;

    /**
     * Convenience constructor that takes the shared AppConfig and CategoryManager instances and
     * builds fresh formatter, currency and screen helpers.
     */
    public AdCardPresenter(T adViewHolder) {
        this(AppConfig.instanceOf(), CategoryManager.getInstance(), new TimeFormatter(),
                new SupportedCurrency(), new ScreenInfo(), adViewHolder);
    }

    /**
     * Same as the one-argument constructor, but uses the AppConfig the caller passes in.
     */
    public AdCardPresenter(T adViewHolder, AppConfig appConfig) {
        this(appConfig, CategoryManager.getInstance(), new TimeFormatter(),
                new SupportedCurrency(), new ScreenInfo(), adViewHolder);
    }

    /**
     * Stores every collaborator exactly as given, so a caller can supply its own config,
     * categories, formatter, currency or screen info.
     */
    public AdCardPresenter(AppConfig appConfig, CategoryManager categoryManager, TimeFormatter timeFormatter,
                           SupportedCurrency supportedCurrency, ScreenInfo screenInfo, T adViewHolder) {
        this.config = appConfig;
        this.categories = categoryManager;
        this.timeFormatter = timeFormatter;
        this.currency = supportedCurrency;
        this.screenInfo = screenInfo;
        this.view = adViewHolder;
    }

    /***
     * Bind the ad data to the cards view.
     *
     * @param ad
     */
    public void bind(Ad ad) {

        // reset turns the progress bar off before prepareViews sets it from showsProgressBar.
        // prepareViews also sets a two-line title, which the attribute, strike-through and
        // bullet-point binders may later cut to one, so prepareViews has to run before them.
        reset();
        prepareViews();
        bindClickListeners();

        bindWantedState(ad);

        bindTitle(ad);
        bindAttributeField(ad);
        bindLocation(ad);

        bindImage(ad);

        trackImageSize(ad);

        bindPrice(ad);

        // bindPostedDate runs before bindTopAdState, so the top-ad arrow and date state set by
        // bindTopAdState are the final ones.
        bindPostedDate(ad);

        bindFavoritesToggle(ad);
        bindCrossPromo(ad);

        bindFeatureLabels(ad);
        bindStrikeThrough(ad);

        // Runs after bindClickListeners, so the URL click listener set here for partner ads comes
        // after the default item listener.
        bindPartnerTag(ad);

        bindBackground(ad);
        bindBulletPoints(ad);
        bindTopAdState(ad);
        bindVehicleReport(ad);
        bindActivatedState();
        applyCrossPromoBackground();
    }

    public void prepareViews() {
        view.setTitleMaxLines(2);
        view.hideCity();
        view.hideLinkOutIcon();
        // The base hook returns false and PartnerAdCardPresenter returns true.
        view.setProgressBarVisible(showsProgressBar());
    }

    private void reset() {
        view.setProgressBarVisible(false);
    }

    public void bindClickListeners() {
        // With no interaction listener, both click and long click are cleared. With one, the click
        // listener is set, and the long click listener is set only when the adapter's activation
        // mode is not NONE.
        if (view.getItemInteractionListener() != null) {
            view.setItemClickListener();
            if (view.getAdapter().getActivationMode() != BaseRecyclerViewAdapter.ActivationMode.NONE) {
                view.setItemLongClickListener();
            } else {
                view.clearItemLongClickListener();
            }
        } else {
            view.clearItemClickListener();
            view.clearItemLongClickListener();
        }
    }

    private void bindWantedState(Ad ad) {
        view.setWantedLabelVisible(ad.isWantedAd());
    }

    public void bindTitle(Ad ad) {
        view.setTitle(ad.getUnicodeTitle());
    }

    public void bindAttributeField(Ad ad) {

        String line = ad.getAttributeFieldText();

        // Show attribute data only in the home category and it is not empty
        if (isInHomeCategory(ad) && !StringUtils.isBlank(line)) {

            view.setAttributes(line);

            // Show a single line of title if wanted ad or show price
            if (ad.isWantedAd() || hasPriceValue(ad)) {
                // In the other case the title keeps the two lines set by prepareViews.
                view.setTitleMaxLines(1);
            }
        } else {
            hideAttributes();
        }
    }

    private boolean hasPriceValue(Ad ad) {
        // True only when the screen scale factor exceeds 1.15 and the price value differs from "".
        // A null price value counts as different. For example, at scale 1.0 this is false whatever
        // the price.
        return screenInfo.getScaleFactor() > 1.15 && !TextUtils.equals(ad.getPriceValue(), "");

    }

    protected void hideAttributes() {
        view.clearAttributes();
    }

    public boolean isInHomeCategory(Ad ad) {
        // An id the CategoryManager does not know gives null and therefore false. Otherwise the
        // category must equal, or have as a parent, the value returned by config.getEmptyString().
        Category category = categories.getCategoryById(ad.getCategoryId());
        String home = config.getEmptyString();
        return category != null && category.equalsOrHasParent(home);
    }

    public void bindLocation(Ad ad) {
        // hide the location for categories where it is not shown,
        // otherwise show it, prefixed for extended area top ads
        if (config.isCategoryAllowedAlias(categories.getCategoryById(ad.getCategoryId()))) {
            // When isCategoryAllowedAlias returns true for the ad's category, the price view is
            // realigned before the city is hidden.
            view.alignPriceView();
            hideLocation();
        } else {
            String cityText = ad.getBestLocalizedLocation();
            if (ad.isExtendedAreaTopAd()) {
                // The localized prefix and one space are put in front of the best localized
                // location.
                cityText = AppInstance.getInstance().getResources().getString(R.string.PromoteExtendedAreaTopAdLocation) + " " + cityText;
            }

            view.setCity(cityText);
        }
    }

    private void bindCrossPromo(Ad ad) {
        view.showCrossPromo(ad);
        view.hideCrossPromoFavorites();
    }

    private void applyCrossPromoBackground() {
        view.setCrossPromoBackground();
    }

    protected void hideLocation() {
        view.hideCity();
    }

    public String getImageUrl(Ad ad) {
        // Falls back to the business logo only for jobs ads that have no first details URL. Any
        // other ad without pictures gives null.
        String imageUrl = ad.getPictures().getFirstDetailsUrl();
        if (ad.isJobsAd() && imageUrl == null) {
            imageUrl = ad.getJobListingBusinessLogoUrl();
        }
        return imageUrl;
    }

    protected int getNoImagePlaceholder() {
        return ViewUtils.getThemeResourceId(view.getContext(), R.attr.noImageSrpPlaceholder);
    }

    public void bindImage(Ad ad) {

        String imageUrl = getImageUrl(ad);
        // The placeholder update runs before the null check, so it still happens when no URL is
        // found and loadImage is skipped.
        view.updateImagePlaceholder();
        if (imageUrl != null) {
            view.loadImage(imageUrl);
        }
    }

    private void trackImageSize(Ad ad) {
        String imageUrl = getImageUrl(ad);
        if (imageUrl != null) {
            view.trackImageSize(ad.getId(), imageUrl);
        }
    }

    public void bindPrice(Ad ad) {

        // When the holder reports that it handled the price, nothing below runs, including the
        // text size change.
        if (view.bindPriceView(ad.getPrice())) {
            return; // the view has already handled the price
        }

        if (ad.isJobsAd()) { // if jobs ad, there wont be a currency symbol. so clear all
            hidePrice();
            view.clearCurrencySymbols();
        } else {
            String currencySymbol = ad.getDisplayCurrencySymbol();
            String priceDisplayText = ad.getSrpDisplayPrice();

            if (StringUtils.isBlank(priceDisplayText)) {
                hidePrice();
                view.clearCurrencySymbols();
            } else if (view.getString(R.string.PleaseContact).equalsIgnoreCase(priceDisplayText)
                    || view.getString(R.string.Free).equalsIgnoreCase(priceDisplayText)
                    || view.getString(R.string.MakeOffer).equalsIgnoreCase(priceDisplayText)
                    || view.getString(R.string.SwapTrade).equalsIgnoreCase(priceDisplayText)) {

                // Text that equals one of these four strings, ignoring case, is shown as it is,
                // with no currency symbol and no frequency suffix.
                view.clearCurrencySymbols();
                view.setPrice(priceDisplayText);
            } else {

                // Numeric prices get the ad's symbol on the side that SupportedCurrency chooses.
                view.setCurrencySymbol(currencySymbol);
                if (currency.showCurrencySymbolOnTheLeft()) {
                    view.showLeftCurrency();
                } else {
                    view.showRightCurrency();

                }

                // check for the price frequency and add suffix for Weekly and Monthly
                String priceFrequency = ad.getPriceFrequency();

                // Only the exact values WEEKLY and MONTHLY add a suffix; any other value,
                // including other casing, leaves the text unchanged. Example: "250" with WEEKLY
                // becomes "250" followed by the PerWeek string.
                if (priceFrequency != null && !priceFrequency.isEmpty()) {
                    switch (priceFrequency) {
                        case "WEEKLY":
                            priceDisplayText += view.getString(R.string.PerWeek);
                            break;

                        case "MONTHLY":
                            priceDisplayText += view.getString(R.string.PerMonth);
                            break;
                    }
                }
                view.setPrice(priceDisplayText);
            }

            // If the price contains a digit reset the text size to make it all fit
            if (containsDigit(priceDisplayText)) {
                // Runs for every non-jobs branch, including the blank one where the price is
                // hidden. For example, "250" plus a suffix gives 24, and text with no digit gives
                // 18.
                view.setPriceTextSize(24);
            } else {
                view.setPriceTextSize(18);
            }
        }
    }

    protected void hidePrice() {
        view.hidePrice();
    }

    /**
     * Whether the text contains a digit.
     */
    public boolean containsDigit(String text) {

        // Null gives false. One digit anywhere is enough, so "Call 555" returns true.
        return text != null && DIGIT_PATTERN.matcher(text).find();
    }

    public void bindPostedDate(Ad ad) {
        String postDate = timeFormatter.formatShort(ad.getPostDateOrNull());
        // A date is shown only for ads that are not top ads and have a non-blank formatted date.
        // hideTopAdArrow() removes the top-ad arrow in that case.
        if (!StringUtils.isBlank(postDate) && !ad.isTopAd()) {
            hideTopAdArrow();
            view.setPostDate(postDate);
        } else {
            clearPostDate();
        }
    }

    protected void showTopAdArrow() {
        view.showTopAdArrow();
    }

    protected void hideTopAdArrow() {
        view.hideTopAdArrow();
    }

    protected void clearPostDate() {
        view.clearPostDate();
    }

    public void bindFavoritesToggle(Ad ad) {
        view.bindFavoritesToggle(ad);
    }

    public void hideFavorites() {
        view.hideFavorites();
    }

    public void bindFeatureLabels(Ad ad) {
        Map<?, ?> featureDisplayMap = config.getFeatureDisplayMap();
        // The map value is cast to a string list without a check. A missing key gives null, which
        // hides the banner.
        List<String> featureCards = (List<String>) featureDisplayMap.get(FeatureConstants.FeatureDisplay.FEATURE_FLAG);
        if (featureCards != null) {
            // The first matching rule wins, in this order. So when both PREMIUM_AD and AD_FEATURED
            // are listed, a featured ad gets the PackageFeatured banner. Only the super premium
            // banner passes true as the last argument.
            if (featureCards.contains("SUPER_PREMIUM_AD") && ad.isPremium()) {
                view.showFeatureBanner(R.string.PackagePremium, R.color.feature_premium, true);
            } else if (featureCards.contains("PREMIUM_AD") && ad.isFeatured()) {
                view.showFeatureBanner(R.string.PackageFeatured, R.color.feature_featured, false);
            } else if (featureCards.contains("AD_URGENT") && ad.isUrgent()) {
                view.showFeatureBanner(R.string.PromoteUrgent, R.color.feature_urgent, false);
            } else if (featureCards.contains("AD_FEATURED") && ad.isFeatured()) {
                view.showFeatureBanner(R.string.FeatureFeaturedLabel, R.color.feature_featured, false);
            } else if (featureCards.contains("AD_REDUCED") && ad.isReduced()) {
                view.showFeatureBanner(R.string.PromoteReduced, R.color.feature_reduced, false);
            } else {
                hideFeatureBanner();
            }
        } else {
            hideFeatureBanner();
        }
    }

    protected void hideFeatureBanner() {
        view.hideFeatureBanner();
    }

    public void bindStrikeThrough(Ad ad) {
        Map<?, ?> featureDisplayMap = config.getFeatureDisplayMap();
        List<String> featureCards = (List<String>) featureDisplayMap.get(FeatureConstants.FeatureDisplay.FEATURE_STRIKE_THROUGH);

        if (featureCards != null) {
            // The strike-through needs both the AD_PRICE_DROP entry and a dropped price; every
            // other case restores the regular price.
            if (featureCards.contains("AD_PRICE_DROP") && hasPriceDropped(ad)) {
                showStrikeThroughPrice(ad);
            } else {
                showRegularPrice();
            }
        } else {
            showRegularPrice();
        }
    }

    protected void showRegularPrice() {
        // Shows the price view again and restores the colours that showStrikeThroughPrice sets to
        // red.
        view.showPriceView();
        view.setPriceTextColor(R.color.textPrimaryLightBackground);
        view.setCrossPromoPriceColor();
    }

    protected void showStrikeThroughPrice(Ad ad) {
        // Uses getStrikeThroughPrice, which subclasses can override, and also cuts the title to
        // one line.
        view.setStrikeThroughPrice(getStrikeThroughPrice(ad));
        view.setPriceTextColor(R.color.errorRed);

        view.setTitleMaxLines(1);
        if (currency.showCurrencySymbolOnTheLeft()) {
            view.showStrikeThroughCurrencyLeft();
        } else {
            view.showStrikeThroughCurrencyRight();
        }
    }

    protected String getStrikeThroughPrice(Ad ad) {
        return ad.getHighestPriceValue();
    }

    protected boolean hasPriceDropped(Ad ad) {
        return ad.hasPriceDropped();
    }

    public void bindPartnerTag(Ad ad) {

        Map<?, ?> featureDisplayMap = config.getFeatureDisplayMap();
        List<String> featureTileTag = (List<String>) featureDisplayMap.get(FeatureConstants.FeatureDisplay.FEATURE_PARTNER_TAG);
        if (featureTileTag != null) {
            // Only Treebay ads get the logo tag, and only when EBAY is listed. The extra click
            // listener is set only when the TreebayTagUrl string is not blank.
            if (featureTileTag.contains("EBAY") && ad.isTreebayAd()) {
                view.setPartnerSize(R.drawable.ebay_logo, R.string.ad);
                String partnerUrl = AppInstance.getInstance().getString(R.string.TreebayTagUrl);
                if (!StringUtils.isBlank(partnerUrl)) {
                    view.setItemClickListener(partnerUrl);
                }
            } else {
                view.hidePartnerTag();
            }
        } else {
            view.hidePartnerTag();
        }
    }

    public void bindBackground(Ad ad) {

        Map<?, ?> featureDisplayMap = config.getFeatureDisplayMap();
        List<String> featureCards = (List<String>) featureDisplayMap.get(FeatureConstants.FeatureDisplay.FEATURE_BACKGROUND_COLOR);
        if (featureCards != null) {
            if (featureCards.contains("AD_HIGHLIGHT") && ad.isHighlighted()) {
                // A highlighted ad gets the highlight drawable; both other paths pass 0.
                setCardBackground(R.drawable.list_item_background_highlight);
            } else {
                setCardBackground(0);
            }
        } else {
            setCardBackground(0);
        }
    }

    protected void setCardBackground(int drawable) {
        view.setCardBackground(drawable);
    }

    public void bindBulletPoints(Ad ad) {

        Map<?, ?> featureDisplayMap = config.getFeatureDisplayMap();
        List<String> featureCards = (List<String>) featureDisplayMap.get(FeatureConstants.FeatureDisplay.FEATURE_BULLET_POINTS);
        if (featureCards != null) {
            // Bullets are considered for premium ads when SUPER_PREMIUM_AD is listed, or for
            // featured jobs ads when PREMIUM_AD is listed. The isJobsAd test applies only to the
            // second clause.
            if ((featureCards.contains("SUPER_PREMIUM_AD") && ad.isPremium())
                    || (featureCards.contains("PREMIUM_AD") && ad.isFeatured()
                    && ad.isJobsAd())) {

                List<String> jobHighlights = ad.getJobHighlights();

                List<String> bulletPointList = new ArrayList<>();
                // Null highlights and blank entries are skipped. Each kept entry gets a bullet and
                // a space in front, so "Full time" becomes "• Full time".
                if (jobHighlights != null) {
                    for (String bulletPoint : jobHighlights) {
                        if (!StringUtils.isBlank(bulletPoint)) {
                            String bulletPointFormatted = String.format(Locale.getDefault(), "\u2022 %s", bulletPoint);
                            bulletPointList.add(bulletPointFormatted);
                        }
                    }
                }

                // If every entry was blank, the list is empty: the bullets are hidden and the
                // title lines stay unchanged.
                if (bulletPointList.size() > 0) {
                    view.setBulletPoints(bulletPointList);
                    view.setTitleMaxLines(1);
                } else {
                    view.hideBulletPoints();
                }

            } else {
                view.hideBulletPoints();
            }
        } else {
            view.hideBulletPoints();
        }
    }

    public void bindTopAdState(Ad ad) {
        // Top ads get the arrow and lose any date. Other ads lose the arrow even if bindPostedDate
        // already removed it.
        if (ad.isTopAd()) {
            showTopAdArrow();
            clearPostDate();
        } else {
            hideTopAdArrow();
        }
    }

    private void bindVehicleReport(Ad ad) {
        // A report counts as available when some attribute's name equals the
        // VehicleReportAttributeName string and that attribute's first value, cast to String, is
        // non-empty. The search stops at the first such attribute.
        String mVehicleReport = AppInstance.getInstance().getString(R.string.VehicleReportAttributeName);
        if (ad != null && ad.getAttributeDataList().size() > 0) {
            List<AttributeData> mList = ad.getAttributeDataList();
            Boolean reportAvailable = false;
            for (int i = 0; i < mList.size(); i++) {
                AttributeData attributeData = mList.get(i);
                String name = "";
                // An attribute with no values keeps its name empty, so it never counts.
                if (attributeData.getAttributeValues().size() > 0) {
                    name = (String) attributeData.getAttributeValues().get(0);
                }
                if (mVehicleReport.equals(attributeData.getName()) && !TextUtils.isEmpty(name)) {
                    reportAvailable = true;
                    break;
                }
            }
            if (reportAvailable) {
                view.setVehicleReport(ad, View.VISIBLE, view.getString(R.string.VehicleReportAdCardText));
            } else {
                view.setVehicleReport(ad, View.GONE, "");
            }
        } else {
            view.setVehicleReport(ad, View.GONE, "");
        }
    }

    public void bindActivatedState() {
        // The activated state comes from the adapter at this holder's current adapter position,
        // not from the Ad.
        boolean isSelected = view.getAdapter().isActivated(view.getAdapterPosition());
        view.setActivated(isSelected);
    }

    public void setSimilarButton(Ad ad, String content, String adTitle) {
        view.setSimilarButton(ad, content, adTitle);
    }

    public void hideSimilarButton() {
        view.hideSimilarButton();
    }


    protected void setThumbnailAlpha(float alpha) {
        view.setThumbnailAlpha(alpha);
    }

    protected void setTitleAlpha(float alpha) {
        view.setTitleAlpha(alpha);
    }

    protected void showNotAvailableMessage() {
        view.showNotAvailableMessage();
    }

    protected void hideNotAvailableMessage() {
        view.hideNotAvailableMessage();
    }

    /**
     * This value is passed to setProgressBarVisible in prepareViews. Subclasses return true to
     * show it there.
     */
    public boolean showsProgressBar() {
        return false;
    }
}
