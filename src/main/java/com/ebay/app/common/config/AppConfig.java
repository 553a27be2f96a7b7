/*
 * Holds the app-wide, per-market settings in one abstract base that each market's subclass fills
 * in by assigning protected fields and overriding factory and abstract methods. A subclass is
 * installed once through setInstance and fetched everywhere through instanceOf, which returns null
 * until then. Most members are plain getters over those fields, and getter names and field names
 * often differ, so the field a getter reads, not its name, decides the answer. Other methods build
 * default collaborators, lazily cache data (category match results, attachment-disabled
 * categories, the feature display map, supported features), or read upgrade and kill-switch values
 * from remote config with local fallbacks. Several methods reach the running application through
 * AppInstance, so they need the application to exist first.
 */
package com.ebay.app.common.config;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.ebay.app.R;
import com.ebay.app.interest.AdInterestManager;
import com.ebay.app.interest.AdInterestTracker;
import com.ebay.app.abTesting.groups.AbTestGroupRegistry;
import com.ebay.app.abTesting.groups.DefaultTestGroups;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.cas.CasAdConfig;
import com.ebay.app.carousel.config.CarouselConfig;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.adDetails.views.AdDetailsLayoutConfig;
import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.listeners.AdPlacementListener;
import com.ebay.app.common.location.cache.LocationFilter;
import com.ebay.app.common.location.mapper.LocationSuggestionMapper;
import com.ebay.app.common.location.models.LocationSuggestion;
import com.ebay.app.common.location.models.raw.RawCapiLocationSuggestion;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.EmailFooterLink;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.adTabs.AdSlotAnalyticsLabelProvider;
import com.ebay.app.common.networking.api.NetworkApi;
import com.ebay.app.common.networking.ssl.SslCallbacks;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.tooltip.NoOpToolTipManager;
import com.ebay.app.common.tooltip.ToolTipManager;
import com.ebay.app.common.utils.AddressValidator;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.DefaultCategoryIconProvider;
import com.ebay.app.common.utils.DefaultSearchAttributeValueIconProvider;
import com.ebay.app.embeddedtopad.gate.TopAdGate;
import com.ebay.app.externalPartner.ExternalPartner;
import com.ebay.app.externalPartner.ExternalPartnerSettings;
import com.ebay.app.favorites.settings.FavoritesSettings;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.FeatureSettings;
import com.ebay.app.featurePurchase.FeaturePurchaseBus.OrderCallback;
import com.ebay.app.featurePurchase.FeaturePurchaseBus.PurchaseCallback;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethodDisplayInfo;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.flagAds.events.FlagAdEventPublisher;
import com.ebay.app.flagAds.events.FlagAdReporter;
import com.ebay.app.flagAds.models.FlagAdReason;
import com.ebay.app.gdpr.config.GdprConfig;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.home.welcome.WelcomeData;
import com.ebay.app.indexing.DeepLinkHandler;
import com.ebay.app.indexing.DeepLinkIntent;
import com.ebay.app.indexing.DeepLinkParamNames;
import com.ebay.app.indexing.DefaultDeepLinkParamNames;
import com.ebay.app.messageBox.ConversationMapper;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.myAds.NoOpPurchasableFeatureProvider;
import com.ebay.app.myAds.PurchasableFeatureProvider;
import com.ebay.app.myAds.performanceTips.DefaultAdPerformanceTipProvider;
import com.ebay.app.notificationCenter.config.NotificationCenterConfig;
import com.ebay.app.p2pPayments.P2pFundingSource;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.postAd.config.AdTargetingParams;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.utils.AddressFormatter;
import com.ebay.app.search.SearchSuggestionsFetcher;
import com.ebay.app.search.browse.config.CarsPriceConfig;
import com.ebay.app.search.refine.attributes.BaseRefine;
import com.ebay.app.search.refine.attributes.CategoryRefine;
import com.ebay.app.search.refine.attributes.ImageRequirementRefinement;
import com.ebay.app.search.refine.attributes.LocationRefineOption;
import com.ebay.app.search.refine.attributes.PriceRefinement;
import com.ebay.app.search.refine.attributes.SortRefinement;
import com.ebay.app.search.refine.models.RefineRowProcessor;
import com.ebay.app.search.savedSearch.AlertFrequencyProvider;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.userAccount.authorization.SharedIdProvider;
import com.ebay.app.userAccount.login.LoginProvider;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginConfig;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;
import com.ebay.app.userAccount.register.RegistrationFragmentFactory;
import com.ebay.core.interfaces.AppSettingsCoreInterface;
import com.ebay.core.interfaces.CoreMarkerInterface;
import com.ebay.core.logging.StringUtils;
import com.ebay.core.networking.api.Endpoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Abstract because each market must supply nine things: languages, theme, category icon provider,
 * networking callbacks, language map, locale, app name, custom settings and post-ad config.
 * Everything else has a default that a subclass can keep or override.
 */
public abstract class AppConfig {

    /**
     * Process-wide slot for the active config. Only setInstance writes it, and instanceOf returns
     * whatever was last set, or null before the first call.
     */
    private static AppConfig instance;
    /**
     * Created together with the config and bound to it. ConfigView is an inner class, so it reads
     * this object's fields on every call instead of keeping copies.
     */
    private ConfigView configView = new ConfigView();
    /**
     * Static, so the list that getSupportedFeatures builds lazily is shared by every AppConfig
     * object rather than kept per instance.
     */
    protected static List<SupportedFeature> supportedFeatures;

    /**
     * Ids that isCategoryAllowed matches against. Empty by default, so every category is answered
     * false until a subclass fills it.
     */
    protected String[] excludedCategoryIds = new String[0];
    /**
     * Cached answers of isCategoryAllowed, keyed by category id. This class never removes entries,
     * so excludedCategoryIds has to be set before the first check or earlier answers remain.
     */
    protected Map<String, Boolean> categoryMatchCache = new HashMap<>();

    /**
     * Returned as this same map by getPageUrls, so entries a caller adds are seen by every later
     * caller.
     */
    protected Map<String, String> pageUrls = new HashMap<>();
    protected String[] attachmentTypes = new String[0];
    /**
     * Empty by default, which makes getFlagAdReasons throw. A market that flags ads has to add
     * reasons here.
     */
    protected List<FlagAdReason> flagAdReasons = new ArrayList<>();


    /**
     * This is the value getCommentLimit returns.
     */
    protected int pageSizeMinutes = 1440;
    protected boolean isSearchEnabled = false;
    protected boolean isSavedSearchEnabled = false;
    protected boolean isShowAdsEnabled = true;
    protected boolean isShowLocationEnabled = true;
    protected boolean isGuestUser = false;

    protected boolean isTrackingEnabled = true;
    /**
     * Field initializers run top to bottom, so this copy takes the value true from the line above.
     * A subclass that later changes isTrackingEnabled does not change the copy, and isStatsEnabled
     * keeps reporting the copy.
     */
    protected boolean isTrackingEnabledCopy = isTrackingEnabled;
    protected boolean isDebugMode = false;
    protected boolean isFlagAdsEnabled = false;




