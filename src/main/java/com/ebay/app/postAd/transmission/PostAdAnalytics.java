/*
 * Sends post-ad and location analytics through AnalyticsBuilder. Every event starts from
 * buildBaseAnalytics, which fills fixed dimensions from the ad and falls back to stored post-ad
 * state for a missing category or location. The static settings from configure are shared by all
 * instances. They decide the category name, the label prefix, and whether buildTrackingPair
 * returns a pair. sendEventWithExtras applies those settings, then sendTrackedEvent adds the page,
 * category, label and any non-null extra dimensions before tracking. The attempt, success and
 * failure methods choose event names from whether the ad is being edited and whether it is
 * payable.
 */
package com.ebay.app.postAd.transmission;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.ebay.app.abTesting.PhoneNumberOnHubAbTest;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.core.logging.StringUtils;

/**
 * For tracking Post Ad analytics events.
 *
 * This class must be configured prior to using it, with the following parameters:
 *
 * trackingEnabled - True/false to determine whether the tracking code dimension is added.
 * configure - True/false to determine whether the Category is fixed.
 * fixedCategoryName - This should be null unless the Category is fixed.
 * sourcePrefix - Prefixed to the event labels when not empty.
 */
public class PostAdAnalytics {

    /**
     * These fields are static, so one configure call affects every instance. Until it runs, the
     * flags are false and the strings null, so categories are looked up per ad and no prefix is
     * added.
     */
    private static boolean trackingEnabled;
    private static boolean configure;
    private static String fixedCategoryName;
    private static String sourcePrefix;

    public static void configure(final boolean trackingEnabled,
                                 final boolean configure,
                                 final String fixedCategoryName,
                                 final String sourcePrefix) {

        PostAdAnalytics.trackingEnabled = trackingEnabled;
        PostAdAnalytics.configure = configure;
        PostAdAnalytics.fixedCategoryName = fixedCategoryName;
        PostAdAnalytics.sourcePrefix = sourcePrefix;
    }

    void sendAdAttempt(Ad ad) {
        // An ad with an id counts as an edit; otherwise payable picks paid or free, e.g. a new
        // unpaid ad gives "PostAdFreeAttempt".
        String eventName = ad.hasId() ? "EditAdAttempt" : (ad.isPayable() ? "PostAdPaidAttempt" : "PostAdFreeAttempt");
        // Left empty unless multi-photo is enabled; otherwise it is built from the draft's address
        // input type.
        String categoryName = !PostAdConfig2.getInstance().isMultiPhotoEnabled() ? "" : AnalyticsParams.buildAddressInputParam(DraftAd.getInstance().getInputType());
        sendEvent(ad, eventName, categoryName);
    }

    public void sendVipPhoneNumberShown(Ad ad) {
        // Tracked only when the extra feature is enabled and the A/B test is in variant B or C;
        // the label reflects whether the phone contact is used.
        if (PostAdConfig2.getInstance().isExtraEnabled() && new PhoneNumberOnHubAbTest().isVariantBOrC()) {
            buildBaseAnalytics(ad).useDefaultPageName().setCategoryName(AnalyticsUtils.getLastPageViewName())
                    .setLabel(new StateUtils().isUsePhoneContact() ? "DisplayNumber" : "HideNumber")
                    .trackSecondaryAction("ShowPhoneNumberOnVIP");
        }
    }

    void sendAdSuccess(Ad ad, boolean isEditAdFlow, int fraudScore) {
        // Each pair is a dimension index and a value, applied by sendTrackedEvent after the base
        // dimensions.
        Pair<Integer, String> adItemId = new Pair<>(30, (ad).getId());
        Pair<Integer, String> fScore = new Pair<>(104, Integer.toString(fraudScore));
        String categoryName = !PostAdConfig2.getInstance().isMultiPhotoEnabled() ? "" : AnalyticsParams.buildAddressInputParam(DraftAd.getInstance().getInputType());
        if (isEditAdFlow) {
            String priceReduced = "PriceReduced=" + (ad.hasReducedPrice() ? "yes" : "no");
            // Example: category "X" becomes "X, PriceReduced=no"; an empty category gives just
            // "PriceReduced=no".
            categoryName = !TextUtils.isEmpty(categoryName) ? categoryName + ", " + priceReduced : priceReduced;
            sendEventWithExtras(ad, "EditAdSuccess", categoryName, 0, adItemId);
        } else {
            // This is null when tracking is disabled; sendTrackedEvent skips null entries.
            Pair<Integer, String> nudgers = buildTrackingPair("Notify-1Day-NotifiedToPost-ListingPosted");
            sendEventWithExtras(ad, ad.isPayable() ? "PostAdPaidSuccess" : "PostAdFreeSuccess", categoryName, 0, nudgers, adItemId, fScore);
        }
    }

