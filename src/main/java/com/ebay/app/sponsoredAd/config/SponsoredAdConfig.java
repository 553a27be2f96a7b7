package com.ebay.app.sponsoredAd.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.gdpr.repository.GdprRepositoryImpl;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.googleAd.dfp.BaseGoogleAd;
import com.ebay.app.sponsoredAd.googleAd.utils.AdSizeBuilder;
import com.ebay.app.sponsoredAd.models.DfpRequestBuilder;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base DFP config. Most ad unit and name lookups throw until a subclass overrides them, so the
 * subclass passed to setInstance must override every lookup its placements reach.
 */
public abstract class SponsoredAdConfig {

    /**
     * Stays null until setInstance is called; getInstance hands it back unchecked.
     */
    private static SponsoredAdConfig instance;
    private static String productionEnv = "mapp_a";
    private static String testEnv = "mapp_a_test";
    /**
     * Insertion order is kept, so Production comes before Test. isTestEnvironment compares the
     * stored content type against the "Test" key, not against the mapped value.
     */
    private static LinkedHashMap<String, String> environments = new LinkedHashMap<>();

    static {
        environments.put("Production", productionEnv);
        environments.put("Test", testEnv);
    }

    /**
     * Subclasses register one size builder per placement. getAdSizes throws for any placement left
     * out.
     */
    protected Map<SponsoredAdPlacement, AdSizeBuilder> placementAdSizes = new HashMap<>();

    protected String enabledValue = "1";
    protected String disabledValue = "0";

    /**
     * Runs during construction, so AppInstance must be ready before any config is created.
     */
    protected String packageName = AppInstance.getInstance().getPackageName();
    protected Map<String, String> targetingValues = new HashMap<>();
    protected Map<String, String> extraParams = new HashMap<>();
    /**
     * This is the body of a regex character class, not a whole pattern. The hyphen is escaped so
     * it stays literal inside brackets. The patterns below are built from it during this class's
     * field initialisation, so reassigning it later, even in a subclass constructor, leaves them
     * unchanged.
     */
    protected String allowedChars = "A-Za-z0-9_\\-";
    private String allowedCharsWithSpace = allowedChars + " ";
    /**
     * Matches each run of disallowed chars as a single match. For example, " & " in "Cars &
     * Trucks" is one run.
     */
    private String disallowedCharsPattern = "[^" + allowedChars + "]+";
    private String disallowedCharsWithSpacePattern = "[^" + allowedCharsWithSpace + "]+";
    /**
     * Matches runs of plain spaces only; tabs and other whitespace are left alone.
     */
    private String spacesPattern = "[ ]+";
    private String parenthesesPattern = "\\(.*?\\)";


    private FirebaseConfigWrapper firebaseConfig;
    private AppConfig appConfig;

    /**
     * Gets the sponsored ad config instance
     */
    public static SponsoredAdConfig getInstance() {
        return instance;
    }

    /**
     * Sets the sponsored ad config instance
     *
     * @param instance The new config instance
     */
    public static void setInstance(SponsoredAdConfig instance) {
        SponsoredAdConfig.instance = instance;
    }


    public SponsoredAdConfig(FirebaseConfigWrapper firebaseConfig, AppConfig appConfig) {
        this.firebaseConfig = firebaseConfig;
        this.appConfig = appConfig;
    }

    /**
     * Delegates to the placement overload and throws the same way for an unregistered placement.
     */
    public AdSize[] getAdSizes(SponsoredAdParamData paramData) {
        return getAdSizes(paramData.getSponsoredAdPlacement());
    }


    /**
     * Gets the ad sizes used with a certain placement
     *
     * @param placement The placement
     */
    public AdSize[] getAdSizes(SponsoredAdPlacement placement) {
        // The explicit check makes a missing registration fail with a clear message. A key mapped
        // to null would still throw a NullPointerException on getSizes.
        if (!placementAdSizes.containsKey(placement)) {
            throw new UnsupportedOperationException("No ad sizes for " + placement + " have been registered for this placement type in DfpConfig!");
        } else {
            return placementAdSizes.get(placement).getSizes();
        }
    }


    /**
     * Creates a new SponsoredAdConfig with default Firebase remote config manager and {@link AppConfig} singleton instance.
     */
    public SponsoredAdConfig() {
        // Requires the remote config and the AppConfig singleton to be available at
        // construction.
        this(FirebaseRemoteConfigManager.getConfig(), AppConfig.instanceOf());
    }