    /**
     * Each flag from here on is exposed through a getter whose name often differs from the
     * field's. Find the reader by searching for the field name before changing a default.
     */
    protected boolean adBlockEnabled = false;
    protected boolean isPhotoUploadEnabled = false;
    protected boolean isMessageEnabled = false;
    protected boolean isFavoritesEnabled = true;
    protected boolean isPromoteEnabled = false;
    protected boolean isRelistEnabled = false;
    protected boolean isMyAdsEnabled = false;
    protected boolean isLoginRequired = false;
    protected boolean isHomeEnabled = true;
    protected boolean isCategoryBrowseEnabled = false;
    protected boolean isReplyEnabled = false;
    protected boolean isShareEnabled = false;
    protected boolean isSocialLoginEnabled = false;
    protected boolean isNotificationsEnabled = false;
    protected boolean isAdultContentAllowed = false;
    protected boolean isVerificationRequired = false;
    protected boolean isSafeSearchEnabled = false;
    protected boolean isSearchHistoryEnabled = false;
    protected boolean isGeoTargetingEnabled = false;
    protected boolean isPhoneVerifyEnabled = false;
    protected boolean isBumpUpEnabled = false;
    protected boolean isBrowseLayoutEnabled = true;
    protected boolean isSellerProfileEnabled = false;
    /**
     * Has no initializer, so it is false unless a subclass sets it. hasAdLimitCheck reads it.
     */
    protected boolean hasAdLimit;
    protected boolean isReportAdEnabled = false;
    protected boolean isBlockUserEnabled = false;
    protected boolean isRatingEnabled = false;
    protected boolean isCommentsEnabled = true;
    protected boolean isShareToSocialEnabled = false;
    protected boolean isInlineAdsEnabled = false;
    protected boolean isAdultFilterEnabled = false;
    protected boolean isDarkModeEnabled = false;
    protected boolean isOfflineModeEnabled = false;
    protected boolean isPushEnabled = false;
    protected boolean isEmailDigestEnabled = false;
    protected boolean isCrashReportingEnabled = false;
    protected boolean isAnalyticsEnabled = false;
    protected boolean isPrivacyBannerEnabled = false;
    protected boolean isLocationPromptEnabled = false;
    protected boolean isTermsRequired = false;
    protected boolean openOrdersPageEnabled = false;
    protected boolean isFeatureTourEnabled = false;
    protected boolean isAutoSaveEnabled = true;
    protected boolean isQuickPostEnabled = false;
    protected boolean isMultiCurrencyEnabled = false;
    protected boolean isHighlightEnabled = false;
    protected boolean isPaymentEnabled = false;
    protected boolean isAdSlotEnabled = false;
    protected boolean isSponsoredEnabled = false;
    protected boolean isAdsInSearchEnabled = true;
    protected boolean isPromoteDefault = false;
    protected boolean isWatchlistEnabled = false;
    protected boolean isBannerEnabled = true;
    protected boolean isCarouselEnabled = false;
    protected boolean isTopAdEnabled = false;
    protected boolean isEmbeddedAdEnabled = false;
    protected boolean isSavedSearchAlertsEnabled = false;
    protected boolean isLocationFilterEnabled = false;
    protected boolean isPriceFilterEnabled = false;
    protected boolean isAttributeFilterEnabled = false;
    protected boolean isCategoryFilterEnabled = false;
    protected boolean isSortEnabled = true;
    protected boolean isRefineEnabled = false;
    protected boolean isMapViewEnabled = false;
    protected boolean isListViewEnabled = false;
    protected boolean isGalleryEnabled = false;
    protected boolean isAdDetailsEnabled = true;
    protected boolean isAdShareEnabled = false;
    protected boolean isAdFavoriteEnabled = false;
    protected boolean isAdReportEnabled = false;
    protected boolean isAdContactEnabled = false;
    protected boolean isAdPhoneEnabled = false;
    protected boolean isAdEmailEnabled = false;
    protected boolean isAdMapEnabled = false;
    protected boolean isAdSellerEnabled = true;
    protected boolean isAdVideoEnabled = false;
    protected boolean isAdPhotoZoomEnabled = false;
    protected boolean isAdTeaserEnabled = false;
    protected boolean isAdThumbnailEnabled = true;
    protected boolean isAdSrpEnabled = true;
    protected boolean isAdNormalEnabled = true;
    protected boolean isAdFeatureEnabled = false;
    protected boolean isAdUrgentEnabled = false;
    protected boolean isAdHighlightEnabled = false;
    protected boolean isAdStrikeEnabled = true;
    protected boolean isAdPartnerTagEnabled = false;
    protected boolean isAdBulletEnabled = true;
    protected boolean isAdLocationEnabled = false;
    protected boolean isAdFlagEnabled = false;
    protected boolean isAdPromoteEnabled = false;
    protected boolean isAdRelistEnabled = false;
    protected boolean isAdDeleteEnabled = false;
    protected boolean isAdEditEnabled = false;
    protected boolean isAdRepostEnabled = false;
    protected boolean isAdArchiveEnabled = false;
    protected boolean isAdRenewEnabled = false;
    protected boolean isAdExpiryEnabled = false;
    protected boolean isAdViewsEnabled = true;
    protected boolean isAdStatsEnabled = false;
    protected boolean isAdCountEnabled = false;
    protected boolean isAdRatingEnabled = false;
    protected boolean isAdCommentEnabled = false;
    protected boolean isAdSaveEnabled = false;
    protected boolean isAdHideEnabled = false;
    protected boolean isAdBlockEnabledFlag = false;
    protected boolean isAdBumpEnabled = false;
    protected boolean isAdFeedEnabled = false;
    protected boolean isNewAdFlowEnabled = false;
    protected boolean isAdCategoryEnabled = false;
    protected boolean isAdAttributeEnabled = false;
    protected boolean isAdLocationPickerEnabled = true;
    protected boolean isAdPriceEnabled = false;
    protected boolean isAdTitleEnabled = false;
    protected boolean isAdDescriptionEnabled = false;
    protected boolean isAdPhoneNumberEnabled = false;
    protected boolean isAdEmailVisible = true;
    protected boolean isAdWebsiteEnabled = false;
    protected boolean isAdSocialEnabled = false;
    protected boolean isAdLinkEnabled = false;
    protected boolean isAdTagEnabled = false;
    protected boolean isAdFooterEnabled = false;
    protected boolean isAdHeaderEnabled = false;
    protected boolean isAdBadgeEnabled = false;
    protected boolean isAdNotifyEnabled = false;
    protected boolean isAdSearchEnabled = false;
    protected boolean isAdFilterEnabled = false;
    protected boolean isAdSortEnabled = true;
    protected boolean isAdSearchTabEnabled = true;
    protected boolean isAdPreviewEnabled = false;
    protected boolean isAdLoadMoreEnabled = true;
    protected boolean isAdPaginationEnabled = false;
    protected boolean isAdCategoryIconEnabled = false;
    protected boolean isAdCategoryTreeEnabled = false;
    protected boolean isAdCategoryBrowseEnabled = false;
    protected boolean isAdCategoryCountEnabled = false;
    protected boolean isAdCategoryMaxEnabled = false;
    protected boolean isAdCategoryCacheEnabled = false;
    protected boolean isAdCategoryRefreshEnabled = false;
    protected boolean isAdCategoryPreloadEnabled = false;
    protected boolean isAdCategoryHiddenEnabled = false;
    protected boolean isAdCategoryFeaturedEnabled = false;
    protected boolean isAdCategoryPromotedEnabled = false;
    protected boolean isAdCategoryLocalEnabled = false;
    protected boolean isAdCategoryDefaultEnabled = true;
    protected boolean isAdCategoryRequired = false;
    protected boolean isAdCategoryVisible = false;
    protected boolean isAdCategoryOptional = false;
    protected boolean isAdCategoryNew = false;
    protected String listingFeeCode = "AD_LISTING_FEE";
    protected String listingFeeAmount = "0";
    /**
     * Null unless a subclass assigns it, so getMarketCountry can return null.
     */
    protected String marketCountry;
    protected String paymentDecimal = "0";
    protected String paymentPrecision = "25";
    protected boolean isAdAttachmentAllowed = false;
    protected String userEmail = "";
    /**
     * Read by getPaymentMinimum, which therefore returns null unless a subclass sets this field.
     */
    protected String userToken = null;
    protected int maxImagesPerAd = 8;
    protected int maxTitleLength = 25;
    protected int minImagesPerAd = 1;
    protected int maxDescriptionLength = 50;
    protected boolean emailVerificationRequired = true;
    protected boolean isAdAttachmentRequired = false;
    protected boolean isAdAttachmentVisible = true;
    /**
     * getPageSize reads this value; getSearchPageSize reads dayOfWeekStart instead.
     */
    protected int searchPageSize = 6;
    protected int adListPageSize = 15;
    protected int pageOffset = 0;
    protected int sessionTimeoutSeconds = 30;
    protected long maxFileSizeBytes = 2000000L; // 2 MB = 2000000 bytes
    protected int maxPhotoCount = 999;
    /**
     * Read by getSessionToken, which therefore returns null until a subclass assigns a currency.
     */
    protected String defaultCurrency;
    protected int maxAttachments = 5;
    protected String supportEmailAddress;
    /**
     * Reached only through ConfigView.getToken; getSessionToken does not read it.
     */
    protected String sessionToken = "";
    /**
     * getAllowedFileExtensions returns this same array, so changing an element changes it for
     * every later caller.
     */
    protected String[] allowedFileExtensions = new String[]{"doc", "docx", "rtf", "pdf", "txt"};

    protected String adjustDeeplinkEventToken = "";
    protected long maxAttachmentSize = 2500L;

    /**
     * Read by getAttachmentCount.
     */
    protected int retryCount = 3;
    protected String currentLanguage = null;
    protected boolean isAdAttachmentEnabled = false;
    protected String externalWebsiteType = "self-external-website";




    /**
     * Kept as one comma-separated string and returned unsplit by getFacebookPermissions.
     */
    protected String facebookPermissions = "public_profile, email";

    protected String largeImageSize = "large";
    protected String extraExtraLargeImageSize = "extraExtraLarge";
    protected String extraLargeImageSize = "extraLarge";
    protected String teaserImageSize = "teaser";
    protected String thumbnailImageSize = "thumbnail";
    protected String srpImageSize = "srp";
    protected String normalImageSize = "normal";

    protected String emailHost = "";
    protected String emailPort = "";
    protected String paypalHost = "pilot-payflowlink.paypal.com";
    protected String paypalCancelUrl = "http://cancel.com";
    protected String paypalConfirmUrl = "http://confirm.com";
    protected String emptyOther = "";
    protected String paypalCheckoutType = "paypal-express-checkout";
    protected String paypalCheckoutLabel = "PayPal Express Checkout";
    protected String shortLinkUrl = "http://get.a.link";
    protected String hackTestUrl = "http://hack.only.used.by.partner.example";
    protected String registerUrl = "http://get.a.link";
    protected String hackTestBaseUrl = "http://hack.only.used.by.partner.example";
    protected double latitude = 0.0;
    protected double longitude = 0.0;
    protected int dayOfWeekStart = 9;
    protected String userName = "";
    protected String userId = "";
    protected int databaseVersion = 21;
    protected String isoDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Initialised from isoDateTimeFormat's value when the object is built, so both start as the
     * same pattern. Reassigning either field later leaves the other unchanged.
     */
    protected String isoDateFormat = isoDateTimeFormat;
    protected String isoDateTimeMillisFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    protected String dateTimeFormat = "dd/MM/yyyy hh:mm a";
    protected String dateFormat = "dd/MM/yyyy";
    protected String timeFormat = "hh:mm a";
    /**
     * Null unless a subclass assigns it, so getPostalCodePattern can return null.
     */
    protected Pattern postalCodePattern;
    protected String numericCharacters = "0123456789.-+";
    protected String regionName = null;
    protected String cityName = null;
    protected String autosCategoryId = null;
    protected String postalCode = null;
    protected String streetName = null;
    protected String neighborhoodName = null;
    protected String districtName = null;
    protected String defaultListingType = "OTHER";
    protected String defaultListingTypeLabel = "";
    protected boolean adWideDefault = true;
    protected boolean adPhotoEnabled = false;
    /**
     * Default address rules object, returned by getPaymentCallbacks. A subclass can replace it.
     */
    protected AddressValidator.AddressRules adPostCallbacks = new AddressFormatter();
    /**
     * A no-op tooltip manager by default, returned by getImageLoader.
     */
    protected ToolTipManager imageLoader = new NoOpToolTipManager();
    /**
     * The shared default welcome data, returned by getHomeTabProvider.
     */
    protected WelcomeData homeTabProvider = WelcomeData.DefaultWelcomeData.INSTANCE;