    void sendAdFailure(Ad ad, boolean isEditAdFlow, String errorMessage) {
        String category = !PostAdConfig2.getInstance().isMultiPhotoEnabled() ? "" : AnalyticsParams.buildAddressInputParam(DraftAd.getInstance().getInputType());
        // Example: an empty category still leaves a trailing ";" after the error part.
        String label = AnalyticsParams.buildErrorParam(errorMessage) + ";" + category;
        if (isEditAdFlow) {
            sendEvent(ad, "EditAdFail", label);
        } else {
            sendEvent(ad, ad.isPayable() ? "PostAdPaidFail" : "PostAdFreeFail", label);
        }
    }

    public void sendEvent(Ad ad, String eventName, String label) {
        // The cast passes a null array, not an array holding one null, so sendTrackedEvent's null
        // check skips all extras.
        sendEventWithExtras(ad, eventName, label, 0, (Pair<Integer, String>[]) null);
    }

    public void sendEvent(Ad ad, String eventName, String label, int pageViewName) {
        sendEventWithExtras(ad, eventName, label, pageViewName, (Pair<Integer, String>[])null);
    }

    @SafeVarargs
    public final void sendEventWithExtras(Ad ad,
                                    String eventName,
                                    String label,
                                    int pageViewName,
                                    Pair<Integer, String>... extraDimens) {

        String category;
        // A fixed configuration uses the configured name for every ad. Otherwise the category is
        // looked up by id, and it is null when not found.
        if (configure) {
            category = fixedCategoryName;
        } else {
            Category categoryObj = CategoryManager.getInstance().getCategoryById(ad.getCategoryId());
            category = categoryObj != null ? categoryObj.getName() : null;
        }
        // The prefix is added only when sourcePrefix is non-empty.
        String labelToSend = !TextUtils.isEmpty(sourcePrefix) ? withSourcePrefix(label) : label;
        sendTrackedEvent(ad, eventName, labelToSend, pageViewName, category, extraDimens);
    }

    public void sendScreen(Ad ad, String screenName) {
        buildBaseAnalytics(ad).track(screenName);
    }

    public void sendLocationToggleOn(Ad ad) {
        Log.d("LocationAnalytics", "sendLocationAddressToggleOnEvent");
        buildBaseAnalytics(ad)
                .useDefaultPageName()
                .trackSecondaryAction("LocationToggleOn");
    }

    public void sendLocationToggleOff(Ad ad) {
        Log.d("LocationAnalytics", "sendLocationAddressToggleOffEvent");
        buildBaseAnalytics(ad)
                .useDefaultPageName()
                .trackSecondaryAction("LocationToggleOff");
    }

    public void sendLocationContactOpen(Ad ad) {
        Log.d("LocationAnalytics", "sendLocationContactOpenEvent");
        buildBaseAnalytics(ad)
                .useDefaultPageName()
                .trackSecondaryAction("LocContactOpen");
    }

    public void sendLocationManualEntered(Ad ad) {
        Log.d("LocationAnalytics", "sendLocationManualEnteredEvent");
        buildBaseAnalytics(ad)
                .useDefaultPageName()
                .trackSecondaryAction("LocManualEntered");
    }

    public void sendLocationMapChanged(Ad ad) {
        Log.d("LocationAnalytics", "sendLocationMapChangedEvent");
        buildBaseAnalytics(ad)
                .useDefaultPageName()
                .trackSecondaryAction("LocMapChanged");
    }

    public void sendLocationSelected(Ad ad, String locationId) {
        Log.d("LocationAnalytics", "sendLocationSelectedEvent");
        withSelectedLocation(ad, locationId)
                .useDefaultPageName()
                .trackSecondaryAction("LocationSelected");
    }