    /**
     * Gets if display ads should be shown in the VIP gallery. The remote config value wins; the
     * app's DFP setting is the default.
     *
     * @return True if display ads should be shown in the VIP gallery; else false.
     */
    public boolean isDisplayAdInVipGalleryEnabled() {
        final String showDisplayAdInVipGalleryRemoteConfigName = "bShowDisplayAdInVIPGallery";
        return (firebaseConfig.getBoolean(showDisplayAdInVipGalleryRemoteConfigName, appConfig.isDfpEnabled()));
    }

    /**
     * Treebay ads skip both the display flag and the partner and job-link exclusions. Every ad
     * must still have media: pictures only when picturesOnly is set, otherwise pictures plus
     * videos. Because && binds tighter than ||, the media test is one group.
     */
    public boolean isEligibleForGallery(Ad ad, boolean picturesOnly) {
        return (
                (isDisplayAdInVipGalleryEnabled()
                        && !ad.isZipRecruiterAd()
                        && !ad.isCASAd()
                        && !ad.isComFreeAd()
                        && TextUtils.isEmpty(ad.getJobLink()))
                        || ad.isTreebayAd())
                && (
                (picturesOnly && ad.getPictureCount() > 0 || (!picturesOnly && ad.getPicturesAndVideosCount() > 0))
        );
    }

    /**
     * Gets the DFP ad unit id for the placement of the given ad param data
     *
     * @param paramData The sponsored ad param data
     * @return The ad unit id
     */
    public String getAdUnitId(SponsoredAdParamData paramData) {
        // Any placement not listed here throws. A new placement needs a case here as well as sizes
        // in placementAdSizes. Several placements share one unit id getter.
        switch (paramData.getSponsoredAdPlacement()) {
            case SRP_TOP:
            case SRP_INLINE_BOTTOM:
            case SRP_TEXT:
            case SRP_DISPLAY:
            case SRP_DISPLAY_BOTTOM:
            case SRP_DISPLAY_TOP:
                return getAdListDfpUnitId(paramData.getDfpParamData());
            case SRP_STICKY_BOTTOM:
                return getStickyBannerDfpUnitId(paramData.getDfpParamData());
            case ZSRP_TOP:
            case ZSRP_TEXT:
            case ZSRP_DISPLAY:
                return getZsrpDfpUnitId(paramData.getDfpParamData());
            case WATCHLIST_STICKY_BOTTOM:
            case WATCHLIST_INLINE_BOTTOM:
                return getWatchlistDfpUnitId(paramData.getDfpParamData());
            // The home getters take no model, so their unit ids cannot vary per ad.
            case HOME_ABOVE_THE_FOLD:
                return getHomeTakeoverDfpId();
            case HOME_BELOW_THE_FOLD:
            case HOME_FEED_DISPLAY:
            case HOME_FEED_TEXT:
                return getHomeDfpId();
            case HOME_MOVE_X_PROMO:
                return getMoveXPromoDfpId();
            case VIP_PRECEDING_BOTTOM_TEXT:
            case VIP_BOTTOM_TEXT:
            case VIP_BOTTOM_DISPLAY:
                return getVipDfpUnitId(paramData.getDfpParamData());
            case VIP_PARTNERSHIP_TOP:
            case VIP_PARTNERSHIP_BOTTOM:
                return getVipPartnershipDfpUnitId(paramData.getDfpParamData());
            case VIP_ADVERTISING_TAB:
                return getVipAdvertisingTabDfpUnitId(paramData.getDfpParamData());
            case VIP_GALLERY:
                return getVipGalleryDfpUnitId(paramData.getDfpParamData());
            case SYI_POST_SUCCESS_BOTTOM:
                return getPostCompletedDfpUnitId(paramData.getDfpParamData());
            default:
                throw new UnsupportedOperationException("No adUnitId defined for placement:" + paramData.getSponsoredAdPlacement());
        }
    }