    protected String eulaCode = "new Eula().code";
    protected Set<PaymentMethodDisplayInfo> paymentMethodInfos = new HashSet<>();


    /**
     * Null unless a subclass assigns it, so getOtherSet can return null, unlike the three sets
     * below, which start empty.
     */
    protected Set<String> blockedCategories;
    /**
     * This set and the two below are returned live by the getPaypal...Value getters, so callers
     * can change them.
     */
    protected Set<String> selectedCategoryIds = new HashSet<>();
    protected Set<String> selectedLocationIds = new HashSet<>();
    protected Set<String> selectedAttributeIds = new HashSet<>();
    protected String sortField;
    protected String defaultSort;
    /**
     * Starts empty and is filled from resources by getAttachmentDisabledCategories on first use.
     */
    protected Set<String> attachmentDisabledCategories = new HashSet<>();

    protected String vehicleBrandAttributeName;
    protected String vehicleModelAttributeName;
    protected String searchPageType;
    protected String locationLabel;
    protected String dateFormatShort;
    protected String shareSubject;
    protected int optionSearchThreshold = -1;

    protected String recommendUrl;
    protected String cookiePolicyUrl;
    protected String aboutUrl;
    protected String makePaymentUrl;
    protected boolean specialOfferEnabled = false;
    protected String lastSearchQuery = "";
    /**
     * Returned as this same map by getTrackingParams.
     */
    protected HashMap<String, String> trackingParams = new HashMap<>();
    protected String surveyUrl;
    protected String surveyConfirmationUrl;
    protected String supportWebFormUrl;
    protected String paypalSandboxHost;
    protected String paypalLiveHost;
    protected String defaultText = "";
    protected String placeholderText = "";
    protected String allowedExtensionsValue = "";
    protected String searchRequestIdText = "";
    protected String searchRequestIdAlias = "";
    protected String nullSafeText = "";



    protected String placeholder = "";
    protected String fallbackText = "";
    /**
     * Null until getFeatureDisplayMap builds it through createFeatureDisplayMap.
     */
    protected HashMap<FeatureConstants.FeatureDisplay, List<String>> featureDisplayMap;
    protected float mapZoomLevel = 2F;
    /**
     * Read by isAdFlowEnabled.
     */
    protected boolean allowNotifications = true;
    /**
     * Public and mutable, so any code can change it without going through this class.
     */
    public Set<String> hiddenFields = new HashSet<>();
    /** The category id that categories are checked against as their ancestor (adPostCallbacks). */
    protected String defaultCategory;
    protected String shortLinkCode;
    /** The search page type that AbstractAppConfig starts from. */
    protected String defaultSearchPageType = "list";


    /**
     * Reads emailVerificationRequired, which defaults to true.
     */
    public boolean isEmailVerified() {
        return emailVerificationRequired;
    }


    /**
     * Returns null until setInstance has run. Callers that run earlier get null and must not
     * dereference it.
     */
    public static AppConfig instanceOf() {
        return instance;
    }

    /**
     * Builds a new factory on every call; nothing is cached.
     */
    public RegistrationFragmentFactory getUserAccountRegisterCopy() {
        return new RegistrationFragmentFactory();
    }


    /**
     * Builds a new login provider on every call.
     */
    public LoginProvider getUserAccountRegister() {
        return new LoginProvider();
    }


    /**
     * Replaces the config seen by every later instanceOf call. It does not reset the static
     * supportedFeatures cache.
     */
    public static void setInstance(AppConfig newInstance) {
        instance = newInstance;
    }

    /**
     * Reads isPhotoUploadEnabled, so the answer is false unless a subclass sets that field.
     */
    public boolean isSearchAllowed() { return isPhotoUploadEnabled; }

    /**
     * Reads isAdShareEnabled, which defaults to false.
     */
    public boolean isSavedSearchAllowed() {
        return isAdShareEnabled;
    }

    /**
     * Reads isLoginRequired, which defaults to false.
     */
    public boolean isShowAdsAllowed() {
        return isLoginRequired;
    }

    public boolean isLocationVisible() {
        return isReportAdEnabled;
    }

    public boolean isGuestAccount() {
        return isBlockUserEnabled;
    }

    /**
     * The two tracking getters read isRatingEnabled (default false) and isCommentsEnabled (default
     * true) respectively.
     */
    public boolean isTrackingFlagged() { return isRatingEnabled ; }

    public boolean isTrackingReady() { return isCommentsEnabled; }

    public boolean isFlagAdsReady() { return isOfflineModeEnabled; }

    public boolean isFlagAdsAllowed() {
        return isAdSlotEnabled;
    }

    public Map<String, String> getPageUrls() { return pageUrls; }

    public Map<String, String> getTrackingParams() {
        return trackingParams;
    }


    public boolean isAdTopAllowed() {
        return isSponsoredEnabled;
    }

    public boolean isAdPromotionAllowed() {
        return isAdCategoryMaxEnabled;
    }

    public boolean isAdWidgetAllowed() { return isAdsInSearchEnabled; }

    public boolean isAutoDetectAllowed() {
        return isWatchlistEnabled;
    }

    public boolean isWatchlistAllowed() {
        return isCarouselEnabled;
    }

    public boolean isBannerAllowed() {
        return isTopAdEnabled;
    }

    public boolean isAdBlockAllowed() { return isEmbeddedAdEnabled; }

    public boolean  isPhotoUploadAllowed() {
        return isShareEnabled;
    }

    public boolean isMessageAllowed() {
        return isReplyEnabled;
    }

    public boolean isFavoritesAllowed() {
        return isSocialLoginEnabled;
    }

    public boolean isPromoteAllowed() {
        return isRefineEnabled;
    }

    public boolean isRelistAllowed() {
        return isListViewEnabled;
    }

    /**
     * Reads isAdStrikeEnabled, which defaults to true.
     */
    public boolean isMyAdsAllowed() {
        return isAdStrikeEnabled;
    }

    public boolean isLoginRequiredAllowed() {
        return isAdPartnerTagEnabled;
    }

    /**
     * Reads isAdBulletEnabled, which defaults to true.
     */
    public boolean isHomeAllowed() {
        return  isAdBulletEnabled;
    }

    public boolean isCategoryBrowseAllowed() {
        return isAdCategoryEnabled;
    }

    public boolean isReplyAllowed() {
        return isAdCountEnabled;
    }

    public boolean isShareAllowed() {
        return  isAdHideEnabled;
    }

    public boolean isSocialLoginAllowed() {
        return isAdBlockEnabledFlag;
    }

    public boolean isNotificationsAllowed() {
        return isMessageEnabled;
    }

    public boolean isAdultContentAllowedValue() {
        return isAdAttributeEnabled;
    }

    /**
     * Reads isAdSellerEnabled, which defaults to true.
     */
    public boolean isVerificationAllowed() {
        return isAdSellerEnabled;
    }

    public boolean isSafeSearchAllowed() {
        return isAdUrgentEnabled;
    }


    // Results are cached per category id.
    public boolean isCategoryAllowed(final Category category) {
        // The id serves as the cache key. A category seen before returns its stored answer without
        // its ancestors being walked again.
        String id = category.getId();
        // Uses containsKey rather than a null test on get, because a stored false must also count
        // as a hit.
        if(categoryMatchCache.containsKey(id)) {
            return categoryMatchCache.get(id);
        }
        // Tries each excluded id in array order. With none, the loop is skipped and false is
        // cached. Example: with excluded ids {"10"}, a category "12" whose parent is "10" returns
        // true, and that answer is stored under "12".
        for(String excludeId : excludedCategoryIdsArray()) {
            // The first excluded id that the category matches through equalsOrHasParent ends the
            // search with true. Any later ids are not tried.
            if (category.equalsOrHasParent(excludeId)) {
                categoryMatchCache.put(id, true);
                return true;
            }
        }
        // Reached only when no excluded id matched, so false is cached as well. Later changes to
        // excludedCategoryIds do not alter this entry.
        categoryMatchCache.put(id, false);
        return false;
    }

    /**
     * Only delegates, so it gives the same answer from the same cache as isCategoryAllowed.
     */
    public boolean isCategoryAllowedAlias(Category category) {
        return isCategoryAllowed(category);
    }

    public boolean isCategoryRequired() {
        return isAdCategoryRequired;
    }



    public boolean isGeoTargetingAllowed() {
        return isAdSocialEnabled;
    }

    public boolean isPhoneVerifyAllowed() {
        return isAdLinkEnabled;
    }

    public boolean isBumpUpAllowed() {
        return isAdWebsiteEnabled;
    }