    public void sendLocationSearchFailed(Ad ad) {
        Log.d("LocationAnalytics", "sendLocationSearchFailedEvent");
        buildBaseAnalytics(ad)
                .useDefaultPageName()
                .trackSecondaryAction("LocationSearchFail");
    }

    private AnalyticsBuilder withSelectedLocation(Ad ad, String locationIdSelected) {
        AnalyticsBuilder builder = buildBaseAnalytics(ad);

        // A blank location id leaves dimension 98 unset.
        if (!StringUtils.isBlank(locationIdSelected)) {
            builder.setDimension(98, locationIdSelected);
        }
        return builder;
    }

    public void sendLocationEvent(Ad ad, String locationEvent) {
        buildBaseAnalytics(ad).useDefaultPageName().trackSecondaryAction(locationEvent);
    }

    public Pair<Integer, String> buildTrackingPair(String matchingParameter) {
        // Returns null when tracking is disabled; callers pass it on as an extra, where it is
        // ignored.
        if (trackingEnabled)
            return new Pair<>(140, matchingParameter);
        else
            return null;
    }

    @SafeVarargs
    private final void sendTrackedEvent(Ad ad,
                                  String eventName,
                                  String label,
                                  int pageViewName,
                                  String category,
                                  Pair<Integer, String>... extraDimens) {

        String pageViewNameFinal = AnalyticsUtils.getPageViewName(pageViewName);
        // The page name comes from the numeric pageViewName through AnalyticsUtils. Both the
        // readable category name and the raw category id are set.
        AnalyticsBuilder builder = buildBaseAnalytics(ad)
                .setPageName(pageViewNameFinal)
                .setCategoryName(category)
                .setCategory(ad.getCategoryId())
                .setLabel(label);

        // Sets one or more dimensions, if there's one or more non-null extraDimens entries.
        if (extraDimens != null && extraDimens.length != 0) {
            for (Pair<Integer, String> extraDimen : extraDimens) {
                if (extraDimen != null) {
                    builder.setDimension(extraDimen.first, extraDimen.second);
                }
            }
        }

        builder.trackSecondaryAction(eventName);
    }

    private AnalyticsBuilder buildBaseAnalytics(Ad ad) {
        // Shared by every event. Missing ad type and price type become empty strings, and
        // dimension 35 is always "0".
        return new AnalyticsBuilder()
                .setDimension(10, getCategoryIdOrDefault(ad))
                .setDimension(12, getLocationIdOrDefault(ad))
                .setDimension(30, ad.getId())
                .setDimension(31, getWholePriceValue(ad))
                .setDimension(32, Ad.getApiPriceTypeName(getPriceTypeOrEmpty(ad)))
                .setDimension(33, getPictureCountText(ad))
                .setDimension(34, getAdTypeOrEmpty(ad))
                .setDimension(35, "0");
    }

    private String withSourcePrefix(String source) {
        // Example: prefix "P" with label "L" gives "P;L"; with a null or empty label it gives
        // "P;".
        return sourcePrefix + ";" + (!TextUtils.isEmpty(source) ? source : "");
    }

    private String getAdTypeOrEmpty(Ad ad) {
        String adType = ad.getAdType();
        return adType != null && adType.length() != 0 ? adType : "";
    }

    private String getPriceTypeOrEmpty(Ad ad) {
        String priceType = ad.getPriceType();
        return priceType != null && priceType.length() != 0 ? priceType : "";
    }

    private String getWholePriceValue(Ad ad) {
        String priceString = ad.getPriceValue();
        if (priceString != null && priceString.length() != 0) {
            // Drops everything from the first dot: "12.50" gives "12", and ".5" gives "".
            return priceString.contains(".") ? priceString.substring(0, priceString.indexOf(".")) : priceString;
        } else {
            return "";
        }
    }

    private String getPictureCountText(Ad ad) {
        return Integer.toString(ad.getPictureCount());
    }

    private String getCategoryIdOrDefault(Ad ad) {
        String categoryId = ad.getCategoryId();
        // Falls back to the category id kept in StateUtils for the current post when the ad has
        // none; the location method below does the same.
        return TextUtils.isEmpty(categoryId) ? new StateUtils().getPostAdCategoryId() : categoryId;
    }

    private String getLocationIdOrDefault(Ad ad) {
        String locationId = ad.getLocationId();
        return TextUtils.isEmpty(locationId) ? new StateUtils().getPostAdLocationId() : locationId;
    }
}