    /**
     * Gets the DFP ad unit id used for the SRP ad list
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getAdListDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        // The default throws, so a subclass serving SRP list placements must override this.
        throw new UnsupportedOperationException("You must override getAdListDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the SRP sticky banner ad
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getStickyBannerDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getStickyBannerDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the Zsrp ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getZsrpDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getZsrpDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the Watchlist ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getWatchlistDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getWatchlistDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the Vip ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getVipDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getVipDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the Vip Partnership ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getVipPartnershipDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getVipPartnershipDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the Vip Gallery ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getVipGalleryDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getVipGalleryDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the Vip Advertising Tab ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getVipAdvertisingTabDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getVipAdvertisingTabDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id used for the post completed ads
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The ad unit id
     */
    public String getPostCompletedDfpUnitId(SponsoredAdModel sponsoredAdModel) {
        throw new UnsupportedOperationException("You must override getPostCompletedDfpUnitId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id for the applications home ads
     */
    public String getHomeDfpId() {
        throw new UnsupportedOperationException("You must override getHomeDfpId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id for the applications move X promo ads
     */
    public String getMoveXPromoDfpId() {
        throw new UnsupportedOperationException("You must override getMoveXPromoDfpId() in the applications DfpConfig!");
    }

    /**
     * Gets the DFP ad unit id for the homepage takeover
     */
    public String getHomeTakeoverDfpId() {
        throw new UnsupportedOperationException("You must override getHomeTakeoverDfpId() in the applications DfpConfig!");
    }

    /**
     * Gets the targeting value to use for the category of the specified ad
     *
     * @param sponsoredAdModel The sponsored ad model
     */
    public String getTargetingValue(SponsoredAdModel sponsoredAdModel) {
        // Returns null when the category id has no entry. A null id is a valid HashMap key and
        // also yields null unless one was mapped.
        return targetingValues.get(sponsoredAdModel.getCategoryId());
    }

    /**
     * Builds a bundle to use for an ad requests, taking into account targeting information for the
     * specified ad into requested ad position
     *
     * @param sponsoredAdModel The sponsored ad model
     * @param adjustedPosition The adjusted position of the requested ad
     */
    public Bundle buildAdRequestBundle(SponsoredAdModel sponsoredAdModel, int adjustedPosition) {
        // Step order matters. Targeting is applied to the built bundle, then the env flag is set.
        // putAll then lets any extras key overwrite an earlier value, and the defaults are applied
        // last.
        DfpRequestBuilder builder = new DfpRequestBuilder(sponsoredAdModel, adjustedPosition, sponsoredAdModel.getPlacement());
        Bundle bundle = builder.buildRequestBundle();
        builder.applyTargeting(bundle, this);
        // Either the stored Test content type or the QA state flag switches the request to the qa
        // environment.
        if (isTestEnvironment() || isQaMode()) {
            bundle.putString("env", "qa");
        }
        bundle.putAll(buildExtras(sponsoredAdModel, adjustedPosition));
        BaseGoogleAd.logCustomParams(bundle);
        return bundle;
    }

    /**
     * Gets the key used to identify the specified DfpAd.
     *
     * @param sponsoredAdModel The sponsored ad model
     * @return The key, or null if no model is given
     */
    public String getAdKey(SponsoredAdModel sponsoredAdModel) {
        if (sponsoredAdModel != null) {
            // The key is the encoded query, so two models with the same query share one key.
            return sponsoredAdModel.getEncodedQuery();
        }
        return null;
    }

    public String getEnabledValue() {
        return enabledValue;
    }

    public String getDisabledValue() {
        return disabledValue;
    }

    public String getPackageName() {
        return packageName;
    }


    /**
     * Builds a bundle containing any extra parameters which apply to a specified DfpAd
     *
     * @param sponsoredAdModel The ad item for which to create the extras
     * @param adjustedPosition The adjusted position of the ad in the ad list
     */
    protected Bundle buildExtras(SponsoredAdModel sponsoredAdModel, int adjustedPosition) {
        Bundle bundle = new Bundle();
        // "npa" is only sent when GDPR support is enabled. It is "0" when consent is required and
        // "1" otherwise. When GDPR support is disabled the key is absent.
        if (AppConfig.instanceOf().getGdprConfig().getGdprEnabled()) {
            boolean isGdprConsentRequired = GdprRepositoryImpl.getInstance().isGdprRequired();
            putStringValue(bundle, "npa", isGdprConsentRequired ? "0" : "1");
        }
        return bundle;
    }

    /**
     * Gets the dfp category names for the provided category id
     *
     * @param categoryId The categoryId of the current ad
     * @return The category for the current category id
     */
    public String[] getCategories(String categoryId) {
        throw new UnsupportedOperationException("You must override getCategories() in the applications DfpConfig!");
    }

    /**
     * Gets the dfp location names for the provided location id
     *
     * @param locationId The locationId of the current ad
     * @return The location names for the current location id
     */
    public String[] getLocations(String locationId) {
        throw new UnsupportedOperationException("You must override getLocations() in the applications DfpConfig!");
    }

    /**
     * Fixes the provided category string so that it is suitable for use in Dfp
     *
     * @param categoryName The category name
     * @return The category name with invalid characters removed
     */
    public String fixCategoryString(String categoryName) {
        throw new UnsupportedOperationException("You must override dfpFixCategoryString() in the applications DfpConfig!");
    }

    /**
     * Fixes the provided location string so that it is suitable for use in Dfp
     *
     * @param locationName The location name
     * @return The location name with invalid characters removed
     */
    public String fixLocationString(String locationName) {
        throw new UnsupportedOperationException("You must override dfpFixLocationString() in the applications DfpConfig!");
    }

    /**
     * Fixes the provided keyword string so that it is suitable for use in Dfp
     *
     * @param keyword The keyword text
     * @return The keyword text with invalid characters removed
     */
    public String fixKeywordString(String keyword) {
        throw new UnsupportedOperationException("You must override dfpFixKeywordString() in the applications DfpConfig!");
    }

    /**
     * Converts a category or location string to its SEO (slug) friendly version.
     *
     * @param text The raw text
     * @return The lower case version with accented chars replaced by plain ones and all runs of
     * disallowed chars (spaces and punctuation included) replaced with hyphens.
     */
    public String toSlug(String text) {
        // Null stays null here, unlike the helpers, which return "". Example: "Cars & Trucks"
        // becomes "Cars-Trucks", then "cars-trucks". Lower-casing uses the device locale, so the
        // result can differ by locale for letters such as I.
        return text == null ? null : replaceDisallowedChars(removeAccents(text), "-").toLowerCase(Locale.getDefault());
    }

    /**
     * Gets if this app is running in the test environment
     */
    public boolean isTestEnvironment() {
        return "Test".equals(AppSettingsManager.getInstance().getDfpContentType());
    }

    /**
     * Gets if this app is running in QA mode
     */
    public boolean isQaMode() {
        // A new StateUtils is created on every call.
        return new StateUtils().isDfpEnvQa();
    }

    /**
     * Returns the shared static map itself, so any change a caller makes affects every instance.
     */
    public LinkedHashMap<String, String> getEnvironments() {
        return environments;
    }

    /**
     * Utility method to put an integer value into a bundle
     *
     * @param bundle The bundle
     * @param key    The name of the value
     * @param value  The integer value
     */
    public void putIntValue(Bundle bundle, String key, String value) {
        // Null and empty values are skipped. The value is trimmed before parsing, so " 42 " gives
        // 42. Non-numeric or out-of-range values are dropped silently and the key stays unset.
        if (!TextUtils.isEmpty(value)) {
            try {
                bundle.putInt(key, Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Utility method to put a string value into a bundle, while checking for null or empty string
     *
     * @param bundle The bundle
     * @param key    The name of the value
     * @param value  The string value
     */
    public void putStringValue(Bundle bundle, String key, String value) {
        // Null and empty strings are skipped, so the key is absent rather than holding an empty
        // value.
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
    }

    /**
     * Replaces spaces with the provided replacement string
     *
     * @param input             The original input
     * @param replacementString The string to replace spaces with
     */
    protected String replaceSpaces(String input, String replacementString) {
        // Null input yields "", never null. Each run of spaces becomes one replacement: "a  b"
        // with "_" gives "a_b".
        if (input == null) {
            return "";
        }
        return input.replaceAll(spacesPattern, replacementString);
    }

    /**
     * Removes the disallowed characters from the provided input string effectively replacing them
     * with empty strings
     *
     * @param input The original input
     */
    protected String stripDisallowedChars(String input) {
        // Null input yields "". Spaces count as disallowed too: "Cars & Trucks" gives
        // "CarsTrucks".
        if (input == null) {
            return "";
        }
        return input.replaceAll(disallowedCharsPattern, "");
    }

    /**
     * Replaces the disallowed characters with the provided replacement text.
     *
     * @param input           The input that may contain disallowed characters
     * @param replacementText The text to replace the disallowed characters with
     * @return The input string with disallowed characters replaced by the replacement text.
     */
    public String replaceDisallowedChars(String input, String replacementText) {
        // Null input yields "". Each run of disallowed chars is replaced once, not once per char.
        if (input == null) {
            return "";
        }
        return input.replaceAll(disallowedCharsPattern, replacementText);
    }

    /**
     * Replaces accented characters with their plain counterparts.
     */
    public String removeAccents(String originalString) {

        // Null input yields "", never null.
        if (originalString == null) {
            return "";
        }

        // Works one char at a time. Chars not in the table pass through unchanged, and so does
        // each half of a surrogate pair.
        StringBuilder sb = new StringBuilder(originalString.length());
        for (int i = 0; i < originalString.length(); i++) {
            char c = stripAccent(originalString.charAt(i));
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Takes a character with an accent and strips its diacritical mark
     *
     * @return The non-accented char
     */
    public char stripAccent(char c) {
        // The arrays below are paired by index and must keep the same length and order. A char
        // maps to the ascii entry at its first matching position.
        char unicode[] = {
                '\u00c1', '\u00e1', '\u00c0', '\u00e0', '\u00c2', '\u00e2', '\u00c4', '\u00e4', '\u00c3', '\u00e3', '\u00c5', '\u00e5',
                '\u00c6', '\u00e6', '\u00c7', '\u00e7', '\u00c9', '\u00e9', '\u00c8', '\u00e8', '\u00ca', '\u00ea', '\u00cb', '\u00eb',
                '\u0192', '\u00cc', '\u00ec', '\u00ce', '\u00ee', '\u00cf', '\u00ef', '\u00ed', '\u00ed', '\u00d1', '\u00f1', '\u00d3',
                '\u00f3', '\u00d4', '\u00f4', '\u00d6', '\u00f6', '\u00d5', '\u00f5', '\u00f2', '\u00f2', '\u00df', '\u00da', '\u00fa',
                '\u00d9', '\u00f9', '\u00db', '\u00fb', '\u00dc', '\u00fc', '\u00dd', '\u00fd'
        };

        char ascii[] = {
                'A', 'a', 'A', 'a', 'A', 'a', 'A', 'a', 'A', 'a', 'A', 'a',
                'E', 'e', 'C', 'c', 'E', 'e', 'E', 'e', 'E', 'e', 'E', 'e',
                'f', 'I', 'i', 'I', 'i', 'I', 'i', 'i', 'i', 'N', 'n', 'O',
                'o', 'O', 'o', 'O', 'o', 'O', 'o', 'o', 'o', 's', 'U', 'u',
                'U', 'u', 'U', 'u', 'U', 'u', 'Y', 'y'
        };

        // This is a linear scan over both arrays, which are rebuilt on every call. An unmatched
        // char is returned as is.
        for (int i = 0; i < unicode.length; i++)
            if (c == unicode[i])
                return ascii[i];
        return c;
    }

    /**
     * Gets the fallback to use for the provided placement and position.
     *
     * @param sponsoredAdPlacement The placement of the original ad
     * @param adjustedPosition     The position of the original ad
     * @return The fallback, or null if not applicable.
     */
    public String getPlacementFallback(SponsoredAdPlacement sponsoredAdPlacement, int adjustedPosition) {
        // The default of null means no fallback placement. Subclasses override this to supply one.
        return null;
    }

    /**
     * Gets the id of the ad unit that should be used to return fallback ads for the provided ad
     * position.
     *
     * @param position The position of the original ad
     * @return The ad unit id to use for the fallback, or null if not applicable.
     */
    public String getFallbackUnitId(SponsoredAdModel sponsoredAdModel, int position) {
        // The default of null means no fallback ad unit. Subclasses override this to supply one.
        return null;
    }

    /**
     * Gets the name of page seen by the user
     */
    public String getZsrpPageName() {
        return "zsrp";
    }

    public String getSrpPageName() {
        return "ResultsSearchList";
    }

    public String getVipPageName() {
        return "VIP";
    }

    public String getVipScreenName() {
        return "VIP";
    }


    /**
     * Gets the name of page seen by the user
     */
    public String getHomePageName() {
        return "Homepage";
    }

    /**
     * Gets the name of page seen by the user
     */
    public String getCategoryPageName() {
        return "CategoryLandingPage";
    }

    /**
     * Gets the name of page seen by the user
     */
    public String getVipGalleryPageName() {
        return "VIPGallery";
    }

    /**
     * Gets the name of page seen by the user
     */
    public String getWatchListPageName() {
        return "WatchList";
    }

    /**
     * Gets the name of page seen by the user
     */
    public String getPostAdSuccessPageName() {
        return "PostAdSuccess";
    }


}