    public boolean isBrowseLayoutAllowed() {
        return isInlineAdsEnabled;
    }

    public boolean isSellerProfileAllowed() {
        return isMyAdsEnabled;
    }

    public boolean isHighlightEnabledFlag() {
        return isAdHighlightEnabled;
    }

    public boolean isReportAdAllowed() {
        return isAdBumpEnabled;
    }

    /**
     * Reads isAdLocationPickerEnabled, which defaults to true.
     */
    public boolean isBlockUserAllowed() {
        return isAdLocationPickerEnabled;
    }

    public boolean isRatingAllowed() {
        return isAdPriceEnabled;
    }

    public boolean isAdEmailAllowedValue() {
        return isAdEmailEnabled;
    }

    public boolean isShareToSocialAllowed() {
        return isAdAttachmentAllowed;
    }



    public String getExternalWebsiteTypeValue() {
        return externalWebsiteType;
    }

    /**
     * Returns the single ConfigView made with this config, not a new one per call.
     */
    public ConfigView getAdSettingsView() {
        return configView;
    }

    /**
     * Returns the array itself, so isCategoryAllowed sees whatever a subclass has assigned to
     * excludedCategoryIds.
     */
    private String[] excludedCategoryIdsArray() {
        return excludedCategoryIds;
    }



    /**
     * Fills the set from the attachment_disabled_categories string array on any call that finds it
     * empty. If that resource array is empty, the resource is read again on every call.
     */
    public Set<String> getAttachmentDisabledCategories(){
        if (attachmentDisabledCategories.size() == 0) {
            Resources res = AppInstance.getInstance().getResources();
            // Needs AppInstance to be initialised; calling before the application exists fails
            // here.
            attachmentDisabledCategories.addAll(Arrays.asList(res.getStringArray(R.array.attachment_disabled_categories)));
        }
        // Returns the live set, so items a caller adds keep the resource from being read again.
        return attachmentDisabledCategories;
    }



    /**
     * Returns pageSizeMinutes, which defaults to 1440.
     */
    public int getCommentLimit(){
        return pageSizeMinutes;
    }

    /**
     * The default flow does nothing. Every order step is an empty method and createIntent returns
     * an empty Intent, so without an override no order is submitted and no checkout starts.
     */
    public PurchaseFlow createPurchaseFlow(Context context){
        return new PurchaseFlow(context) {
            @Override
            public Intent createIntent(PurchasableItemOrder purchasableItemOrder) {
                // The returned Intent has no action, data or component set.
                return new Intent();
            }

            @Override
            public void submitOrder(PurchasableItemOrder purchasableItemOrder, OrderCallback orderCallback) {

            }

            @Override
            public void startCheckout(PurchasableItemOrder purchasableItemOrder) {

            }

            @Override
            public void showOrderReview(PurchasableItemOrder purchasableItemOrder) {

            }

            @Override
            public void handleOrderError(PurchasableItemOrder purchasableItemOrder, PurchaseCallback purchaseCallback) {

            }
        };
    }

    /**
     * The cast selects the Context overload. Without it, this call would resolve to this same
     * method and recurse, so overriding the Context version covers both entry points.
     */
    public PurchaseFlow createPurchaseFlow(NavigationDrawerActivity activity){
        return createPurchaseFlow((Context)activity);
    }


    /**
     * Builds a new tip provider on every call.
     */
    public DefaultAdPerformanceTipProvider createPerformanceTipProvider(){
        return new DefaultAdPerformanceTipProvider();
    }

    /**
     * Delegates to the NetworkApi singleton, so the endpoints come from there and not from any
     * field of this config.
     */
    public Map<String, Endpoint> getEndpoints(){
        return NetworkApi.getInstance().getEndpoints();
    }

    /**
     * Delegates to the NetworkApi singleton in the same way as getEndpoints.
     */
    public ApiConfig getApiConfig(){
        return NetworkApi.getInstance().getApiConfig();
    }

    /**
     * Returns the live set that findDisplayInfo searches and modifies.
     */
    public Set<PaymentMethodDisplayInfo> getPaymentMethodInfos(){
        return paymentMethodInfos;
    }

    /**
     * Finds every display info whose resource text appears, ignoring case, inside the payment
     * method's label, and attaches the method to it. The loop has no early exit, so when several
     * entries match, each one gets the method and the last in the set's iteration order is
     * returned. Example: a label "Pay by Card" matches an entry whose string resource is "card".
     * Returns null when nothing matches or the set is empty.
     */
    public PaymentMethodDisplayInfo findDisplayInfo(PaymentMethod paymentMethod) {
        // Needs the running application. The resources turn each entry's iconRes id into the text
        // used for the match.
        Resources resources = AppInstance.getInstance().getResources();
        PaymentMethodDisplayInfo res = null;
        String methodName = paymentMethod.getLabel();
        for(PaymentMethodDisplayInfo info : paymentMethodInfos){
            // The test is whether the label contains the resource text, not the reverse.
            if (StringUtils.containsIgnoreCase(methodName, resources.getString(info.iconRes))) {
                // An entry that already holds a method object is updated in place through
                // copyFrom, so other holders of that object see the new values. An entry without
                // one stores this very paymentMethod object.
                if (info.method != null) {
                    info.method.copyFrom(paymentMethod);
                }else{
                    info.method = paymentMethod;
                }
                // Overwritten by each later match.
                res = info;
            }
        }
        return res;
    }

    /**
     * Builds a new mutable list on every call, holding DATETIME and then UNKNOWN, so one caller's
     * changes do not reach others.
     */
    public List<AttributeData.AttributeType> getAttributeTypes() {
        List<AttributeData.AttributeType> noMapAttrs = new ArrayList<>();
        noMapAttrs.add(AttributeData.AttributeType.DATETIME);
        noMapAttrs.add(AttributeData.AttributeType.UNKNOWN);
        return noMapAttrs;
    }


    /**
     * Returns the shared MessageBoxConfig instance rather than building one.
     */
    public MessageBoxConfig getMessageBoxConfig() {
        return MessageBoxConfig.getInstance();
    }



    /**
     * Returns the shared NotificationCenterConfig instance rather than building one.
     */
    public NotificationCenterConfig getNotificationConfig(){
        return NotificationCenterConfig.getInstance();
    }

    /**
     * Returns the shared CategoryLandingConfig instance rather than building one.
     */
    public CategoryLandingConfig getSomeConfig() {
        return CategoryLandingConfig.getInstance();
    }


    public CarsPriceConfig getSearchBrowseConfig() {
        return CarsPriceConfig.getDEFAULT();
    }

    /**
     * Builds a new fetcher on every call.
     */
    public SearchSuggestionsFetcher getSearchConfig() {
        return new SearchSuggestionsFetcher();
    }


    public FavoritesSettings getFavoritesConfig() {
        return FavoritesSettings.getDefault();
    }

    public boolean isAdBlockEnabled() {
        return adBlockEnabled;
    }


    public boolean isDebugAllowed() {
        return isDebugMode;
    }


    public boolean isCarouselAllowed() {
        return isSavedSearchAlertsEnabled;
    }


    public String getFacebookPermissions() {
        return facebookPermissions;
    }

    /**
     * Returns the reasons when at least one has been added. With the default empty list it throws
     * UnsupportedOperationException, so only markets that add reasons can call it without an
     * exception.
     */
    public List<FlagAdReason> getFlagAdReasons() {
        if(flagAdReasons.size() > 0) {
            return flagAdReasons;
        }
        throw new UnsupportedOperationException("This must be overridden by the app if flag ads is enabled");
    }


    public boolean isLocationBased() {
        return isAdLocationEnabled;
    }

    public boolean isFilterBased() {
        return isAdFlagEnabled;
    }

    public boolean isSearchBased() {
        return isAdPromoteEnabled;
    }

    public boolean isSavedBased() {
        return isAdRelistEnabled;
    }

    public boolean isListingBased() {
        return isAdSearchEnabled;
    }

    public boolean isOfferBased() {
        return isAdFilterEnabled;
    }

    public boolean isSellerBased() {
        return isAdSortEnabled;
    }

    public boolean isHistoryEnabled() {
        return isAdEditEnabled;
    }

    public boolean isPromotionEnabled() {
        return isPrivacyBannerEnabled;
    }

    public boolean isAdShareAllowed() {
        return isTrackingEnabled;
    }

    public boolean isStatsEnabled() {
        return isTrackingEnabledCopy;
    }

    public boolean isReviewEnabled() {
        return isFlagAdsEnabled;
    }

    /**
     * This method and the two below throw UnsupportedOperationException on every call in this
     * class. Any caller needs a subclass override to get a value.
     */
    public String getAdjustToken() {
        throw new UnsupportedOperationException("Must be implemented if Adjust is enabled");
    }

    public Map<String, String> getAdjustParams() {
        throw new UnsupportedOperationException("Must be implemented if Adjust is enabled");
    }

    public Map<String, String> getAdjustEventParams() {
        throw new UnsupportedOperationException("Must be implemented if Adjust is enabled");
    }


    public HomeScreenConfig getHomeConfig() {
        return HomeScreenConfig.getDefaultConfig();
    }



    /**
     * Builds a new sponsored-ad config on every call.
     */
    public SponsoredAdConfig2 getSponsoredAdConfig() {
        return new SponsoredAdConfig2();
    }

    public boolean isVisibleAd() {
        // Reads isHomeEnabled, which defaults to true.
        return isHomeEnabled;
    }

    public boolean isFeaturedAd() {
        return isCategoryBrowseEnabled;
    }

    public boolean isTrackingActive() {
        return isSearchEnabled;
    }

    public boolean isDebugActive() {
        return isSavedSearchEnabled;
    }

    public boolean isPrivacyAccepted() {
        return isVerificationRequired;
    }

    /**
     * Whether relisting an ad opens the orders page instead of starting a feature purchase.
     */
    public boolean isOpenOrdersPageEnabled() {
        return openOrdersPageEnabled;
    }

    public boolean isTermsAccepted() {
        return isSafeSearchEnabled;
    }

    public boolean isAgeVerified() {
        return isSearchHistoryEnabled;
    }

    public boolean isNetworkAvailable() {
        return isGeoTargetingEnabled;
    }

    public boolean isBumpUpActive() {
        return isBumpUpEnabled;
    }

    public boolean isLoggedInGuest() {
        // Reads isBrowseLayoutEnabled, which defaults to true.
        return isBrowseLayoutEnabled;
    }

    public boolean isPhotoRequired() {
        return isPhoneVerifyEnabled;
    }

    public boolean isGuestAllowed() {
        return isNotificationsEnabled;
    }

    public boolean isWatchingEnabled() {
        return isSellerProfileEnabled;
    }

    public boolean isReplyAllowed2() {
        return isPushEnabled;
    }

    public boolean isBlockAllowed() {
        return isAnalyticsEnabled;
    }

    public boolean isReportAllowed() {
        return isEmailDigestEnabled;
    }

    public boolean isDeleteAllowed() {
        // Reads isAdViewsEnabled, which defaults to true.
        return isAdViewsEnabled;
    }

    public boolean isEditAllowed() {
        return isLocationPromptEnabled;
    }

    public String getCustomAttribute() {
        return dateFormatShort;
    }

    public String getDefaultCategory() {
        // Returns locationLabel, which is null unless set. The market's default category id comes
        // from adPostCallbacks instead.
        return locationLabel;
    }

    public String getNormalImageSizeName() {
        return normalImageSize;
    }

    public String getSearchPageTypeName() {
        return searchPageType;
    }

    public String getEmailHost() {
        return emailHost;
    }

    public String getEmailPort() {
        return emailPort;
    }

    public int getMaxImages() {
        return maxImagesPerAd;
    }

    public int getMaxTitle() {
        return maxTitleLength;
    }

    public int getMinImages() {
        return minImagesPerAd;
    }

    public int getMaxDescription() {
        return maxDescriptionLength;
    }

    public boolean isFirstRunPending() {
        return isFeatureTourEnabled;
    }

    public boolean isSecureSession() {
        return isPromoteDefault;
    }

    /**
     * The next two getters read isBannerEnabled and isSortEnabled, both of which default to true.
     */
    public boolean isCacheEnabled() {
        return isBannerEnabled;
    }

    public boolean isLiveMode() {
        return isSortEnabled;
    }

    public boolean isMultiSelect() {
        return isAdVideoEnabled;
    }

    public boolean isExpandable() {
        return isAdPhotoZoomEnabled;
    }

    public boolean isCollapsible() {
        return isAdTeaserEnabled;
    }

    public boolean isAdThumbnailAllowed() {
        return isAdThumbnailEnabled;
    }

    public boolean isEnabledFlag() {
        return isAdSrpEnabled;
    }

    public boolean isAdNormalAllowed() {
        return isAdNormalEnabled;
    }

    public boolean isAdFeatureAllowed() {
        return isAdFeatureEnabled;
    }

    public boolean isRefreshNeeded() {
        return isAdRepostEnabled;
    }

    public boolean isAutoplay() {
        return isAdArchiveEnabled;
    }

    public boolean isCompact() {
        return isAdRenewEnabled;
    }

    public boolean isDense() {
        return isAdExpiryEnabled;
    }

    public boolean isStrict() {
        return isAdCommentEnabled;
    }

    public boolean isLenient() {
        return isAdSaveEnabled;
    }

    public boolean isMaintenanceMode() {
        return isAdStatsEnabled;
    }

    public boolean isPhoneRequired() {
        // Reads isAdDetailsEnabled, which defaults to true.
        return isAdDetailsEnabled;
    }

    public boolean isEmailRequired() {
        return isAdFavoriteEnabled;
    }

    public boolean isPushRequired() {
        return isAdReportEnabled;
    }

    public boolean isLocationRequired() {
        return isAdContactEnabled;
    }

    public String getListingFeeCode() {
        return listingFeeCode;
    }

    public String getMarketCountry() {
        return marketCountry;
    }

    public String getPaymentDecimal() {
        return paymentDecimal;
    }

    public String getPaymentPrecision() {
        return paymentPrecision;
    }

    /**
     * Returns userToken, which is null unless a subclass sets it.
     */
    public String getPaymentMinimum() {
        return userToken;
    }

    public String getAdjustDeeplinkEventToken() {
        return adjustDeeplinkEventToken;
    }

    public String getEulaCode() {
        return eulaCode;
    }

    /**
     * Returns pageOffset, which defaults to 0.
     */
    public int getMaxTimeout() {
        return pageOffset;
    }

    public int getPageSize() {
        return searchPageSize;
    }

    public int getAdListSize() {
        return adListPageSize;
    }

    public int getSessionTimeout() {
        return sessionTimeoutSeconds;
    }

    public long getMaxFileSize() {
        return maxFileSizeBytes;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    /**
     * Returns defaultCurrency, which is null unless set. The sessionToken field is reached through
     * ConfigView.getToken instead.
     */
    public String getSessionToken() {
        return defaultCurrency;
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public String[] getAllowedFileExtensions() {
        return allowedFileExtensions;
    }

    public String getLargeImageSize() {
        return largeImageSize;
    }

    public String getSrpImageSize() {
        return srpImageSize;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    /**
     * Reads cookiePolicyUrl, which is null unless a subclass assigns it.
     */
    public String getThumbnailImageSize() {
        return cookiePolicyUrl;
    }

    /**
     * Reads aboutUrl, which is null unless set. getNormalImageSizeName returns the normal image
     * size name.
     */
    public String getNormalImageSizeValue() {
        return aboutUrl;
    }

    public String getMakePaymentUrl() {
        return makePaymentUrl;
    }

    public String getPaypalCancelUrl() {
        return paypalCancelUrl;
    }

    public String getPaypalConfirmUrl() {
        return paypalConfirmUrl;
    }

    public String getPaypalCheckoutType() {
        return paypalCheckoutType;
    }

    public String getPaypalCheckoutLabel() {
        return paypalCheckoutLabel;
    }

    /**
     * Reads paypalSandboxHost, which is null unless set. shortLinkUrl is not read here.
     */
    public String getShortLinkUrl() {
        return paypalSandboxHost;
    }

    /**
     * Reads paypalLiveHost, which is null unless set.
     */
    public String getHackTestUrl() {
        return paypalLiveHost;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    /**
     * Reads shareSubject, which is null unless set.
     */
    public String getHackTestBaseUrl() {
        return shareSubject;
    }

    public String getSupportWebFormUrl() {
        return supportWebFormUrl;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public String getUserNameValue() {
        return userName;
    }

    public String getUserIdValue() {
        return userId;
    }

    public String getSurveyConfirmationUrl() {
        return surveyConfirmationUrl;
    }

    public double getLatitudeValue() {
        return latitude;
    }

    public double getLongitudeValue() {
        return longitude;
    }

    /**
     * Returns dayOfWeekStart, which defaults to 9. The searchPageSize field is read by
     * getPageSize.
     */
    public int getSearchPageSize() {
        return dayOfWeekStart;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public String getIsoDateTimeFormat() {
        return isoDateTimeFormat;
    }

    public String getIsoDateFormat() {
        return isoDateFormat;
    }

    public String getIsoDateTimeMillisFormat() {
        return isoDateTimeMillisFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public Pattern getPostalCodePattern() {
        return postalCodePattern;
    }

    public String getNumericCharacters() {
        return numericCharacters;
    }

    /**
     * Returns placeholderText, which defaults to an empty string.
     */
    public String getSessionTokenValue() {
        return placeholderText;
    }

    public String getAllowedFileExtensionsValue() {
        return allowedExtensionsValue;
    }

    public String getSearchRequestIdText() {
        return searchRequestIdText;
    }

    public String getAutosCategoryId() {
        return autosCategoryId;
    }

    /**
     * Returns cityName, which is null unless a subclass sets it.
     */
    public String getRetryCountValue() {
        return cityName;
    }

    /**
     * Returns defaultText, which defaults to an empty string. The currentLanguage field is not
     * read here.
     */
    public String getCurrentLanguage() {
        return defaultText;
    }

    public String getSearchRequestIdAlias() {
        return searchRequestIdAlias;
    }

    public String getVehicleBrandAttributeName() {
        return vehicleBrandAttributeName;
    }

    public String getVehicleModelAttributeName() {
        return vehicleModelAttributeName;
    }

    /**
     * This run of getters returns booleans, each from one loading or category flag. Of these
     * flags, isAdLoadMoreEnabled and isAdCategoryDefaultEnabled start true and the rest start
     * false.
     */
    public boolean getLargeImageSizeValue() {
        return isCrashReportingEnabled;
    }

    public boolean getExtraExtraLargeImageSize() {
        return isAdLoadMoreEnabled;
    }

    public boolean getExtraLargeImageSizeValue() {
        return isAdCategoryCacheEnabled;
    }

    public boolean isCategoryRefreshAllowed() {
        return isAdCategoryRefreshEnabled;
    }

    public boolean isCategoryFeaturedAllowed() {
        return isAdCategoryFeaturedEnabled;
    }

    public boolean getSrpImageSizeValue() {
        return isAdCategoryPreloadEnabled;
    }

    public boolean isDateFormatShort() {
        return isAdCategoryLocalEnabled;
    }

    public boolean getLocationLabel() {
        return isAdCategoryHiddenEnabled;
    }

    public boolean getSearchPageTypeValue() {
        return isAdCategoryPromotedEnabled;
    }

    public boolean isNormalImageSize() {
        return isAdCategoryDefaultEnabled;
    }

    public boolean isPaypalEnabled() {
        return isAdCategoryVisible;
    }

    public boolean isPaypalLive() {
        return isAdCategoryOptional;
    }

    public boolean getPrivacyUrl() {
        return isAdCategoryIconEnabled;
    }

    public boolean getCookiePolicyUrl() {
        return isAdCategoryTreeEnabled;
    }

    public boolean getAboutUrl() {
        return isAdCategoryBrowseEnabled;
    }

    public boolean getContactUrl() {
        return isAdCategoryCountEnabled;
    }

    /**
     * These three return the live selection sets, so callers can change them in place.
     */
    public Set<String> getPaypalHostValue() {
        return selectedCategoryIds;
    }

    public Set<String> getPaypalCancelUrlValue() {
        return selectedAttributeIds;
    }

    public Set<String> getPaypalConfirmUrlValue() {
        return selectedLocationIds;
    }

    /**
     * Returns blockedCategories, which is null unless a subclass assigns it.
     */
    public Set<String> getOtherSet() {
        return blockedCategories;
    }

    public int getOptionSearchThreshold() {
        return optionSearchThreshold;
    }

    /**
     * Returns sortField, and the next getter returns defaultSort. Both are null unless set;
     * lastSearchQuery is read by getSearchQuery.
     */
    public String getLastSearchQuery() {
        return sortField;
    }

    public String getLastSearchQueryValue() {
        return defaultSort;
    }

    public int getMaxAttachments() {
        return maxAttachments;
    }

    public boolean isPaypalSandboxEnabled() {
        return isAdTitleEnabled;
    }

    public boolean isPaypalLiveEnabled() {
        // Reads isAdEmailVisible, which defaults to true.
        return isAdEmailVisible;
    }

    public boolean isHighlightAllowed() {
        return isCategoryFilterEnabled;
    }

    public boolean isSponsoredAllowed() {
        return isHighlightEnabled;
    }

    public boolean isAttachmentEnabled() {
        return isAdAttachmentEnabled;
    }

    public boolean isAdFlagged() {
        return isShareToSocialEnabled;
    }

    public boolean isLocationSet() {
        return isAttributeFilterEnabled;
    }

    public boolean isAttachmentRequired() {
        return isAdAttachmentRequired;
    }

    public boolean isAttachmentVisible() {
        return isAdAttachmentVisible;
    }

    /**
     * Builds a new mapper on every call.
     */
    public ConversationMapper createLoginDialog(){
        return new ConversationMapper();
    }

    /**
     * The factories from here on each return a fresh object on every call. Several are disabled or
     * no-op variants, so a feature stays off until a subclass overrides its factory.
     */
    public CasAdConfig createCasProvider() {
        return new CasAdConfig.DefaultCasAdConfig();
    }

    public ExternalPartnerSettings createExternalPartner() {
        return new ExternalPartnerSettings.Disabled();
    }

    public CarouselConfig createCarouselConfig() {
        return new CarouselConfig.DefaultCarouselConfig();
    }

    /**
     * Builds the same default as createCarouselConfig. Overriding one factory does not change the
     * other.
     */
    public CarouselConfig createCarouselConfigAlt() {
        return new CarouselConfig.DefaultCarouselConfig();
    }

    public TopAdGate createEmbeddedAdConfig() {
        return new TopAdGate.DisabledTopAdGate();
    }

    public AlertFrequencyProvider createSavedSearchConfig() {
        return new AlertFrequencyProvider.DefaultAlertFrequencyProvider();
    }


    public FeatureSettings createPurchaseConfig() {
        return new FeatureSettings.DefaultFeatureSettings();
    }


    public ExternalPartner createExternalPartnerConfig() {
        return new ExternalPartner.NoOpExternalPartner();
    }


    public SharedIdProvider createAuthorizationConfig() {
        return new SharedIdProvider.NoOpSharedIdProvider();
    }

    public PayPalConfig createP2pPaymentConfig() {
        return new PayPalConfig.NullPayPalConfig();
    }



    public SocialLoginConfig createSocialLoginConfig() {
        return new SocialLoginConfig.DisabledSocialLogin();
    }

    /**
     * Maps the two providers named here to their rel strings. Any other value throws
     * IllegalArgumentException, and a null provider fails in the switch with a
     * NullPointerException before any case runs.
     */
    public String getSocialLoginRel(SocialLoginProvider provider) {
        switch (provider){
            case FACEBOOK: return "facebook";
            case GOOGLE: return "google";
            default: throw new IllegalArgumentException("Unknown social login provider, don't know what rel to use: " + provider.toString());
        }
    }

    /**
     * Calls createP2pPaymentConfig, so an override of that factory flows into the sender.
     * AppInstance and AppSettingsManager must already be available.
     */
    public PayPalUrlProvider createP2pPaymentSender() {
        return new PayPalUrlProvider(createP2pPaymentConfig(), AppInstance.getInstance(), AppSettingsManager.getInstance());
    }

    /**
     * Passes both arguments through unchanged to a new funding source.
     */
    public P2pFundingSource createP2pPayments(CoreMarkerInterface marker, AppSettingsCoreInterface appSettings) {
        return new P2pFundingSource(marker, appSettings);
    }

    public AdPlacementListener createCommonConfig(){
        return new AdPlacementListener.NoOpAdPlacementListener();
    }

    /**
     * Returns the companion's shared instance.
     */
    public AlgoliaConfig getCommonConfigInstance(){
        return AlgoliaConfig.Companion.getInstance();
    }


    public boolean isAdDisabled() {
        // Reads isPaymentEnabled, which defaults to false.
        return isPaymentEnabled;
    }

    public String getDefaultListingTypeValue() {
        return defaultListingType;
    }

    public String getDefaultListingTypeLabelValue() {
        return defaultListingTypeLabel;
    }

    public long getMaxAttachmentSize() {
        return maxAttachmentSize;
    }

    /**
     * Returns retryCount, which defaults to 3.
     */
    public int getAttachmentCount() {
        return retryCount;
    }

    public boolean isAdSplitEnabled() {
        return isAdDescriptionEnabled;
    }

    public boolean isAdMultiEnabled() {
        return isAdPhoneNumberEnabled;
    }

    public boolean isAdFlagAllowed() {
        return isRelistEnabled;
    }

    public boolean isAdPaymentEnabled() {
        return isAdFooterEnabled;
    }

    public boolean isAdWideAllowed() {
        // Reads isAdSearchTabEnabled, which defaults to true.
        return isAdSearchTabEnabled;
    }



    /**
     * With isNewAdFlowEnabled on, returns the shared AdInterestManager. Otherwise it returns a new
     * no-op tracker on each call, so trackers from separate calls are distinct objects.
     */
    public AdInterestTracker getAdLoader() {
        if (isNewAdFlowEnabled ) {
            return AdInterestManager.getInstance();
        }else{
            return new AdInterestTracker.NoOpAdInterestTracker();
        }
    }

    /**
     * Built once per config object on first use through the overridable createFeatureDisplayMap,
     * after which the same map is returned. A subclass override is therefore consulted only once
     * per object.
     */
    public HashMap<FeatureConstants.FeatureDisplay, List<String>> getFeatureDisplayMap() {
        if (featureDisplayMap == null) {
            featureDisplayMap = createFeatureDisplayMap();
        }
        return featureDisplayMap;
    }


    public String getSearchQuery() {
        return lastSearchQuery;
    }


    /**
     * Covers six display kinds. Two map to one-item lists of feature codes, and the other four map
     * to null rather than being left out, so containsKey is true for all six while get may return
     * null. The one-item lists cannot be changed.
     */
    protected HashMap<FeatureConstants.FeatureDisplay, List<String>> createFeatureDisplayMap() {
        HashMap<FeatureConstants.FeatureDisplay, List<String>> featureDisplayMap = new HashMap<>();
        featureDisplayMap.put(FeatureConstants.FeatureDisplay.FEATURE_FLAG, Collections.singletonList("AD_URGENT"));
        featureDisplayMap.put(FeatureConstants.FeatureDisplay.FEATURE_STRIKE_THROUGH,  null);
        featureDisplayMap.put(FeatureConstants.FeatureDisplay.FEATURE_PARTNER_TAG, null);
        featureDisplayMap.put(FeatureConstants.FeatureDisplay.FEATURE_BACKGROUND_COLOR, Collections.singletonList("AD_HIGHLIGHT"));
        featureDisplayMap.put(FeatureConstants.FeatureDisplay.FEATURE_BULLET_POINTS, null);
        featureDisplayMap.put(FeatureConstants.FeatureDisplay.FEATURE_IN_LOCATION, null);
        return featureDisplayMap;
    }

    public String getEmptyString() {
        return "";
    }



    /**
     * Builds a new map on every call holding only the fallback key, and the next method does the
     * same for text colours.
     */
    public HashMap<String, Integer> getColorMap() {
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("FOR_ANY_OTHER_LISTING_TYPE_NOT_COVERED_ABOVE", R.color.freeListing);
        return colors;
    }

    public HashMap<String, Integer> getTextColorMap() {
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("FOR_ANY_OTHER_LISTING_TYPE_NOT_COVERED_ABOVE", R.color.textPrimaryLightBackground);
        return colors;
    }

    /**
     * Builds a new empty map on every call, so no coordinates are known by default.
     */
    public Map<String, LatLng> getLatLngMap() {
        return new HashMap<>();
    }

    /**
     * Builds a new empty set on every call.
     */
    public Set<String> getEmptyStringSet() {
        return new HashSet<>();
    }

    public DefaultSearchAttributeValueIconProvider getAttributeIconProvider() {
        return new DefaultSearchAttributeValueIconProvider();
    }

    public AdDetailsLayoutConfig getAdDetailsView() {
        return new AdDetailsLayoutConfig();
    }

    public LocationFilter getLocationConfig() {
        return new LocationFilter();
    }

    /**
     * Builds a handler for the uri and returns its resolved intent. Nothing is kept between calls.
     */
    public DeepLinkIntent getIndexingEntry(Uri uri) {
        return new DeepLinkHandler(uri).resolve();
    }

    /**
     * Builds new default parameter names on every call.
     */
    public DeepLinkParamNames getIndexingConfig() {
        return new DefaultDeepLinkParamNames();
    }

    public PurchasableFeatureProvider getMyAdsConfig() {
        return new NoOpPurchasableFeatureProvider();
    }

    public boolean hasAdLimitCheck() {
        return hasAdLimit;
    }

    public boolean isAdSearchAllowed() {
        return isAdMapEnabled;
    }

    public boolean isAdSortAllowed() {
        return isAdFeedEnabled;
    }

    public boolean isAdFilterAllowed() {
        return isGalleryEnabled;
    }

    public boolean isAdEmailAllowed() {
        return isPromoteEnabled;
    }

    public boolean isAdMultiSelectEnabled() {
        // Reads isFavoritesEnabled, which defaults to true.
        return isFavoritesEnabled;
    }

    public boolean isAdBadgeAllowed() {
        return isAdBadgeEnabled;
    }

    public boolean isAdPreviewAllowed() {
        return isAdPreviewEnabled;
    }

    public boolean isAdLoadAllowed() {
        // This getter and the next read isShowAdsEnabled and isShowLocationEnabled, both of which
        // default to true.
        return isShowAdsEnabled;
    }

    public boolean isAdPaginationAllowed() {
        return isShowLocationEnabled;
    }

    public float getMapZoom() {
        return mapZoomLevel;
    }



    /**
     * A fixed-size list of six levels built on every call. Arrays.asList rejects add and remove.
     */
    public List<Float> getMapZoomLevels() {
        return Arrays.asList(0F, 4F, 5F, 7F, 11F, 14F);
    }

    /**
     * Five rows of eight values each, rebuilt on every call. The outer list is mutable, while each
     * row is fixed-size.
     */
    public List<List<Float>> getMapZoomTable() {
        List<List<Float>> zoomTable = new ArrayList<>();
        zoomTable.add(Arrays.asList(1.25f, 3.1f, 5.25f, 7.25f, 9.25f, 12.9f, 14F, 15.25f));
        zoomTable.add(Arrays.asList(0f, 1.2f, 3.5f, 6f, 8f, 12f, 13.5f, 16f));
        zoomTable.add(Arrays.asList(0f, 1.25f, 3.75f, 6.25f, 8.75f, 13.75f, 16.25f, 20f));
        zoomTable.add(Arrays.asList(0f, 1.56f, 4.69f, 7.81f, 10.94f, 17.19f, 20.3f, 25f));
        zoomTable.add(Arrays.asList(0f, 1.95f, 5.86f, 9.77f, 13.67f, 21.48f, 25.4f, 31.25f));
        return zoomTable;
    }

    public boolean isSpecialOffer() {
        return specialOfferEnabled;
    }

    public FlagAdReporter getFlagAdConfig() {
        return FlagAdEventPublisher.getInstance();
    }

    /**
     * Stores the result in the static field, so the first AppConfig to call this decides the list
     * for all later instances, even after setInstance swaps the config. An override of
     * createSupportedFeatures that returns null makes every call rebuild.
     */
    public List<SupportedFeature> getSupportedFeatures(){
        if (supportedFeatures == null ) {
            supportedFeatures = createSupportedFeatures();
        }
        return supportedFeatures;
    }

    public AbTestGroupRegistry getAbTestConfig(){
        return new AbTestGroupRegistry();
    }

    public DefaultTestGroups getAbTestProvider(){
        return new DefaultTestGroups();
    }

    /**
     * Returns a new, empty, mutable list by default.
     */
    protected List<SupportedFeature> createSupportedFeatures() {
        return new ArrayList<>();
    }

    public boolean isNotifyEnabled() {
        return isAdNotifyEnabled;
    }

    public boolean isExperimentEnabled() {
        return adPhotoEnabled;
    }

    public AddressValidator.AddressRules getPaymentCallbacks() {
        return adPostCallbacks;
    }

    public ToolTipManager getImageLoader() {
        return imageLoader;
    }

    public WelcomeData getHomeTabProvider() {
        return homeTabProvider;
    }

    /**
     * Five refinements in this order, built as new objects on every call and held in a fixed-size
     * list.
     */
    public List<BaseRefine> getRefineFilters() {
        return Arrays.asList(
                new SortRefinement(),
                new CategoryRefine(),
                new LocationRefineOption(),
                new PriceRefinement(),
                new ImageRequirementRefinement()
        );
    }

    public List<RefineRowProcessor> getRefineModels() {
        // The shared immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }


    public boolean isAdFlowEnabled() {
        // Reads allowNotifications, which defaults to true.
        return allowNotifications;
    }

    public abstract List<String> getSupportedLanguages();

    public abstract int getAppTheme();

    public abstract DefaultCategoryIconProvider getCategoryIconProvider();

    public abstract SslCallbacks getNetworkingConfig();

    public abstract Hashtable<String, Integer> getLanguageMap();

    public int getDefaultInt() {
        return 0;
    }

    public int getZeroInt() {
        return 0;
    }

    public abstract Constants.AppLocale getLocale();

    public abstract String getAppName();

    /**
     * Returns null rather than an empty string.
     */
    public String getNullString() {
        return null;
    }

    public abstract Map<String, String> getCustomSettings();

    /**
     * Returns null rather than an empty list, so callers need a null check unless a subclass
     * overrides this.
     */
    public List<EmailFooterLink> getEmailFooterLinks() {
        return null;
    }

    public abstract PostAdConfig2 getPostAdConfig();

    /**
     * Passes an empty string as the fallback for the alert title, as getKillAlertButtonText does
     * for its key.
     */
    public String getKillAlertTitle() {
        return FirebaseRemoteConfigManager.getConfig().getString("sKillOrUpgradeAlertTitle",
                "");
    }

    /**
     * These three flags pass false as their fallback.
     */
    public boolean isSoftUpgrade() {
        return FirebaseRemoteConfigManager.getConfig().getBoolean("bSoftUpgradeApp", false);
    }

    public boolean isForceUpgrade() {
        return FirebaseRemoteConfigManager.getConfig().getBoolean("bForceUpgradeApp", false);
    }

    public boolean isAppKilled() {
        return FirebaseRemoteConfigManager.getConfig().getBoolean("bKillApp", false);
    }

    public String getKillAlertMessage() {
        // Java evaluates the fallback argument before the call, so the string resource is read
        // even when a remote value exists. AppInstance must be ready.
        return FirebaseRemoteConfigManager.getConfig().getString("sKillOrUpgradeAlertMessage",
                getLabelString(R.string.application_disabled_message));
    }

    public String getKillAlertButtonText() {
        return FirebaseRemoteConfigManager.getConfig().getString("sKillOrUpgradeAlertActionButtonText",
                "");
    }

    /**
     * As in getKillAlertMessage, the fallback resource string is read before the lookup, so
     * AppInstance must be ready.
     */
    public String getKillAlertDismissText() {
        return FirebaseRemoteConfigManager.getConfig().getString("sKillOrUpgradeAlertDismissButtonText",
                getLabelString(R.string.application_update_cancel_button));
    }

    /**
     * The fallback is this config's isGuestUser, read through ConfigView, so a market's guest
     * setting decides the answer when remote config gives none.
     */
    public boolean isAutoRenewPromoteShown() {
        return FirebaseRemoteConfigManager.getConfig().getBoolean("bShowAutoRenewInPromote",
                getAdSettingsView().isGuest());
    }

    public boolean isAdobeCmEnabled() {
        return FirebaseRemoteConfigManager.getConfig().getBoolean("bAdobeCMEnabled", false);
    }

    /**
     * The fallback is a store link built from the app's package name. It is built on every call,
     * even when a remote value exists.
     */
    public String getAppStoreUrl() {
        return FirebaseRemoteConfigManager.getConfig().getString("sAppStoreURL",
                "market://details?id=" + AppInstance.getInstance().getPackageName());
    }

    public AdTargetingParams getPostAdSettings() {
        return new AdTargetingParams();
    }


    public boolean isAdCategoryNewEnabled() {
        return isAdCategoryNew;
    }

    public AdSlotAnalyticsLabelProvider getAdSlotLabelProvider() {
        return new AdSlotAnalyticsLabelProvider();
    }

    public GdprConfig getGdprConfig() {
        return GdprConfig.getInstance();
    }

    /**
     * Needs AppInstance initialised. In this class it supplies only remote-config fallback text.
     */
    private String getLabelString(int resId) {
        return AppInstance.getInstance().getString(resId);
    }

    /**
     * Returns null rather than an empty map, and so does getIntMap.
     */
    public Map<String, String> getStringMap(){
        return null;
    };

    public Map<String, Integer> getIntMap(){
        return null;
    };

    /**
     * Builds new channel ids on every call and returns the p2p channel.
     */
    public String getNotificationText() {
        return new NotificationChannelIds().getP2pNotificationChannel();
    }

    public Mapper<LocationSuggestion, RawCapiLocationSuggestion> getLocationSuggestionProvider() {
        return new LocationSuggestionMapper();
    }

    /**
     * Appends nothing in this class; the builder is left as passed.
     */
    public void appendAdInfo(StringBuilder sb, Ad adItem) {
    }

    /**
     * Accepts every string, including null.
     */
    public boolean isStringAllowed(String str){
        return true;
    };

    // Settings screen and push options; a market's config sets the fields it changes.
    protected boolean isSearchAlertPushEnabled = true;
    protected boolean isMarketingPushEnabled = true;
    protected boolean isBumpUpPushEnabled = true;
    /**
     * Off by default, unlike the three push options above.
     */
    protected boolean isSavedSearchAlertFrequencyEnabled = false;
    protected boolean isMarketingEmailSettingsEnabled = false;
    protected boolean isEditMyDetailsSettingsEnabled = false;
    protected boolean isLogoutConfirmationEnabled = false;
    protected String marketingEmailSettingsClickOutUrl = "";
    protected String editMyDetailsSettingsClickOutUrl = "";
    /** The path of the web login page that ends the web registration flow. */
    protected String loginUrl = "/login";
    /** A fixed A/B test label sent with analytics; empty for none. */
    protected String hardCodedABTestLabel = "";
    /** The delete reason selected when the delete dialog opens; null for none. */
    protected String preselectedDeleteReasonId = null;

    /**
     * Values used when remote config has none.
     */
    public static class Defaults {
        /** Search words, comma separated, that open the cars landing page instead of the results. */
        public String getCarsLandingPageRedirectKeywords() {
            return "";
        }
    }

    /**
     * Each config has one Defaults object, returned by getDefaults. A subclass can assign a
     * Defaults subclass here.
     */
    protected Defaults defaults = new Defaults();

    public Defaults getDefaults() { return defaults; }

    /** The market's default category id (see CategoryManager.isDescendantOf). */
    public String adPostCallbacks() { return defaultCategory; }

    public String getShortLinkCode() { return shortLinkCode; }

    public boolean isSearchAlertPushEnabled() { return isSearchAlertPushEnabled; }

    public boolean isMarketingPushEnabled() { return isMarketingPushEnabled; }

    public boolean isBumpUpPushEnabled() { return isBumpUpPushEnabled; }

    public boolean isSavedSearchAlertFrequencyEnabled() { return isSavedSearchAlertFrequencyEnabled; }

    public boolean isMarketingEmailSettingsEnabled() { return isMarketingEmailSettingsEnabled; }

    public boolean isEditMyDetailsSettingsEnabled() { return isEditMyDetailsSettingsEnabled; }

    public boolean isLogoutConfirmationEnabled() { return isLogoutConfirmationEnabled; }

    public String getMarketingEmailSettingsClickOutUrl() { return marketingEmailSettingsClickOutUrl; }

    public String getEditMyDetailsSettingsClickOutUrl() { return editMyDetailsSettingsClickOutUrl; }

    public String getLoginUrl() { return loginUrl; }

    public String getHardCodedABTestLabel() { return hardCodedABTestLabel; }

    public String getPreselectedDeleteReasonId() { return preselectedDeleteReasonId; }

    // Settings that screens, models and mappers read; a market's config sets the fields it changes.
    protected boolean isLocationSuggestionEnabled = false;
    protected boolean isSearchDistanceEnabled = false;
    protected boolean shouldDefaultToFiveDistance = false;
    protected boolean isNearbyTitleEnabled = false;
    protected boolean isDfpEnabled = false;
    protected boolean isAdHighlightAllowed = false;
    protected boolean isFeatureDisplayAllowed = false;
    protected boolean isAdDescriptionAllowed = false;
    protected boolean isMakePaymentDialogEnabled = false;
    protected boolean isApptentiveEnabled = false;
    protected boolean isDescriptionRequiredFlag = false;
    protected boolean isResetPasswordGreetingEnabled = false;
    protected boolean showNewCarConditionInSrp = false;
    protected boolean showPostalCodeAsLocation = false;
    /** The mapper takes an ad's last location instead of its first. */
    protected boolean isTeaserImageSize = false;
    /** Comma-separated category ids whose ads get a detail tab on the VIP when the remote config names none. */
    protected String defaultDetailTabCategories = "";
    /** Counts an ad as paid for the post-ad success screen even when it is neither active nor payable. */
    protected boolean termsAccepted = false;
    /** The attribute that marks a dealer's ad, and the prefix of its value; null for none. */
    protected String dealerAttributeName = null;
    protected String dealerValuePrefix = null;
    /** Page numbers from this one up are shown as "max+". */
    protected int maxDisplayPageNumber = 99;
    /**
     * The minimum length returned by getMinPasswordLength.
     */
    protected int minPasswordLength = 6;
    protected String featuredCategoryId = "";
    /** The category that the home screen's category landing entry opens. */
    protected String categoryLandingCategoryId = "";
    /** Categories (and their children) where sellers get no quick replies. */
    protected List<String> sellerQuickReplyBlacklist = new ArrayList<>();
    /**
     * Each config owns one of these and one CategoryClickConfig. Their getters return these same
     * objects, so changing their fields changes what every reader sees.
     */
    protected PriceTypeConfig priceTypeConfig = new PriceTypeConfig();
    protected CategoryClickConfig categoryClickConfig = new CategoryClickConfig();

    /** The price type an ad gets when its details come without one; null for none. */
    public static class PriceTypeConfig {
        protected String defaultPriceType = null;

        /**
         * Null unless a subclass of PriceTypeConfig assigns defaultPriceType.
         */
        public String getDefaultPriceType() { return defaultPriceType; }
    }

    /** The home screen categories whose click opens their subcategory list. */
    public static class CategoryClickConfig {
        protected Set<String> subcategoryOpeningIds = new HashSet<>();

        /**
         * Exact id match only, so subcategories of a listed id are not included. A null id returns
         * false unless null was added to the set.
         */
        public boolean opensSubcategory(String categoryId) { return subcategoryOpeningIds.contains(categoryId); }
    }

    public boolean isLocationSuggestionEnabled() { return isLocationSuggestionEnabled; }

    public boolean isSearchDistanceEnabled() { return isSearchDistanceEnabled; }

    public boolean shouldDefaultToFiveDistance() { return shouldDefaultToFiveDistance; }

    public boolean isNearbyTitleEnabled() { return isNearbyTitleEnabled; }

    public boolean isDfpEnabled() { return isDfpEnabled; }

    public boolean isAdHighlightAllowed() { return isAdHighlightAllowed; }

    public boolean isFeatureDisplayAllowed() { return isFeatureDisplayAllowed; }

    public boolean isAdDescriptionAllowed() { return isAdDescriptionAllowed; }

    public boolean isMakePaymentDialogEnabled() { return isMakePaymentDialogEnabled; }

    public boolean isApptentiveEnabled() { return isApptentiveEnabled; }

    public boolean isDescriptionRequiredFlag() { return isDescriptionRequiredFlag; }

    public boolean isResetPasswordGreetingEnabled() { return isResetPasswordGreetingEnabled; }

    public boolean showNewCarConditionInSrp() { return showNewCarConditionInSrp; }

    public boolean showPostalCodeAsLocation() { return showPostalCodeAsLocation; }

    public boolean isTeaserImageSize() { return isTeaserImageSize; }

    public boolean getTermsAccepted() { return termsAccepted; }

    public String getDealerAttributeName() { return dealerAttributeName; }

    public String getDealerValuePrefix() { return dealerValuePrefix; }

    public int getMaxDisplayPageNumber() { return maxDisplayPageNumber; }

    public int getMinPasswordLength() { return minPasswordLength; }

    public String getFeaturedCategoryId() { return featuredCategoryId; }

    public String getCategoryLandingCategoryId() { return categoryLandingCategoryId; }

    public List<String> getSellerQuickReplyBlacklist() { return sellerQuickReplyBlacklist; }

    public PriceTypeConfig getPriceTypeConfig() { return priceTypeConfig; }

    public CategoryClickConfig getCategoryClickConfig() { return categoryClickConfig; }

    /**
     * An inner class, so each call reads the enclosing config's current field values rather than
     * copies.
     */
    public class ConfigView {
        /**
         * Package-private, so only code in this package calls it directly. isAutoRenewPromoteShown
         * reaches it through getAdSettingsView.
         */
        boolean isGuest() {
            return isGuestUser;
        }

        public String getEmail() {
            return userEmail;
        }
        
        public String getToken(){
            return sessionToken;
        }

        /**
         * Returns an empty string unless a subclass sets defaultDetailTabCategories.
         */
        public String getDefaultDetailTabCategories() {
            return defaultDetailTabCategories;
        }
    }


}
