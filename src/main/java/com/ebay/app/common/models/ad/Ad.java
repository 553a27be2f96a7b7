/*
 * Holds one classified ad as a mutable model: CapiAdMapper builds it from raw XML, Android passes
 * it between components as a Parcelable, and screens read it through display helpers. Most fields
 * keep the API's raw strings, and the getters derive display text from them (prices, addresses,
 * ranks, counts), with fallbacks when parts are missing. Whether an ad is CAS, an external-partner
 * ad, a carousel placeholder, an embedded top ad or in a given category is not stored. Those
 * answers are worked out on each call from the injected AppConfig and CategoryManager.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order.
 * Identity for equals and hashCode rests on the server id, the local id and the embedded-top-ad
 * flag.
 */
package com.ebay.app.common.models.ad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ebay.app.R;
import com.ebay.app.carousel.config.CarouselConfig;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.categories.models.PolicyRequired;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.AdPictureList;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.adTabs.AdSlot;
import com.ebay.app.common.models.ad.adTabs.InlineAdSlot;
import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfo;
import com.ebay.app.common.models.ad.raw.RawCapiAd;
import com.ebay.app.common.models.mapping.CapiAdMapper;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.ListTagHandler;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ParseUtils;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.contactPoster.actions.ContactAction;
import com.ebay.app.cas.CasAdConfig;
import com.ebay.app.embeddedtopad.gate.TopAdGate;
import com.ebay.app.externalPartner.ExternalPartner;
import com.ebay.app.externalPartner.ExternalPartnerSettings;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vdurmont.emoji.EmojiParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;

/**
 * Represents the data returned from RAPI when an ad is requested.
 */
public class Ad implements Parcelable, AdInterface {
    /**
     * Android calls this creator to rebuild ads from a Parcel. It hands the work to the Parcel
     * constructor, which reads fields back in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel src) {
            return new Ad(src);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
    private static final String TAG = Logger.tagFor(Ad.class);
    /**
     * getDisplayAdRank shows ranks above this value as a capped label built from R.string.BigStat
     * instead of the raw number.
     */
    public static final int MAXIMUM_AD_RANK = 600;
    /**
     * Used with Pattern.matches, which must match the whole attribute name, so only names ending
     * in this exact lowercase suffix qualify; getJobListingBusinessLogoUrl reads the first such
     * attribute.
     */
    public static final String AU_BUSINESS_LOGO_URL_REGEX = ".*businesslogourl$";
    /**
     * Matched the same whole-name way by getJobHighlights; a name such as "jobs.highlight"
     * matches, while one ending in "Highlight" does not.
     */
    public static final String AU_JOBS_HIGHLIGHTS_REGEX = ".*highlight$";

    /**
     * Compared as an exact string, so "0.0" or "00" are not equal to it;
     * priceValueShouldBeConsideredZero checks the two decimal zero forms separately.
     */
    private static final String ZERO = "0";

    /**
     * The ways in which a user is able to contact a seller
     */
    public enum ContactMethod {
        PHONE("phone"),
        SMS("sms"),
        CHAT("chat"),
        EMAIL("email");

        private String val;

        ContactMethod(String s) {
            val = s;
        }

        public String getValue() {
            return val;
        }

        /**
         * Compares against the lowercase wire values ignoring case, so "Phone" and "PHONE" both
         * give PHONE. Unknown text and null match nothing and return null, so callers must check
         * the result.
         */
        public static ContactMethod fromString(String s) {
            for (ContactMethod cm : ContactMethod.values()) {
                if (cm.getValue().equalsIgnoreCase(s)) {
                    return cm;
                }
            }
            return null;
        }
    }

    /**
     * Any one of these special ad type enums that will influence
     * the logic of how we handle a certain ad type, regardless
     * of the ad ID
     */
    public enum SpecialAdType {
        /**
         * Set through setSpecialAdType; isCASAd returns true for this value before it looks at any
         * configuration.
         */
        CAS
    }

    private String mTitle;
    /**
     * Emoji-converted form of mTitle. It is transient, so Gson copies leave it empty and
     * getUnicodeTitle rebuilds it on first read.
     */
    private transient String mUnicodeTitle;
    private String mId;
    /**
     * Becomes true in createFromCapiRawAd once a full ad has been read; the default constructor
     * starts it false.
     */
    private boolean mDetailsLoaded;
    private boolean mHasReducedPrice;
    private String mFullAddress;
    private String mRadius;
    private String mAddressCity;
    private String mAddressLatitude;
    private String mAddressLongitude;
    private String mAddressState;
    private String mAddressStreet;
    private String mAddressZipCode;
    private String mDisplayDistance;
    private String mCategoryId;
    private String mCategoryName;
    private String mActiveListingType;
    private String mActiveListingTypeLabel;
    private String mCurrencyCode;
    private String mCurrencySymbol;

    /**
     * Maps a link type to a URL. The external-website getters look entries up by keys supplied by
     * AppConfig, and setLinks ignores null, so the map set by the constructor is never replaced
     * with null through it.
     */
    private Map<String, String> mHtLinks;
    private List<ExtendedInfo> mExtendedInfos;
    private List<AdSlot> mAdSlots;
    private List<InlineAdSlot> mInlineAdSlots;
    private String mFeedSource;

    private String mLocationId;
    private String mLocationLatitude;
    private String mLocationLongitude;
    private String mLocationName;

    private String description;
    /**
     * Rich-text description. Only the Parcel constructor and setFormattedDescription fill it;
     * while it is null, getFormattedDescription wraps the plain description instead.
     */
    private transient Spanned mFormattedDescription;

    private boolean mIsPreviewAd;
    private boolean mShowCrossPromoLogo;

    private String mJobLink;

    /**
     * May be null. getPictures creates an empty list on demand, while getPictureCount treats null
     * as zero without creating anything.
     */
    private AdPictureList mAdPictures;
    /**
     * Maps a key to a list of video entries; getVideosCount counts keys, not list items.
     */
    private Map<String, List<String>> mHtVideos;

    /**
     * Random UUID assigned by setLocalId and included in equals and hashCode; ads that never call
     * setLocalId keep null here.
     */
    private String mLocalId;

    private String mLocationLocalizedName;

    private String mNeighborhood;
    private String visibleOnMapState;

    private String mAdType;

    /**
     * Written to a parcel as its ordinal, or -1 when null.
     */
    private SpecialAdType mSpecialAdType;

    /**
     * Lifecycle state of the ad; starts as ACTIVE in the constructor and is mapped from server
     * text by setStatus(String).
     */
    private AdStatus status;

    public String getCasMerchantLogoURL() {
        return mCasMerchantLogoURL;
    }

    public void setCasMerchantLogoURL(String casMechantLogoURL) {
        this.mCasMerchantLogoURL = casMechantLogoURL;
    }


    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    private String mCasMerchantLogoURL;
    private String mChannelId;
    private String mSearchCorrellationId;
    private String mRecommendationId;
    /**
     * Feature tokens tested by isTopAd, isHighlighted, isFeatured and the other feature checks.
     * The constructor creates empty sets so that the add methods can call addAll directly.
     */
    private Set<String> activeFeatures;
    private Set<String> purchasedFeatures;
    private String mUserId;
    private String mUserEmail;
    private String mPosterContactName;
    private String mCasBusinessName;
    private String mCasProductUrl;
    private String mStoreMultiLocationUrl;
    private String moveCrossPromotionUrl;
    private List<AttributeData> mAttributeDataList;

    private Map<String, String> mPriceOptions;
    private String mAttributeText;
    /**
     * Null means contact methods were never populated, and getContactMethodValue then reports
     * every method as disabled.
     */
    private Map<ContactMethod, Boolean> mContactMethods;

    private String mSourceId;

    /**
     * When true, isPayable returns true whatever the status is.
     */
    private boolean mHasListingFee;
    private String mModificationDateTime;
    private String mPriceFrequency;
    private String mPriceType;
    private String mPriceValue;
    private String mHighestPriceValue;
    private String mPhone;

    /**
     * Epoch milliseconds, where 0 means unknown; the date getters turn 0 into null, and getPostAge
     * turns it into an age of 0.
     */
    private long mPostDate;
    private long mExpirationDate;

    /**
     * Statistics are kept as the server's strings and parsed only on demand; updateStats copies
     * new non-null values over these.
     */
    private String rank;
    private String viewAdCount;
    private String mapCount;
    private String phoneCount;
    private String pageNumber;
    private String replyCount;
    private String favoritesCount;

    private String mExternalReferenceId;

    private String mHashedUserId;

    private PolicyRequired mPolicyRequired;
    private String mPosterEmail;
    private boolean mIsEmbeddedTopAd;

    private int mOptionalAttributesCount;
    private int mResultPageIndex;

    /**
     * Only read by getExternalWebsiteUri, and only when debug is enabled in AppSettingsManager.
     */
    private boolean mUseExternalWebsiteInTestMode;

    /**
     * These three collaborators are transient, so Gson skips them, and they are not parcelled.
     * makeCopy and createFromParcel both run the no-argument constructor, so copies get the
     * current singletons.
     */
    transient AppConfig mAppConfig;
    transient CategoryManager mCategoryRepository;
    transient ResourceProvider mResourceRetriever;

    /**
     * Takes every collaborator from the app-wide singletons. The String and Parcel constructors
     * build on this one.
     */
    public Ad() {
        this(AppConfig.instanceOf(),
                CategoryManager.getInstance(),
                AppInstance.getInstance());
    }

    /**
     * Sets the defaults other methods rely on: non-null sets and lists for features, attributes,
     * links, extended infos and slots; status ACTIVE; favoritesCount "0"; and an empty hashed user
     * id.
     */
    public Ad(AppConfig appConfig,
              CategoryManager categoryRepository,
              ResourceProvider resourceRetriever) {
        favoritesCount = "0";
        mHtLinks = new HashMap<String, String>();
        activeFeatures = new HashSet<String>();
        purchasedFeatures = new HashSet<String>();
        mAttributeDataList = new ArrayList<AttributeData>();
        status = AdStatus.ACTIVE;
        mDetailsLoaded = false;
        mHasReducedPrice = false;
        mHashedUserId = "";
        mIsEmbeddedTopAd = false;
        mExtendedInfos = new ArrayList<>();
        mIsPreviewAd = false;
        mShowCrossPromoLogo = false;
        mAdSlots = new ArrayList<>();
        mInlineAdSlots = new ArrayList<>();
        mUseExternalWebsiteInTestMode = false;
        mAppConfig = appConfig;
        mCategoryRepository = categoryRepository;
        mResourceRetriever = resourceRetriever;
    }

    /**
     * Runs the default constructor first so all defaults and collaborators are in place before the
     * id is set.
     */
    public Ad(String id) {
        this();
        mId = id;
    }

    /**
     * True when the signed-in account id equals the poster's user id ignoring case, or when
     * MyAdsRepository already holds this ad. When nobody is signed in the id is null, and only the
     * repository check decides.
     */
    public boolean belongsToSignedInUser() {
        String emailAddress = UserAccountManager.getInstance().getUserId();
        return (emailAddress != null && emailAddress.equalsIgnoreCase(getUserId())) || MyAdsRepository.getInstance().contains(this);
    }

    public List<AdSlot> getAdSlots() {
        return mAdSlots;
    }

    public void setAdSlots(List<AdSlot> adSlots) {
        this.mAdSlots = adSlots;
    }

    public List<InlineAdSlot> getInlineAdSlots() {
        return mInlineAdSlots;
    }

    public void setInlineAdSlots(List<InlineAdSlot> mInlineAdSlots) {
        this.mInlineAdSlots = mInlineAdSlots;
    }

    /**
     * Prefers the HTML-derived text and otherwise wraps the raw description with no markup
     * handling.
     */
    public Spanned getFormattedDescription() {
        if (mFormattedDescription == null) {
            return new SpannableString(description);
        }
        return mFormattedDescription;
    }

    public void setFormattedDescription(Spanned formattedDescription) {
        this.mFormattedDescription = formattedDescription;
    }

    /**
     * A null map (never populated) and an empty map both give false; only a map with at least one
     * entry counts as specified.
     */
    public boolean hasContactMethodsSpecified() {
        return (mContactMethods != null && mContactMethods.size() > 0);
    }

    public Map<ContactMethod, Boolean> getContactMethods() {
        return mContactMethods;
    }

    public void setContactMethods(Map<ContactMethod, Boolean> contactMethods) {
        this.mContactMethods = contactMethods;
    }

    /**
     * Contact name of this ad's poster; null if not provided.
     */
    public String getPosterContactName() {
        return mPosterContactName;
    }

    public void setPosterContactName(String posterContactName) {
        this.mPosterContactName = posterContactName;
    }

    public String getCasBusinessName() {
        return mCasBusinessName;
    }

    public void setCasBusinessName(String casBusinessName) {
        this.mCasBusinessName = casBusinessName;
    }

    /**
     * Product URL to the merchant partner site/store webpage.
     */
    public String getCasProductUrl() {
        return mCasProductUrl;
    }

    public void setCasProductUrl(String casProductUrl) {
        this.mCasProductUrl = casProductUrl;
    }

    public String getStoreMultiLocationUrl() {
        return mStoreMultiLocationUrl;
    }

    public void setStoreMultiLocationUrl(String caseStoreMultiLocationUrl) {
        this.mStoreMultiLocationUrl = caseStoreMultiLocationUrl;
    }

    public void setMoveCrossPromotionUrl(String moveCrossPromotionUrl) {
        this.moveCrossPromotionUrl = moveCrossPromotionUrl;
    }

    public String getMoveCrossPromotionUrl() {
        return moveCrossPromotionUrl;
    }

    /**
     * Set the number of optional attributes in the ad.
     */
    public void setOptionalAttributesCount(int optionalAttributesCount) {
        mOptionalAttributesCount = optionalAttributesCount;
    }

    /**
     * Total number of optional attributes in this Ad.
     *
     * @return an int
     */
    public int getOptionalAttributesCount() {
        return mOptionalAttributesCount;
    }

    /**
     * The ad's own PHONE flag is consulted only when sponsored content is allowed. Otherwise the
     * flag defaults to true, and the answer rests on ContactAction allowing a call and on the
     * phone number not being blank.
     */
    public boolean acceptsPhoneCalls() {
        boolean isPhoneEnabled = true;

        if (AppConfig.instanceOf().isSponsoredAllowed()) {
            isPhoneEnabled = isContactMethodEnabled(ContactMethod.PHONE);
        }
        return isPhoneEnabled && ContactAction.getInstance().canContact(this, ContactAction.ContactActionType.PHONE_CALL)
                && !StringUtils.isBlank(getPhoneNumber());
    }

    /**
     * Same rules as acceptsPhoneCalls, using the SMS flag and the SMS contact action; both checks
     * need the same non-blank phone number.
     */
    public boolean acceptsSMS() {
        boolean isSMSEnabled = true;

        if (AppConfig.instanceOf().isSponsoredAllowed()) {
            isSMSEnabled = isContactMethodEnabled(ContactMethod.SMS);
        }

        return isSMSEnabled && ContactAction.getInstance().canContact(this, ContactAction.ContactActionType.SMS)
                && !StringUtils.isBlank(getPhoneNumber());
    }

    /**
     * Returns true if the ad has the specified contact method enabled.
     *
     * @param cm the contact method to check
     * @return whether the contact method is enabled
     */
    public boolean isContactMethodEnabled(ContactMethod cm) {
        // When email and chat are not separated in the message box config, either flag enables
        // both; for example {EMAIL=false, CHAT=true} makes EMAIL report true. PHONE and SMS always
        // use their own value.
        if (!mAppConfig.getMessageBoxConfig().isEmailAndChatSeparated() && (cm == ContactMethod.EMAIL || cm == ContactMethod.CHAT)) {
            // Email and chat are treated as one contact method
            return getContactMethodValue(ContactMethod.EMAIL) || getContactMethodValue(ContactMethod.CHAT);
        } else {
            // Otherwise, just use the method's own value
            return getContactMethodValue(cm);
        }
    }

    /**
     * A missing key reads as false, so a map holding only {PHONE=true} reports SMS, CHAT and EMAIL
     * as disabled.
     */
    public boolean getContactMethodValue(ContactMethod cm) {
        // Return false by default if contact methods aren't defined.  If they
        // haven't been defined, we haven't populated the ad yet.
        return mContactMethods != null && mContactMethods.containsKey(cm) && mContactMethods.get(cm);
    }

    /**
     * Builds the attribute text shown for vehicles, following the configured attribute
     * order and suffixes.
     */
    public void generateCarsAttributeFieldText() {
        // Reads two parallel resource arrays: entry i of the suffix array belongs to entry i of
        // the display array. If the suffix array is shorter, the later attributes get no suffix.
        Resources res = AppInstance.getInstance().getResources();
        List<String> attributesToDisplay = Arrays.asList(res.getStringArray(R.array.AdAttributesShownInSrpOrdered));
        List<String> attributeSuffixes = Arrays.asList(res.getStringArray(R.array.AdAttributeSuffixesOrdered));

        // With nothing configured to display, the method returns early and mAttributeText keeps
        // its previous value instead of being cleared.
        if (attributesToDisplay.size() == 0) {
            return;
        }

        // One slot per configured attribute, so the output follows the configured order whatever
        // order the ad's attributes come in. Slots with no match stay null and are skipped when
        // joining.
        String[] attributesForViewModel = new String[attributesToDisplay.size()];
        String attributeName;
        String attributeValue;
        StringBuilder stringBuilder = new StringBuilder();

        // Check all of the attributes available for this vehicle and store them in the attributesForViewModel
        for (AttributeData attribute : getAttributeDataList()) {
            // Only the first value label is used. Attributes without labels are skipped entirely,
            // including for the new-car check.
            if (attribute.getAttributeValueLabels().size() > 0) {
                // Grab the attribute name and clean it up so it can be compared with the config
                attributeValue = attribute.getAttributeValueLabels().get(0);
                // Names go through MiscUtils.lastDotSegment before they are compared with the
                // configured names, so the configuration lists short names rather than full
                // attribute names.
                attributeName = MiscUtils.lastDotSegment(attribute.getName());

                // Check if the attribute is defined in our SRP config and the value is not blank
                if (attributesToDisplay.contains(attributeName) && attributeValue.trim().length() > 0) {
                    // Find where the attribute should go relative to other attributes
                    for (int i = 0; i < attributesForViewModel.length; ++i) {
                        // The first matching slot wins; a name listed twice in the configuration
                        // only ever fills its first slot.
                        if (attributesToDisplay.get(i).equals(attributeName)) {
                            // Save the attribute value
                            attributesForViewModel[i] = attributeValue;

                            // Check if we have a suffix in the resources and append it
                            if (i < attributeSuffixes.size() && !TextUtils.isEmpty(attributeSuffixes.get(i))) {
                                attributesForViewModel[i] += " " + attributeSuffixes.get(i);
                            }
                            break;
                        }
                    }
                } else if (AppConfig.instanceOf().showNewCarConditionInSrp()) {
                    // Check if this vehicle is new and add it into the list
                    String conditionString = getNewConditionLabelIfCarIsNew(res, attribute);
                    // Condition text goes straight into the builder during this loop, so it comes
                    // before every attribute value in the final text, e.g. "New - 2015 | 50000
                    // km".
                    if (!TextUtils.isEmpty(conditionString)) {
                        stringBuilder.append(conditionString);
                        stringBuilder.append(" - ");
                    }
                }
            }
        }

        // Combine all of the strings in attributesForViewModel and set that as the list of attributes to display
        for (String attr : attributesForViewModel) {
            // With display order [year, mileage], suffixes ["", "km"] and values 2015 and 50000,
            // this loop builds "2015 | 50000 km | " before trimming.
            if (attr != null && attr.length() > 0) {
                stringBuilder.append(attr);
                stringBuilder.append(" | ");
            }
        }
        // Both separators are exactly three characters, " | " and " - ", so cutting three
        // characters removes whichever one ended the text; "New - " alone becomes "New".
        if (stringBuilder.length() > 0) {
            // Remove the last bar character and spaces
            stringBuilder.setLength(stringBuilder.length() - 3);
        }

        mAttributeText = stringBuilder.toString();
    }

    /**
     * Returns the localized new-car label only when R.string.vehicleCondition is not empty and the
     * selected option is "new" ignoring case. Otherwise it returns an empty string, which the
     * caller skips.
     */
    private String getNewConditionLabelIfCarIsNew(Resources res, AttributeData attribute) {
        if (!TextUtils.isEmpty(res.getString(R.string.vehicleCondition))) {
            String newValue = attribute.getSelectedOption();
            if (!TextUtils.isEmpty(newValue) && newValue.equalsIgnoreCase("new")) {
                return res.getString(R.string.NewCar);
            }
        }
        return "";
    }

    /**
     * Never returns null, so callers can show the text without checking; it stays empty until
     * generateCarsAttributeFieldText or setAttributeText has run.
     */
    public String getAttributeFieldText() {
        return mAttributeText != null ? mAttributeText : "";
    }

    public void setAttributeText(String attributeText) {
        mAttributeText = attributeText;
    }

    public String getJobLink() {
        return mJobLink;
    }

    public void setJobLink(String jobLink) {
        mJobLink = jobLink;
    }

    public String getFeedSource() {
        return mFeedSource;
    }

    public void setFeedSource(String feedSource) {
        mFeedSource = feedSource;
    }

    /**
     * The checks run in a fixed order and the first match wins, so an ad that is both an
     * isZipRecruiterAd and an isCASAd reports ZIP_RECRUITER_AD. Each check builds its
     * configuration from AppConfig again on every call.
     */
    @Override
    public AdProvider getAdProvider() {
        if (isZipRecruiterAd())
            return AdProvider.ZIP_RECRUITER_AD;
        else if (isCASAd()) {
            return AdProvider.CAS_AD;
        } else if (isCarouselPlaceHolder()) {
            return AdProvider.SELLER_CAROUSEL;
        } else if (isEmbeddedSrpTopAd()) {
            return AdProvider.EMBEDDED_SRP_TOP_AD;
        } else {
            return AdProvider.CLASSIFIED;
        }
    }

    /**
     * An organic ad is an actual ad with user details and content and not a cross promotion or embedded
     * ad
     *
     * @return true if it is an organic ad of provider Classified, CAS or ZipRecruiter; false otherwise
     */
    public boolean isOrganicAd() {
        // Carousel placeholders and embedded SRP top ads count as non-organic; every other
        // provider returned by getAdProvider counts as organic.
        return (getAdProvider() == AdProvider.CLASSIFIED) || (getAdProvider() == AdProvider.CAS_AD)
                || (getAdProvider() == AdProvider.ZIP_RECRUITER_AD);
    }

    public boolean isAdmarktCarouselAd() {
        return getAdProvider() == AdProvider.ADMARKT_CAROUSEL;
    }

    @Override
    public String toString() {
        // Debug text in the form "id: title, images={ pictures}"; null fields print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(mId);
        sb.append(": ");
        sb.append(mTitle);
        sb.append(", images={ ");
        sb.append(mAdPictures);
        sb.append("}");
        return sb.toString();
    }

    public String getTitle() {
        // Maps a null title to an empty string so callers never have to check.
        return mTitle == null ? "" : mTitle;
    }

    public void setTitle(String title) {
        // Computes the emoji-converted title here from the trimmed title, so later reads are
        // cheap. A null or empty title stores an empty string.
        mTitle = title;
        mUnicodeTitle = !TextUtils.isEmpty(title) ? EmojiParser.parseToUnicode(title.trim()) : "";
    }

    public String getUnicodeTitle() {
        // Rebuilds the converted title when the transient field was lost, e.g. after makeCopy, as
        // long as a raw title exists.
        if (TextUtils.isEmpty(mUnicodeTitle) && !TextUtils.isEmpty(mTitle)) {
            mUnicodeTitle = EmojiParser.parseToUnicode(mTitle.trim());
        }
        return mUnicodeTitle == null ? "" : mUnicodeTitle;
    }

    /**
     * Returns the ID of the Ad.
     */
    public String getId() {
        // Maps a null id to an empty string; use hasId to tell whether the ad really has an id.
        return mId == null ? "" : mId;
    }

    /**
     * Returns the ID of the Ad as it should be used for tracking.
     */
    public String getTrackingId() {
        // For CAS and external-partner ads, everything up to and including the first underscore is
        // dropped, e.g. "cas_12_34" becomes "12_34". Other ads, and ids without an underscore,
        // come back unchanged.
        String id = getId();
        if ((isCASAd() || isZipRecruiterAd()) && id.contains("_") && id.indexOf("_") < id.length()) {
            id = id.substring(id.indexOf("_") + 1);
        }
        return id;
    }


    /**
     * Sets the ID of the Ad.
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * Returns whether the ad has an ID.
     */
    public boolean hasId() {
        // Rejects empty ids, the literal text "null" in any case, and "0".
        return !TextUtils.isEmpty(mId) && !mId.equalsIgnoreCase("null") && !mId.equals(ZERO);
    }

    /**
     * Get price as a formatted string
     */
    public String getPriceValue() {
        // A stored "0" is hidden as an empty string unless the PostAdConfig2 feature flag is on.
        // "0.00" is not matched here and is returned as it is.
        if (TextUtils.isEmpty(mPriceValue)) {
            return "";
        }
        if (mPriceValue.equals(ZERO) && !PostAdConfig2.getInstance().isFeatureFlagEnabled()) {
            return "";
        }
        return mPriceValue;
    }

    public void setPriceValue(String price) {
        this.mPriceValue = price;
    }

    public String getHighestPriceValue() {
        // Formats through MiscUtils.formatAmount only when there is text. A null or blank value
        // comes back unchanged, which hasPriceDropped relies on to spot a missing value.
        if (!StringUtils.isBlank(mHighestPriceValue)) {
            return MiscUtils.formatAmount(mHighestPriceValue);
        }

        return mHighestPriceValue;
    }

    /**
     * Returns the highest price value as it was set, without formatting.
     */
    public String getHighestPriceValueWithoutShortening() {
        // Use this when the exact server text is needed, e.g. for editing, rather than the
        // formatted form.
        return mHighestPriceValue;
    }

    public void setHighestPriceValue(String price) {
        this.mHighestPriceValue = price;
    }

    public String getPriceType() {
        return mPriceType;
    }

    public void setPriceType(String opt) {
        this.mPriceType = opt;
    }

    public String getPriceFrequency() {
        return mPriceFrequency;
    }

    public void setPriceFrequency(String opt) {
        this.mPriceFrequency = opt;
    }

    /**
     * Get the full address of the Ad.
     *
     * @return A String formatted similar to: "street, neighborhood city, state zip".
     * For example: " 123 Main St, Anytown, NY 10101"
     */
    public String getFullAddress() {
        return mFullAddress;
    }

    public void setFullAddress(String address) {
        this.mFullAddress = address;
    }

    public String getRadius() {
        return mRadius;
    }

    public void setRadius(String radius) {
        this.mRadius = radius;
    }

    public void setExternalReferenceId(String externalRefereneId) {
        this.mExternalReferenceId = externalRefereneId;
    }

    /**
     * Returns the source ID (e.g. carousel) of the ad.
     */
    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String sourceId) {
        mSourceId = sourceId;
    }

    /**
     * Name describing a well-known area within a city.
     */
    public String getNeighborhood() {
        return mNeighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.mNeighborhood = neighborhood;
    }

    public String getAddressCity() {
        return mAddressCity;
    }

    public void setAddressCity(String city) {
        this.mAddressCity = city;
    }

    public String getAddressState() {
        return mAddressState;
    }

    public void setAddressState(String state) {
        this.mAddressState = state;
    }

    public String getAddressStreet() {
        return mAddressStreet;
    }

    public void setAddressStreet(String street) {
        this.mAddressStreet = street;
    }

    public String getAddressZipCode() {
        return mAddressZipCode;
    }

    public void setAddressZipCode(String zipCode) {
        this.mAddressZipCode = zipCode;
    }

    public String getVisibleOnMap() {
        return visibleOnMapState;
    }

    public void setVisibleOnMap(String visibleOnMap) {
        this.visibleOnMapState = visibleOnMap;
    }

    public String getCurrencySymbol() { return mCurrencySymbol; }

    public void setCurrencySymbol(String mCurrencySymbol) { this.mCurrencySymbol = mCurrencySymbol; }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.mCurrencyCode = currencyCode;
    }

    /**
     * Returns a string map with links related to the ad.
     */
    public Map<String, String> getLinks() {
        return mHtLinks;
    }

    public void setLinks(Map<String, String> links) {
        // A null argument is ignored, so the existing map stays in place and getLinks().get(...)
        // in the URI getters can be called safely.
        if (links != null) {
            this.mHtLinks = links;
        }
    }

    /**
     * Returns the latitude of the ad's address.
     */
    public String getAddressLatitude() {
        return mAddressLatitude;
    }

    public void setAddressLatitude(String lat) {
        this.mAddressLatitude = lat;
    }

    /**
     * Returns the longitude of the ad's address.
     */
    public String getAddressLongitude() {
        return mAddressLongitude;
    }

    public void setAddressLongitude(String lng) {
        this.mAddressLongitude = lng;
    }

    public String getLocationLatitude() {
        return mLocationLatitude;
    }

    public void setLocationLatitude(String lat) {
        this.mLocationLatitude = lat;
    }

    /**
     * Returns the longitude of the ad's location.
     */
    public String getLocationLongitude() {
        return mLocationLongitude;
    }

    public void setLocationLongitude(String lng) {
        this.mLocationLongitude = lng;
    }

    /**
     * Returns a Location object for the address.
     */
    public Location getLocation() {
        // Get geopoint string, if available.
        String latitudeStr = getAddressLatitude();
        String longitudeStr = getAddressLongitude();
        // Address coordinates are used only when both are present; if either is null, both are
        // taken from the location fields, so a mixed pair is never used.
        if (latitudeStr == null || longitudeStr == null) {
            latitudeStr = getLocationLatitude();
            longitudeStr = getLocationLongitude();
        }

        // Both values must be present. Non-numeric text logs an error and returns null, the same
        // result as missing coordinates.
        if (latitudeStr != null && longitudeStr != null) {
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(latitudeStr);
                longitude = Double.parseDouble(longitudeStr);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "Invalid latitude or longitude", ex);
                return null;
            }

            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }
        return null;
    }

    /**
     * Returns all the pictures of the ad.
     */
    public AdPictureList getPictures() {
        // Creates and keeps an empty list on first access, so callers can add pictures straight to
        // the returned object.
        if (mAdPictures == null) {
            mAdPictures = new AdPictureList();
        }
        return mAdPictures;
    }

    /**
     * Sets all the pictures of the ad.
     */
    public void setPictures(AdPictureList pictures) {
        mAdPictures = pictures;
    }

    public int getVideosCount() {
        // Counts map entries, not the total of the lists: two keys with three entries each give 2.
        // It gives 0 whenever hasVideos is false, including when the config flag behind it is off.
        return hasVideos() ? getVideos().values().size() : 0;
    }

    public Map<String, List<String>> getVideos() {
        return mHtVideos;
    }

    public void setVideos(Map<String, List<String>> videos) {
        mHtVideos = videos;
    }

    /**
     * Returns the name of the Location of the Ad.
     */
    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public String getLocationLocalizedName() {
        return mLocationLocalizedName;
    }

    public void setLocationLocalizedName(String localizedName) {
        mLocationLocalizedName = localizedName;
    }

    /**
     * @return whether the ad is of adType "OFFERED" or "WANTED"
     */
    public String getAdType() { return mAdType; }

    /**
     * @param adType a valid ad type
     */
    public void setAdType(String adType) { mAdType = adType; }


    /**
     * Returns whether the ad is one of the special ad type values.
     */
    public SpecialAdType getSpecialAdType() {
        return mSpecialAdType;
    }

    public void setSpecialAdType(SpecialAdType specialAdType) {
        mSpecialAdType = specialAdType;
    }

    /**
     * @return whether the ad adType is offered or not
     */
    public boolean isOffering() {
        // Anything other than exactly "WANTED", including null or "wanted", counts as offering.
        return !"WANTED".equals(mAdType);
    }

    /**
     * Returns the UserId of the Ad's Poster.
     */
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    /**
     * Returns the UserEmail of the Ad's Poster.
     */
    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String email) {
        mUserEmail = email;
    }

    public boolean isExpired() {
        return getStatus() == AdStatus.EXPIRED;
    }

    public boolean isActive() {
        return getStatus() == AdStatus.ACTIVE;
    }

    public void setActive(boolean active) {
        // false always maps to INACTIVE, never to PAUSED, EXPIRED or another inactive-like status.
        this.status = active ? AdStatus.ACTIVE : AdStatus.INACTIVE;
    }

    public boolean isPending() {
        return getStatus() == AdStatus.PENDING;
    }

    public boolean isDelayed() {
        return getStatus() == AdStatus.DELAYED;
    }

    public boolean isPaused() {
        return getStatus() == AdStatus.PAUSED;
    }

    public boolean isPayable() {
        // A listing fee makes the ad payable even when the status is ACTIVE or anything else.
        return getStatus() == AdStatus.PAYABLE || (mHasListingFee);
    }

    public boolean isUploading() {
        return getStatus() == AdStatus.UPLOADING;
    }

    public void setAdHasListingFee(boolean hasListingFee) {
        mHasListingFee = hasListingFee;
    }

    public boolean isDeleted() {
        return getStatus() == AdStatus.DELETED;
    }

    public boolean isArchived() {
        return getStatus() == AdStatus.ARCHIVED;
    }


    /**
     * Returns the ID of the Location of the Ad.
     */
    public String getLocationId() {
        return mLocationId;
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getPhoneNumber() {
        return mPhone;
    }

    public void setPhoneNumber(String phone) {
        mPhone = phone;
    }

    /**
     * @return if the ad is expired, deleted or archived
     */
    public boolean isExpiredDeletedOrArchived() {
        return isExpired() || isDeleted() || isArchived();
    }

    public List<AttributeData> getAttributeDataList() {
        // Creates an empty list on demand, so loops over attributes never see null.
        if (mAttributeDataList == null) {
            mAttributeDataList = new ArrayList<AttributeData>();
        }
        return mAttributeDataList;
    }

    public void setAttributeDataList(List<AttributeData> attributeDataList) {
        this.mAttributeDataList = attributeDataList;
    }

    public AttributeData getAttributeData(String attributeName) {
        // Needs an exact full-name match and returns the first one; returns null when no attribute
        // has that name.
        for (AttributeData attribute : getAttributeDataList()) {
            if (attribute.getName().equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }

    public void setStatus(AdStatus status) {
        this.status = status;
    }

    public AdStatus getStatus() {
        return this.status;
    }


    public void setStatus(String statusString) {
        // Enum.valueOf is case-sensitive: "EXPIRED" works, "expired" throws
        // IllegalArgumentException and becomes PENDING, and null throws an exception caught below,
        // also giving PENDING. CREATED is never kept; it becomes PAYABLE when ad promotion is
        // allowed and PENDING otherwise.
        try {
            status = Enum.valueOf(AdStatus.class, statusString);
            if (status == AdStatus.CREATED) {
                if (mAppConfig.isAdPromotionAllowed()) {
                    status = AdStatus.PAYABLE;
                } else {
                    status = AdStatus.PENDING;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, "setStatus of '" + statusString + "' is not valid; setting to PENDING");
            status = AdStatus.PENDING;
        } catch (Exception e) {
            Logger.logWarning(TAG, "setStatus failure (exception " + e.getClass().getSimpleName() + "); setting to PENDING");
            status = AdStatus.PENDING;
        }
    }

    /**
     * Gets the index of the search results page that this ad is presented on.
     *
     * @return an int representing the search results page
     */
    public int getResultPageIndex() {
        return mResultPageIndex;
    }

    public void setResultPageIndex(int resultPage) {
        mResultPageIndex = resultPage;
    }


    public PolicyRequired getPolicyRequired() {
        return mPolicyRequired;
    }

    public void setPolicyRequired(PolicyRequired policyRequired) {
        mPolicyRequired = policyRequired;
    }

    public Date getExpirationDate() {
        // 0 stands for "no date", so the getter returns null in that case and the setter stores 0
        // for null.
        return mExpirationDate == 0 ? null : new Date(mExpirationDate);
    }

    public void setExpirationDateOrNull(Date date) {
        mExpirationDate = null == date ? 0 : date.getTime();
    }


    /**
     * @return null if date unknown
     */
    public Date getPostDateOrNull() {
        return mPostDate == 0 ? null : new Date(mPostDate);
    }

    public void setPostDate(Date date) {
        mPostDate = null == date ? 0 : date.getTime();
    }

    public String getModificationDateTime() {
        return mModificationDateTime;
    }

    public void setModificationDateTime(String dt) {
        mModificationDateTime = dt;
    }

    public int getAdRankAsInt() {
        // Text that does not parse, or a null rank, gives -1.
        return ParseUtils.parseIntOrDefault(rank, -1);
    }

    public void setAdRank(String newRank) {
        rank = newRank;
    }

    public String getAdViewCount() {
        return viewAdCount;
    }

    public int getAdViewCountAsInt() {
        return ParseUtils.parseIntOrDefault(viewAdCount, -1);
    }

    public void setAdViewCount(String newAdViewCount) {
        viewAdCount = newAdViewCount;
    }

    public String getMapCount() {
        return mapCount;
    }

    public void setMapCount(String newMapCount) {
        mapCount = newMapCount;
    }

    public String getPhoneCount() {
        return phoneCount;
    }

    public void setPhoneCount(String newPhoneCount) {
        phoneCount = newPhoneCount;
    }

    public int getAdPageNumberAsInt() {
        return ParseUtils.parseIntOrDefault(pageNumber, -1);
    }

    public void setAdPageNumber(String newAdPageNumber) {
        pageNumber = newAdPageNumber;
    }

    public String getAdReplyCount() {
        return replyCount;
    }

    public void setAdReplyCount(String newAdReplyCount) {
        replyCount = newAdReplyCount;
    }

    public String getFavoritesCount() {
        return favoritesCount;
    }

    public void setFavoritesCount(String newFavoritesCount) {
        favoritesCount = newFavoritesCount;
    }

    public Set<String> getActiveFeatures() {
        return activeFeatures;
    }

    public void addActiveFeatures(Set<String> features) {
        // Adds to the existing set; call clearActiveFeatures first to replace the features instead
        // of merging them.
        this.activeFeatures.addAll(features);
    }

    public void clearActiveFeatures() {
        this.activeFeatures.clear();
    }

    public void clearPurchasedFeatures() {
        this.purchasedFeatures.clear();
    }

    public Set<String> getPurchasedFeatures() {
        return purchasedFeatures;
    }

    public void addPurchasedFeatures(Set<String> pFeatures) {
        this.purchasedFeatures.addAll(pFeatures);
    }

    private String replyTemplateName;

    public String getReplyTemplateName() {
        return replyTemplateName;
    }

    public void setReplyTemplateName(String name) {
        replyTemplateName = name;
    }


    public boolean isTopAd() {
        // Each feature check below is an exact, case-sensitive lookup of a server token in
        // activeFeatures.
        return activeFeatures.contains("AD_GP_TOP_AD");
    }

    /**
     * @return if the ad is an extended area top ad
     */
    public boolean isExtendedAreaTopAd() {
        return activeFeatures.contains("AD_EXT_AREA_TOP_AD");
    }

    public boolean hasPriceDropped() {
        // Also needs a highest price; without one the drop flag alone is not enough.
        return activeFeatures.contains("AD_PRICE_DROP") && getHighestPriceValue() != null;
    }

    public boolean isHighlighted() {
        return activeFeatures.contains("AD_HIGHLIGHT");
    }

    public boolean isUrgent() {
        return activeFeatures.contains("AD_URGENT");
    }

    public boolean isReduced() {
        return activeFeatures.contains("AD_REDUCED");
    }

    public boolean isPremium() {
        return activeFeatures.contains("SUPER_PREMIUM_AD");
    }

    public boolean isFeatured() {
        // Either of the two tokens is enough.
        return activeFeatures.contains("PREMIUM_AD") || activeFeatures.contains("AD_FEATURED");
    }

    /**
     * Checks if the Ad is assigned to the Plus package.
     *
     * @return true if the Ad is assigned to the plus package.
     */
    public boolean isPlus() {
        // Exactly two listing-type values count as Plus; null or any other value is not Plus.
        return mActiveListingType != null && (mActiveListingType.equals("B2C_PACKAGE_1") || mActiveListingType.equals("PACKAGE_1"));
    }

    public boolean isCallTracking() {
        // Any one of the four call-tracking tokens is enough.
        return activeFeatures.contains("CALL_TRACKING_ACCOUNT_LEVEL")
                || activeFeatures.contains("CALL_TRACKING_ACCOUNT_LEVEL_HIDDEN")
                || activeFeatures.contains("CALL_TRACKING_ADVERT_LEVEL")
                || activeFeatures.contains("CALL_TRACKING_ADVERT_LEVEL_WITH_BLACKLISTING");
    }

    /**
     * @return if the ad is included in the homepage category gallery
     */
    public boolean isInHomePageGallery() {
        return activeFeatures.contains("AD_GP_HP_GALLERY");
    }

    public boolean isInHomeFeedGallery() {
        return activeFeatures.contains("GALLERY");
    }

    /**
     * Returns whether the ad is eligible to be shown in the feed.
     */
    public boolean hasHomeFeedFeature() {
        return isInHomeFeedGallery();
    }

    public void setLocalId() {
        // Each call creates a new random id. Because equals and hashCode include it, calling this
        // on an ad already stored in a hash-based collection leaves that entry unfindable.
        mLocalId = UUID.randomUUID().toString();
    }

    public void setHashedUserId(String hashedUserId) {
        mHashedUserId = hashedUserId;
    }

    /**
     * Returns the Hashed user id of the Ad's Poster.
     */
    public String getHashedUserId() {
        // Returns an empty string for both null and empty values.
        return TextUtils.isEmpty(mHashedUserId) ? "" : mHashedUserId;
    }


    public Map<String, String> getPriceOptions() {
        return mPriceOptions;
    }

    public void setPriceOptions(Map<String, String> hashPriceOptions) {
        this.mPriceOptions = hashPriceOptions;
    }

    /**
     * Builds a location for display purposes from the available location values.
     *
     * @return The best location string for display for a location.
     */
    public String getBestLocalizedLocation() {
        // Precedence: localized name, then "City, State", then city alone, then state alone, then
        // a name looked up by location id, then a fixed marker. An empty localized name still wins
        // because only null is checked.
        if (getLocationLocalizedName() != null) {
            return getLocationLocalizedName();
        } else if ((getAddressCity() != null) && (getAddressCity().length() > 0)) {
            if ((getAddressState() != null) && (getAddressState().length() > 0)) {
                // City, State
                return getAddressCity() + ", " + getAddressState();
            } else {
                // City
                return getAddressCity();
            }
        } else if ((getAddressState() != null) && (getAddressState().length() > 0)) {
            // State
            return getAddressState();
        } else if (getLocationId() != null) {
            // Get a human-readable name from ID
            return ((com.ebay.app.common.location.models.Location) LocationManager.getOrCreateInstance().getItem(getLocationId())).getName();
        } else {
            // We can't figure out what to actually put here, so put something unique for debugging purposes
            return "UNKNOWN LOCATION";
        }
    }


    /* ---------------------------------------------------------
     * Ad age helpers
     * --------------------------------------------------------- */

    /**
     * An ad's "age" duration since its post date to now.
     *
     * @return age of ad in milliseconds
     */
    public long getPostAge() {
        // 0 means no post date is known, so the age is reported as 0 instead of the time since the
        // epoch.
        if (mPostDate == 0) return 0;
        long now = System.currentTimeMillis();
        long x = 0;

        try {
            Calendar postDate = Calendar.getInstance();
            postDate.setTime(new Date(mPostDate));
            x = postDate.getTime().getTime();
            x = now - x;
        } catch (Exception ex) {
            Logger.logWarningWithError(TAG, "getPostDateSeconds exception: '" + mPostDate + "'", ex);
        }
        return x;
    }

    /**
     * An ad's "age" duration since its post date to today's midnight.
     *
     * @return the age of the ad in number of days since posting
     */
    public long getPostAgeInDays() {
        //For ads that were posted during the same day, the function should return 1.
        //Subtract the non-midnight hours:minutes:seconds components of System.Time
        long postAge = getPostAge() - MiscUtils.getMillisSinceMidnight();
        // Example at 10:00: a post 30 hours old gives 30h − 10h = 20h, then 20h / 24h = 0, plus 1
        // gives 1; a post 40 hours old gives 30h and returns 2. Any post newer than the last
        // midnight gives a negative value and returns 0.
        if (postAge < 0) {
            return 0;
        } else {
            //One day is added to assure we never show 0 for ages less than 24 hours.
            return ((postAge) / 86400000L) + 1;
        }
    }


    public boolean getDetailsLoaded() {
        return mDetailsLoaded;
    }

    public boolean hasReducedPrice() {
        return mHasReducedPrice;
    }

    public void setDetailsLoaded(boolean loaded) {
        mDetailsLoaded = loaded;
    }

    public void setHasReducedPrice(boolean hasReducedPrice) {
        mHasReducedPrice = hasReducedPrice;
    }

    /* ---------------------------------------------------------
     * Methods for managing extended information
     * --------------------------------------------------------- */

    /**
     * Returns the number of pictures in the ad.
     */
    public int getPictureCount() {
        // Unlike getPictures, this does not create a list when none exists.
        return mAdPictures == null ? 0 : mAdPictures.size();
    }

    /**
     * Returns the number of pictures and videos in the ad.
     * @return the number of pictures and videos for this ad.
     */
    public int getPicturesAndVideosCount() {
        return getPictureCount() + getVideosCount();
    }

    /**
     * Adds a new ExtendedInfo to the list.
     */
    public void addExtendedInfo(ExtendedInfo extendedInfo) {
        // Duplicates are judged by ExtendedInfo.equals, and insertion order is kept.
        if (!mExtendedInfos.contains(extendedInfo)) {
            mExtendedInfos.add(extendedInfo);
        }
    }

    public List<ExtendedInfo> getExtendedInfos() {
        return mExtendedInfos;
    }

    public boolean isDealerAd() {
        // Only the first attribute whose name contains the configured dealer name is examined, and
        // only its first value. If that attribute has no values, the search stops there and the
        // result is false.
        boolean isDealership = false;

        // The configured dealer attribute is used as the indicator.
        String dealership = mAppConfig.getDealerAttributeName();
        String defaultDealership = mAppConfig.getDealerValuePrefix();

        if ((dealership != null) && (defaultDealership != null)) {
            for (AttributeData attribute : getAttributeDataList()) {
                if (attribute.getName().contains(dealership)) {
                    // Found the dealer attribute, check here
                    if (attribute.getAttributeValues().size() > 0) {
                        // If the first value begins with the configured prefix,
                        // then we consider this a dealer ad.
                        String firstValue = attribute.getAttributeValues().get(0);
                        if (firstValue.startsWith(defaultDealership)) isDealership = true;
                    }
                    break;
                }
            }
        }
        return isDealership;
    }

    /* ---------------------------------------------------------
     * SRP display getters
     * --------------------------------------------------------- */

    public String getDisplayAdRank() {
        // Pending and delayed ads show "-". Text that does not parse leaves rankValue at 0, so the
        // raw rank is shown. A rank of "750" exceeds MAXIMUM_AD_RANK and is shown as the BigStat
        // string built with 600.
        if (isPending() || isDelayed()) {
            return "-";
        } else {
            String rank = this.rank;
            int rankValue = 0;

            try {
                rankValue = Integer.parseInt(rank);
            } catch (Exception e) {
            }

            return rankValue > MAXIMUM_AD_RANK ? AppInstance.getInstance().getString(R.string.BigStat, MAXIMUM_AD_RANK) : rank;
        }
    }

    public String getDisplayAdPageNumber() {
        // Values at or above the configured maximum are capped: with a maximum of 10, "12" and
        // "10" both show the BigStat label with 10, while "9" shows "9".
        if (isPending() || isDelayed() || StringUtils.isBlank(pageNumber)) {
            return "-";
        } else {
            String pageNumber = this.pageNumber;
            int pageNumberInt = 0;

            try {
                pageNumberInt = Integer.parseInt(pageNumber);
            } catch (Exception e) {
            }

            return pageNumberInt >= mAppConfig.getMaxDisplayPageNumber() ? AppInstance.getInstance().getString(R.string.BigStat, mAppConfig.getMaxDisplayPageNumber()) : pageNumber;
        }
    }


    public String getDisplayAdViewCount() {
        // This and the next two getters show "-" for pending or delayed ads and for null or empty
        // counts; otherwise they return the raw string.
        return (isPending() || isDelayed() || (viewAdCount == null || viewAdCount.equals(""))) ? "-" : viewAdCount;
    }

    public String getDisplayAdReplyCount() {
        return (isPending() || isDelayed() || (replyCount == null || replyCount.equals(""))) ? "-" : replyCount;
    }

    public String getDisplayAdWatchlistCount() {
        return (isPending() || isDelayed() || (favoritesCount == null || favoritesCount.equals(""))) ? "-" : favoritesCount;
    }

    public String getSearchCorrelationId() {
        return mSearchCorrellationId;
    }

    public void setSearchCorrelationId(String searchCorrelationId) {
        this.mSearchCorrellationId = searchCorrelationId;
    }

    public String getRecommendationId() {
        return mRecommendationId;
    }

    public void setRecommendationId(String recommendationId) {
        this.mRecommendationId = recommendationId;
    }

    public AdPrice getPrice() {
        return getPrice(true);
    }

    /***
     * Return the price of the ad according to where it is displayed.
     * @param shouldShortenValue is a boolean value that determines if the price will be in its short
     * value
     */
    public AdPrice getPrice(boolean shouldShortenValue) {
        // A null currency code falls back to the default currency for the choice below.
        String currencyCode = getNullSafeDefaultCurrencyCode(mCurrencyCode);

        // This check also strips the currency symbol and whitespace from mPriceValue, so the
        // formatting below sees only the number.
        if (priceValueShouldBeConsideredZero()) {
            return buildFreePrice();
        } else {
            // The ISO code is added only for a non-default currency whose stored symbol equals the
            // symbol mapped from its code; such an ad shows the formatted value followed by a
            // space and the code. With a null mCurrencyCode the code is the default, so no code is
            // added.
            String displayValue = !SupportedCurrency.getDefaultCurrencyCode().equals(currencyCode) && TextUtils.equals(mCurrencySymbol, getDisplayCurrencySymbol()) ?
                    String.format("%s %s", MiscUtils.formatDecimal(mPriceValue, shouldShortenValue), currencyCode) :
                    MiscUtils.formatDecimal(mPriceValue, shouldShortenValue);
            return buildPriceWithCurrencySymbol(displayValue);
        }
    }

    /**
     * Build a Ad price for "Free" ads
     *
     * @return the price to display
     */
    private AdPrice buildFreePrice() {
        // Writes "" back into mPriceType when it was null, so later reads of getPriceType see an
        // empty string instead of null.
        mPriceType = mPriceType != null ? mPriceType : "";
        // Depending on set price type, attempt to select the correct basic price string to provide
        switch (mPriceType.toUpperCase()) {
            case "FREE":
            case "SPECIFIED_AMOUNT":
                return new AdPrice.Builder().price(mResourceRetriever.getString(R.string.Free)).showApproxString(isApprox()).build();
            case "PLEASE_CONTACT":
                return new AdPrice.Builder().price("").showApproxString(isApprox()).build();
            case "MAKE_OFFER":
                return new AdPrice.Builder().price(mResourceRetriever.getString(R.string.MakeOffer)).showApproxString(isApprox()).build();
            case "SWAP_TRADE":
                return new AdPrice.Builder().price(mResourceRetriever.getString(R.string.SwapTrade)).showApproxString(isApprox()).build();
            default:
                // Reached for unknown or empty price types. Only an empty type with the exact
                // value "0" and search allowed shows the amount with a symbol; any other case
                // shows the price type text itself, which may be empty.
                if (shouldShowFreeAsAmount()) {
                    return buildPriceWithCurrencySymbol(mPriceValue);
                } else {
                    return new AdPrice.Builder().price(mPriceType).showApproxString(isApprox()).build();
                }
        }
    }

    private boolean shouldShowFreeAsAmount() {
        // Example: type "" with value "0" and search allowed gives true; type "" with value "0.00"
        // gives false, because only the exact "0" is accepted.
        return mPriceType.isEmpty() && (mPriceValue != null && mPriceValue.equals(ZERO) && mAppConfig.isSearchAllowed());
    }

    private AdPrice buildPriceWithCurrencySymbol(String price) {
        // A null price frequency is passed on as an empty string, so AdPrice always receives a
        // frequency.
        AdPrice.Builder basePrice = new AdPrice.Builder().price(price)
                .currencySymbol(getDisplayCurrencySymbol())
                .symbolOnLeft(new SupportedCurrency().showCurrencySymbolOnTheLeft())
                .showApproxString(isApprox());
        if (mPriceFrequency == null) {
            return basePrice.priceFrequency("").build();
        } else {
            return basePrice.priceFrequency(mPriceFrequency).build();
        }
    }

    /**
     * Return the price of the ad without shortening the value.
     */
    public AdPrice getVipPrice() {
        return getPrice(false);
    }

    /**
     * Returns a displayable string for the price of the ad.
     *
     * @return the value to display for the ad
     */
    @Deprecated
    public String getSrpDisplayPrice() {
        // Makes the same zero/non-zero choice as getPrice but returns plain text formatted with
        // formatAmount. Price types are compared ignoring case, and unknown types are returned as
        // they are.
        ResourceProvider resProvider = AppInstance.getInstance();
        String currencyCode = getNullSafeDefaultCurrencyCode(mCurrencyCode);

        if (priceValueShouldBeConsideredZero()) {
            if ("SWAP_TRADE".equalsIgnoreCase(mPriceType)) {
                return resProvider.getString(R.string.SwapTrade);
            } else if ("FREE".equalsIgnoreCase(mPriceType)) {
                return resProvider.getString(R.string.Free);
            } else if ("PLEASE_CONTACT".equalsIgnoreCase(mPriceType)) {
                return "";
            } else if ("MAKE_OFFER".equalsIgnoreCase(mPriceType)) {
                return resProvider.getString(R.string.MakeOffer);
            } else if ("SPECIFIED_AMOUNT".equalsIgnoreCase(mPriceType)) {
                return resProvider.getString(R.string.Free);
            } else {
                return mPriceType;
            }
        } else {
            if (!SupportedCurrency.getDefaultCurrencyCode().equals(currencyCode) && TextUtils.equals(mCurrencySymbol, getDisplayCurrencySymbol())) {
                return String.format("%s %s", MiscUtils.formatAmount(mPriceValue), currencyCode);
            } else {
                return MiscUtils.formatAmount(mPriceValue);
            }
        }
    }

    /**
     * Returns a displayable string for the price of the ad.
     *
     * @return the value to display for the ad
     */
    @SuppressLint("StringFormatMatches")
    @Deprecated
    public String getDisplayPrice() {
        ResourceProvider resProvider = AppInstance.getInstance();
        String currencyCode = getNullSafeDefaultCurrencyCode(mCurrencyCode);
        String priceType = mPriceType;
        String priceValue = mPriceValue;
        StringBuilder priceBuf = new StringBuilder();

        // Example: type "SPECIFIED_AMOUNT" with an empty value shows Please Contact. Value "250"
        // with a currency code shows AdapterAmountFormat, then any AppConfig extras, then a Please
        // Contact or Drive Away suffix. A non-empty value with an empty currency code produces an
        // empty string.
        if ((priceType != null && priceValue != null) && (priceType.equalsIgnoreCase("SPECIFIED_AMOUNT") && priceValue.equals(""))) {
            priceBuf.append(resProvider.getString(R.string.PleaseContact));
        } else if (priceValue != null && !priceValue.equals("")) {
            if (currencyCode != null && !currencyCode.equals("")) {
                if (!priceValue.equals("")) {
                    if (priceValue.equals(ZERO)) {
                        if (priceType != null && priceType.equalsIgnoreCase("PLEASE_CONTACT")) {
                            priceBuf.append(resProvider.getString(R.string.PleaseContact));
                        } else {
                            priceBuf.append(resProvider.getString(R.string.Free));
                        }
                    } else {
                        priceBuf.append(
                                resProvider.getString(
                                        R.string.AdapterAmountFormat,
                                        SupportedCurrency.convertCurrencyCodeToSymbol(currencyCode),
                                        MiscUtils.formatAmount(priceValue),
                                        currencyCode
                                )
                        );

                        // Append any additional transient information to the end of the price
                        mAppConfig.appendAdInfo(priceBuf, this);

                        if (priceType != null && priceType.equalsIgnoreCase("PLEASE_CONTACT")) {
                            priceBuf.append(" ");
                            priceBuf.append(resProvider.getString(R.string.PleaseContact));
                        } else if (priceType != null && priceType.equalsIgnoreCase("DRIVE_AWAY")) {
                            priceBuf.append(" ");
                            priceBuf.append(resProvider.getString(R.string.DriveAway));
                        }
                    }
                }
            }
        } else if ((priceValue == null || priceValue.length() == 0) && (priceType != null && priceType.equals("FREE"))) {
            priceBuf.append(resProvider.getString(R.string.Free));
        } else {
            // Known types are replaced by localized text; any other type is shown lowercased, e.g.
            // "OTHER_TYPE" becomes "other_type".
            if (null != priceType) {
                String priceTypeString = priceType.toLowerCase();
                if (priceTypeString.equalsIgnoreCase("PLEASE_CONTACT")) {
                    priceTypeString = resProvider.getString(R.string.PleaseContact);
                } else if (priceTypeString.equalsIgnoreCase("SWAP_TRADE")) {
                    priceTypeString = resProvider.getString(R.string.SwapTrade);
                } else if (priceTypeString.equalsIgnoreCase("MAKE_OFFER")) {
                    priceTypeString = resProvider.getString(R.string.MakeOffer);
                }
                priceBuf.append(priceTypeString);
            }
        }
        return priceBuf.toString();
    }

    /**
     * Removes the currency symbol string and whitespace from the price.
     *
     * @param priceValue     with the currency symbol string possibly added
     * @param symbolToRemove currency symbol string
     * @return price value with currency symbol removed
     */
    private String valueWithCurrencySymbolRemoved(String priceValue, String symbolToRemove) {
        // Removes every occurrence of the symbol and all whitespace: "$ 1 200" with "$" becomes
        // "1200".
        return priceValue.replace(symbolToRemove, "").replaceAll("\\s+", "");
    }

    /**
     * We are using this property to determine wether the price should be considered free.
     * Remove the currency symbol from the incoming value in case it comes with it.
     *
     * @return true if the priceValue should be considered free.
     */
    public boolean priceValueShouldBeConsideredZero() {
        // This overwrites mPriceValue with the cleaned text as a side effect. For example "$0"
        // becomes "0" and counts as zero, while "0.000" does not count as zero.
        String currencyCode = getNullSafeDefaultCurrencyCode(mCurrencyCode);

        if (mPriceValue != null) {
            String text = SupportedCurrency.convertCurrencyCodeToSymbol(currencyCode);
            mPriceValue = valueWithCurrencySymbolRemoved(mPriceValue, text);
        }

        return TextUtils.isEmpty(mPriceValue) || ZERO.equals(mPriceValue) || "0.0".equals(mPriceValue) || "0.00".equals(mPriceValue);
    }

    private String getNullSafeDefaultCurrencyCode(String currencyCode) {
        return (currencyCode == null)
                ? SupportedCurrency.getDefaultCurrencyCode()
                : currencyCode;
    }

    /**
     * Return the currency symbol or empty
     *
     * @return currency symbol
     */
    public String getDisplayCurrencySymbol() {
        // Without a currency code this returns an empty string instead of the default currency's
        // symbol.
        if (mCurrencyCode != null) {
            return SupportedCurrency.convertCurrencyCodeToSymbol(mCurrencyCode);
        } else {
            return "";
        }
    }

    /* ---------------------------------------------------------
     * Helper functions
     * --------------------------------------------------------- */

    public boolean isFreeCategoryOrFreePriceTypeAd() {
        // The category is looked up before the price-type test and then dereferenced, so the
        // category id must resolve in CategoryManager; "FREE" must match exactly in uppercase.
        Category category = (Category) mCategoryRepository.getItem(getCategoryId());
        return "FREE".equals(mPriceType) ||
                category.equalsOrHasParent(mAppConfig.getSearchRequestIdText());
    }

    public boolean isWantedAd() {
        return "WANTED".equals(mAdType);
    }


    public String getJobListingBusinessLogoUrl() {
        // Returns the first label of the first attribute whose name matches; null when none
        // matches or the first match has no labels.
        List<String> jobListingBusinessLogo = getAttributeByNameRegex(AU_BUSINESS_LOGO_URL_REGEX);
        return jobListingBusinessLogo != null ? jobListingBusinessLogo.get(0) : null;
    }

    public List<String> getJobHighlights() {
        return getAttributeByNameRegex(AU_JOBS_HIGHLIGHTS_REGEX);
    }

    // Whether the price is shown as approximate
    public boolean isApprox() {
        return isTreebayAd();
    }

    public boolean isTreebayAd() {
        return false;
    }

    private List<String> getAttributeByNameRegex(String regex) {
        // The first attribute whose name matches decides the result, even when it has no labels
        // and a later match does.
        for (AttributeData attribute : getAttributeDataList()) {
            if (Pattern.matches(regex, attribute.getName())) {
                return attribute.getAttributeValueLabels().size() > 0 ? attribute.getAttributeValueLabels() : null;
            }
        }
        return null;
    }

    /* ---------------------------------------------------------
     * Overriding Parcelable functions.
     * --------------------------------------------------------- */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field written here must be read at the same position in the Parcel constructor;
        // adding a field means adding it to both places in the same order.
        dest.writeString(description);

        dest.writeInt(mDetailsLoaded ? 1 : 0);
        dest.writeInt(mHasReducedPrice ? 1 : 0);
        dest.writeInt(mIsEmbeddedTopAd ? 1 : 0);
        dest.writeInt(mIsPreviewAd ? 1 : 0);
        dest.writeInt(mShowCrossPromoLogo ? 1 : 0);
        dest.writeString(mFullAddress);
        dest.writeString(mRadius);
        dest.writeString(mAddressCity);
        dest.writeString(mAddressLatitude);
        dest.writeString(mAddressLongitude);
        dest.writeString(mAddressState);
        dest.writeString(mAddressStreet);
        dest.writeString(mAddressZipCode);
        dest.writeString(mDisplayDistance);
        dest.writeString(mCategoryId);

        dest.writeString(mCategoryName);
        dest.writeString(mCurrencyCode);
        dest.writeString(mCurrencySymbol);

        // Maps and sets go through MiscUtils helpers, and each must be read back with the matching
        // MiscUtils reader.
        MiscUtils.writeMapToParcel(dest, mHtLinks);
        dest.writeParcelable(mAdPictures, flags);
        dest.writeString(mId);
        dest.writeString(mLocalId);
        dest.writeString(mLocationId);
        dest.writeString(mLocationLatitude);
        dest.writeString(mLocationLocalizedName);
        dest.writeString(mLocationLongitude);
        dest.writeString(mLocationName);
        dest.writeString(mModificationDateTime);
        dest.writeString(mPhone);
        dest.writeString(mPriceType);
        dest.writeString(mPriceFrequency);
        dest.writeString(mPriceValue);
        dest.writeString(mHighestPriceValue);
        dest.writeLong(mPostDate);
        dest.writeLong(mExpirationDate);

        dest.writeString(rank);
        dest.writeString(viewAdCount);
        dest.writeString(pageNumber);
        dest.writeString(replyCount);
        dest.writeString(favoritesCount);

        dest.writeString(mExternalReferenceId);


        dest.writeString(mTitle);
        // The reader turns this back with AdStatus.values()[i], so each status's val must equal
        // its ordinal.
        dest.writeInt(status.val);
        dest.writeString(mUserId);
        dest.writeString(mUserEmail);

        dest.writeString(mSourceId);

        dest.writeString(mCasMerchantLogoURL);
        dest.writeString(mChannelId);
        dest.writeString(mSearchCorrellationId);
        dest.writeString(mRecommendationId);

        dest.writeString(mPosterContactName);
        dest.writeString(mCasBusinessName);
        dest.writeString(mCasProductUrl);
        dest.writeString(mStoreMultiLocationUrl);

        MiscUtils.writeMapToParcel(dest, mPriceOptions);
        MiscUtils.writeMapToParcel(dest, mContactMethods);
        MiscUtils.writeCollectionToParcel(dest, activeFeatures);
        MiscUtils.writeCollectionToParcel(dest, purchasedFeatures);
        dest.writeString(mActiveListingType);
        dest.writeString(mActiveListingTypeLabel);
        dest.writeTypedList(mExtendedInfos);
        MiscUtils.writeMapToParcel(dest, mHtVideos);
        dest.writeString(mJobLink);
        dest.writeString(mFeedSource);
        dest.writeTypedList(mAdSlots);
        dest.writeTypedList(mInlineAdSlots);

        dest.writeTypedList(mAttributeDataList);

        dest.writeString(mHashedUserId);

        dest.writeInt(mResultPageIndex);
        dest.writeParcelable(mPolicyRequired, flags);

        // -1 marks a missing special ad type; the reader must handle that value.
        dest.writeInt((mSpecialAdType == null) ? -1 : mSpecialAdType.ordinal());
        dest.writeString(mPosterEmail);
    }


    // Function called when a new object is created by unflattening data
    public Ad(Parcel in) {
        // Runs the default constructor first, so the collaborators and the lists filled by
        // readTypedList below already exist.
        this();
        description = in.readString();
        // The formatted description is rebuilt from HTML here: carriage returns are dropped and
        // newlines become line breaks, with ListTagHandler handling list tags.
        if (description != null) {
            mFormattedDescription = Html.fromHtml(
                    description.replace("\r", "").replace("\n", "<br/>"), null, new ListTagHandler());
        }

        mDetailsLoaded = (in.readInt() == 1);
        mHasReducedPrice = (in.readInt() == 1);
        mIsEmbeddedTopAd = (in.readInt() == 1);
        mIsPreviewAd = (in.readInt() == 1);
        mShowCrossPromoLogo = (in.readInt() == 1);
        mFullAddress = in.readString();
        mRadius = in.readString();
        mAddressCity = in.readString();
        mAddressLatitude = in.readString();
        mAddressLongitude = in.readString();
        mAddressState = in.readString();
        mAddressStreet = in.readString();
        mAddressZipCode = in.readString();
        mDisplayDistance = in.readString();
        mCategoryId = in.readString();

        mCategoryName = in.readString();
        mCurrencyCode = in.readString();
        mCurrencySymbol = in.readString();

        mHtLinks = MiscUtils.readStringHashtable(in);
        mAdPictures = in.readParcelable(AdPictureList.class.getClassLoader());
        mId = in.readString();
        mLocalId = in.readString();
        mLocationId = in.readString();
        mLocationLatitude = in.readString();
        mLocationLocalizedName = in.readString();
        mLocationLongitude = in.readString();
        mLocationName = in.readString();
        mModificationDateTime = in.readString();
        mPhone = in.readString();
        mPriceType = in.readString();
        mPriceFrequency = in.readString();
        mPriceValue = in.readString();
        mHighestPriceValue = in.readString();
        mPostDate = in.readLong();
        mExpirationDate = in.readLong();
        rank = in.readString();
        viewAdCount = in.readString();
        pageNumber = in.readString();
        replyCount = in.readString();
        favoritesCount = in.readString();
        mExternalReferenceId = in.readString();

        // Goes through setTitle so the emoji-converted title is recomputed, since it is not in the
        // parcel.
        setTitle(in.readString());
        status = AdStatus.values()[in.readInt()];
        mUserId = in.readString();
        mUserEmail = in.readString();
        mSourceId = in.readString();

        mCasMerchantLogoURL = in.readString();
        mChannelId = in.readString();
        mSearchCorrellationId = in.readString();
        mRecommendationId = in.readString();

        mPosterContactName = in.readString();
        mCasBusinessName = in.readString();
        mCasProductUrl = in.readString();
        mStoreMultiLocationUrl = in.readString();

        mPriceOptions = MiscUtils.readStringLinkedMap(in);
        mContactMethods = MiscUtils.readContactMethodMap(in);
        activeFeatures = MiscUtils.readStringSet(in);
        purchasedFeatures = MiscUtils.readStringSet(in);
        mActiveListingType = in.readString();
        mActiveListingTypeLabel = in.readString();
        // readTypedList fills lists that already exist, which is why the default constructor must
        // create these three lists.
        in.readTypedList(mExtendedInfos, ExtendedInfo.CREATOR);
        mHtVideos = MiscUtils.readStringListHashtable(in);
        mJobLink = in.readString();
        mFeedSource = in.readString();
        in.readTypedList(mAdSlots, AdSlot.CREATOR);
        in.readTypedList(mInlineAdSlots, InlineAdSlot.CREATOR);

        // A fresh list is created before the attributes are read into it.
        mAttributeDataList = new ArrayList<AttributeData>();
        in.readTypedList(mAttributeDataList, AttributeData.CREATOR);
        mHashedUserId = in.readString();

        mResultPageIndex = in.readInt();
        mPolicyRequired = in.readParcelable(PolicyRequired.class.getClassLoader());

        mSpecialAdType = MiscUtils.readSpecialAdType(in);
        mPosterEmail = in.readString();
    }

    /**
     * Create an ad object from an InputStream which represents the flattened XML returned by CAPI.
     */
    public static Ad createFromCapiRawAd(InputStream in) {

        // Parses the XML with Simple XML's Persister into RawCapiAd, then maps it to an Ad.
        RawCapiAd rawCapiAd;
        try {
            Persister serializer = new Persister();
            rawCapiAd = serializer.read(RawCapiAd.class, in);
        } catch (Exception ex) {
            Logger.logErrorWithThrowable(TAG, "Exception de-serializing Ad", ex);
            // Any parse failure is logged and rethrown unchecked, so callers get no Ad and must
            // handle the RuntimeException.
            throw new RuntimeException(ex);
        }

        Ad ad = new CapiAdMapper().mapFromRaw(rawCapiAd);
        // Marks the ad as fully loaded because this path reads a complete ad.
        ad.setDetailsLoaded(true);

        return ad;
    }

    @Override
    public boolean equals(Object obj) {
        boolean areTheySame = false;

        // Two ads are equal when their server id, embedded-top-ad flag and local id all match; two
        // nulls count as a match.
        if ((this == obj)) {
            areTheySame = true;
        } else if ((obj == null) || (!(obj instanceof Ad))) {
            areTheySame = false;
        } else {
            Ad ad = (Ad) obj;
            areTheySame = ((mId == null) ? (ad.mId == null) : mId.equals(ad.mId))
                    && (ad.mIsEmbeddedTopAd == mIsEmbeddedTopAd)
                    && ((mLocalId == null) ? (ad.mLocalId == null) : mLocalId.equals(ad.mLocalId));
        }

        return areTheySame;
    }

    @Override
    public int hashCode() {
        // Uses only the id and the local id; ads that differ only in the embedded flag share a
        // hash, which equals still allows.
        int idHash = ((mId == null) ? 0 : mId.hashCode());
        int localIdHash = ((mLocalId == null) ? 0 : mLocalId.hashCode());

        return idHash * 31 + localIdHash;
    }

    /**
     * Returns an intent that shows the ad's address on a map.
     */
    public Intent getMapIntent() {
        // Builds a geo URI: with coordinates, "geo:0,0?q=lat,lng(label)" with the address as an
        // encoded label; without them, the encoded address is the query.
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("geo:0,0?q=");

        String latitudeStr = getAddressLatitude();
        String longitudeStr = getAddressLongitude();
        // Uses the same fallback as getLocation: if either address coordinate is null, both come
        // from the location fields.
        if (latitudeStr == null || longitudeStr == null) {
            latitudeStr = getLocationLatitude();
            longitudeStr = getLocationLongitude();
        }

        if (latitudeStr != null && longitudeStr != null) {
            uriBuilder.append(latitudeStr);
            uriBuilder.append(",");
            uriBuilder.append(longitudeStr);
            uriBuilder.append("(");
            uriBuilder.append(Uri.encode(getAddressString()));
            uriBuilder.append(")");
        } else {
            uriBuilder.append(Uri.encode(getAddressString()));
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uriBuilder.toString()));
    }

    /**
     * Builds a displayable address from the available address parts.
     *
     * @param includeZipCode whether the zip code may be part of the address
     * @return the address to display
     */
    public String getAddressString(boolean includeZipCode) {
        // Missing parts become empty strings so the later checks can compare lengths without
        // checking for null.
        String fullAddress = getFullAddress();
        String neighborhood = getNeighborhood();
        String street = getAddressStreet();
        String city = getAddressCity();
        String state = getAddressState();
        String zipCode = getAddressZipCode();
        StringBuilder addressBuf = new StringBuilder();

        if (fullAddress == null) {
            fullAddress = "";
        }
        if (neighborhood == null) {
            neighborhood = "";
        }
        if (street == null) {
            street = "";
        }
        if (city == null) {
            city = "";
        }
        if (state == null) {
            state = "";
        }
        // Turning off the zip code also sends the method into the branch used when there is no zip
        // code.
        if (zipCode == null || !includeZipCode) {
            zipCode = "";
        }

        // With no city, state, full address or street, the result is "<postal label> zip" when the
        // config allows it and a zip exists, otherwise the localized location name.
        if (city.equals("") && state.equals("") && fullAddress.equals("") && street.equals("")) {
            // No address parts, fall back to the postal code or the location name
            if (mAppConfig.showPostalCodeAsLocation() && zipCode.length() > 0) {
                return AppInstance.getInstance().getResources().getString(R.string.postal_code_label) + " " + zipCode;
            }
            return getLocationLocalizedName();
        }

        // A full address wins outright and is used as it stands, ignoring every other part.
        if (fullAddress.length() > 0) {
            addressBuf.append(fullAddress);
        } else if (zipCode.equals("")) {
            // Without a zip code: "street, city, state", e.g. "12 Main St, Springfield, IL". The
            // neighborhood is not used in this branch.
            if (street.length() > 0) {
                addressBuf.append(street);
            }
            if (street.length() > 0 && city.length() != 0) {
                addressBuf.append(", ");
            }
            if (city.length() > 0) {
                addressBuf.append(city);
            }
            // The comma before the state depends on the buffer length, so "street, state" also
            // works when the city is missing.
            if (addressBuf.length() > 0 && state.length() != 0) {
                addressBuf.append(", ");
            }
            if (state.length() > 0) {
                addressBuf.append(state);
            }
        } else {
            // With a zip code and no street, the neighborhood comes first: "Downtown, Springfield,
            // IL 62701"; with a street it is "12 Main St, Springfield, IL 62701".
            if (street.equals("")) {
                if (neighborhood.length() > 0) {
                    addressBuf.append(neighborhood);
                }
                if (neighborhood.length() > 0 && city.length() > 0) {
                    addressBuf.append(", ");
                }
                if (city.length() > 0) {
                    addressBuf.append(city);
                }
            } else {
                addressBuf.append(street);
                if (city.length() > 0) {
                    addressBuf.append(", ");
                    addressBuf.append(city);
                }
            }
            if (state.length() > 0) {
                if (addressBuf.length() > 0) {
                    addressBuf.append(", ");
                }
                addressBuf.append(state);
            }
            if (zipCode.length() > 0) {
                addressBuf.append(" ");
            }
            addressBuf.append(zipCode);
        }
        return addressBuf.toString();
    }

    public String getAddressString() {
        return getAddressString(true);
    }

    /* ---------------------------------------------------------
     * Helper functions
     * --------------------------------------------------------- */

    /**
     * Copies the statistics of the given ad that differ from this ad's.
     *
     * @param ad - the ad with the new statistics
     * @return true if any statistic changed
     */
    public boolean updateStats(Ad ad) {
        // Only non-null values that differ replace the current ones, so a partial update never
        // clears stored statistics; the return value tells the caller whether anything changed.
        boolean isAdChanged = false;

        if (ad.rank != null && !ad.rank.equals(this.rank)) {
            this.rank = ad.rank;
            isAdChanged = true;
        }

        if (ad.viewAdCount != null && !ad.viewAdCount.equals(this.viewAdCount)) {
            this.viewAdCount = ad.viewAdCount;
            isAdChanged = true;
        }

        if (ad.mapCount != null && !ad.mapCount.equals(this.mapCount)) {
            this.mapCount = ad.mapCount;
            isAdChanged = true;
        }

        if (ad.phoneCount != null && !ad.phoneCount.equals(this.phoneCount)) {
            this.phoneCount = ad.phoneCount;
            isAdChanged = true;
        }

        if (ad.pageNumber != null && !ad.pageNumber.equals(this.pageNumber)) {
            this.pageNumber = ad.pageNumber;
            isAdChanged = true;
        }

        if (ad.replyCount != null && !ad.replyCount.equals(this.replyCount)) {
            this.replyCount = ad.replyCount;
            isAdChanged = true;
        }

        if (ad.favoritesCount != null && !ad.favoritesCount.equals(this.favoritesCount)) {
            this.favoritesCount = ad.favoritesCount;
            isAdChanged = true;
        }

        return isAdChanged;
    }

    public boolean isZipRecruiterAd() {
        // Builds new partner settings from AppConfig on each call; an ad qualifies only when the
        // partner is enabled and accepts this ad.
        ExternalPartnerSettings externalPartnerSettings = mAppConfig.createExternalPartner();
        return externalPartnerSettings.isEnabled()
                && externalPartnerSettings.isAdEligible(this);
    }

    public boolean isComFreeAd() {
        // Same pattern using the other partner configuration: it must be available and must accept
        // this ad.
        ExternalPartner externalPartner = mAppConfig.createExternalPartnerConfig();
        return externalPartner.isAvailable()
                && externalPartner.isEligible(this);
    }

    public boolean isSpecialAdTypeCasAd() {
        return (mSpecialAdType == SpecialAdType.CAS);
    }

    public boolean isCASAd() {
        // Check if this ad is set to CAS using
        // the special ad enum
        if (isSpecialAdTypeCasAd()) return true;

        // Without a config, the runtime config can't be evaluated
        if (mAppConfig == null) return false;

        // Check app config
        CasAdConfig config = mAppConfig.createCasProvider();
        // A fresh CasAdConfig is built on every call; the ad qualifies only when CAS is enabled
        // and the config accepts this ad.
        return config.isEnabled() && config.isEligible(this);
    }

    /**
     * @return true if the ad is assigned to the "Jobs" category
     */
    public boolean isJobsAd() {
        // The category must resolve in CategoryManager. The ad matches when the value returned by
        // getCurrentLanguage equals the category id or is the category or one of its parents.
        Category category = (Category) mCategoryRepository.getItem(getCategoryId());
        return mAppConfig.getCurrentLanguage().equals(category.getId()) || category.equalsOrHasParent(mAppConfig.getCurrentLanguage());
    }

    /**
     * @return true if the ad is assigned to the "Pets" category
     */
    public boolean isPetsAd() {
        // Checks whether the category or one of its parents matches the value returned by
        // mAppConfig.getSessionTokenValue().
        Category category = (Category) mCategoryRepository.getItem(getCategoryId());
        return category.equalsOrHasParent(mAppConfig.getSessionTokenValue());
    }

    /**
     * @return true if the ad is assigned to the "Real Estate" category
     */
    public boolean isRealEstateAd() {
        // Checks whether the category or one of its parents matches the value returned by
        // mAppConfig.getAllowedFileExtensionsValue().
        Category category = (Category) mCategoryRepository.getItem(getCategoryId());
        return category.equalsOrHasParent(mAppConfig.getAllowedFileExtensionsValue());
    }

    /**
     * @return true if the ad is assigned to the "Autos" category and it's a dealer ad
     */
    public boolean isAutoDealerAd() {
        // Both checks must pass; the category check runs first.
        return isAutosAd() && isDealerAd();
    }

    /**
     * @return true if the ad is assigned to the "Autos" category
     */
    public boolean isAutosAd() {
        // The category must resolve in CategoryManager, and its id or a parent id must equal the
        // configured autos category id.
        Category category = (Category) mCategoryRepository.getItem(getCategoryId());
        return category.equalsOrHasParent(mAppConfig.getAutosCategoryId());
    }

    /**
     * @return true if VIP should be enabled
     */
    public boolean hasVIP() {
        // Without a config, the VIP is allowed by default.
        if (null == mAppConfig) {
            return true;
        }

        // Carousel place holders have no VIP
        if (isCarouselPlaceHolder()) {
            return false;
        }

        // Uses the raw embedded flag, not the gate used by getAdProvider, so any embedded top ad
        // has no VIP even when that gate is off.
        if (isEmbeddedTopAd()) {
            return false;
        }

        return true;
    }

    public boolean isCarouselPlaceHolder() {
        if (null == mAppConfig) {
            return false;
        }

        // Returns false without a config; otherwise carousel must be enabled in general and for
        // this specific ad.
        CarouselConfig config = mAppConfig.createCarouselConfig();
        return config.isEnabled() && config.isEnabledFor(this);
    }

    /**
     * @return true if response is embedded SRP top ad and if embedded SRP top ad gate is active
     */
    private boolean isEmbeddedSrpTopAd() {
        if (null == mAppConfig) {
            return false;
        }
        // Both the ad's embedded flag and the active gate are needed.
        TopAdGate config = mAppConfig.createEmbeddedAdConfig();
        return mIsEmbeddedTopAd && config.isActive();
    }

    /**
     * AdInterface lifecycle hooks; this class does nothing in any of them.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public boolean supportsFavorites() {
        // CAS ads, external-partner ads, expired ads and the signed-in user's own ads cannot be
        // favorited.
        return !isCASAd()
                && !isZipRecruiterAd()
                && !isExpired()
                && !isTreebayAd()
                && !belongsToSignedInUser();
    }

    public Uri getZipRecruiterAdExternalWebsiteUri() {
        // Looks up the link stored under the partner's name. Missing, blank or invalid URLs give
        // null; valid ones are returned after StringUtils.normalizeHttpScheme.
        String uriString = getLinks().get(mAppConfig.createExternalPartner().getPartnerName());
        if (!StringUtils.isBlank(uriString) && URLUtil.isValidUrl(uriString)) {
            return Uri.parse(StringUtils.normalizeHttpScheme(uriString));
        } else {
            return null;
        }
    }

    public Uri getCASExternalWebsiteUri() {
        // Same validation as the partner link, keyed by the CAS tracking label.
        String uriString = getLinks().get(mAppConfig.createCasProvider().getTrackingLabel());
        if (!StringUtils.isBlank(uriString) && URLUtil.isValidUrl(uriString)) {
            return Uri.parse(StringUtils.normalizeHttpScheme(uriString));
        } else {
            return null;
        }
    }

    public Uri getComfreeExternalWebsiteUri() {
        // Same validation, keyed by the label of the other external partner configuration.
        String uriString = getLinks().get(mAppConfig.createExternalPartnerConfig().getLabel());
        if (!StringUtils.isBlank(uriString) && URLUtil.isValidUrl(uriString)) {
            return Uri.parse(StringUtils.normalizeHttpScheme(uriString));
        } else {
            return null;
        }
    }

    public Uri getExternalWebsiteUri() {
        String uriString = getLinks().get(mAppConfig.getExternalWebsiteTypeValue());

        // To ease testing some settings can allow a specific behavior for the external website button
        if (AppSettingsManager.getInstance().isDebugEnabled() && mUseExternalWebsiteInTestMode) {
            // This check comes before the link checks, so when debug is enabled and test mode is
            // set, a fixed test page replaces the ad's own link.
            return Uri.parse("http://www.google.com");
        }

        if (!StringUtils.isBlank(uriString) && URLUtil.isValidUrl(uriString)) {
            return Uri.parse(StringUtils.normalizeHttpScheme(uriString));
        } else {
            return null;
        }
    }

    /**
     * Only for testing
     */
    public void useExteranlWebsiteInTestMode() {
        // Sets the flag that getExternalWebsiteUri checks, which has an effect only while debug is
        // enabled.
        mUseExternalWebsiteInTestMode = true;
    }

    /**
     * Determines how many days until the ad expires
     *
     * @return the number of days until this ad expires
     */
    public long daysUntilAdExpires() {
        // Returns -1 for inactive ads and for ads without an expiration date; otherwise returns
        // the day count from now to expiry given by MiscUtils.daysBetween.
        if (!isActive() || mExpirationDate == 0) {
            return -1;
        }
        Calendar expiryDate = Calendar.getInstance();
        expiryDate.setTime(new Date(mExpirationDate));
        return MiscUtils.daysBetween(Calendar.getInstance(), expiryDate);
    }

    /**
     * Compare the new and old attributes. Any attributes with the same name will be assigned all of
     * their contents to the new set of attributes for a new category
     *
     * @param newAttributes The new set of attributes based on the new category
     */
    public void setAttributesForNewCategory(List<AttributeData> newAttributes) {
        // For each new attribute with the same name as an old one, the old values are carried
        // over, and the new list then replaces the old one. Attributes only in the old list are
        // dropped.
        if (mAttributeDataList != null) {
            for (AttributeData newAttribute : newAttributes) {
                if (newAttribute != null) {
                    for (AttributeData oldAttribute : mAttributeDataList)
                        // Skip null list elements
                        if (oldAttribute != null && oldAttribute.getName().equals(newAttribute.getName())) {
                            // Attribute names match. Grab any fields that have changed
                            if (oldAttribute.getOptionsList() != null) {
                                newAttribute.setOptionsList(oldAttribute.getOptionsList());
                            }
                            if (oldAttribute.getSelectedOption() != null) {
                                newAttribute.setSelectedOption(oldAttribute.getSelectedOption());
                            }
                            if (oldAttribute.getRangeStart() != null) {
                                newAttribute.setRangeStart(oldAttribute.getRangeStart());
                            }
                            if (oldAttribute.getRangeEnd() != null) {
                                newAttribute.setRangeEnd(oldAttribute.getRangeEnd());
                            }
                            // For RANGE attributes, the old selected option such as "100,500"
                            // fills any range start or end still null, giving 100 and 500; with
                            // fewer than two parts nothing is filled.
                            if ("RANGE".equalsIgnoreCase(newAttribute.getSubType())) {
                                if (oldAttribute.getSelectedOption() != null) {
                                    String[] values = oldAttribute.getSelectedOption().split(",");
                                    if (values.length >= 2) {
                                        String start = values[0];
                                        String end = values[1];

                                        if (newAttribute.getRangeStart() == null) {
                                            newAttribute.setRangeStart(start);
                                        }
                                        if (newAttribute.getRangeEnd() == null) {
                                            newAttribute.setRangeEnd(end);
                                        }
                                    }
                                }
                            }

                            // These three values are always copied, even when the old ones are
                            // null.
                            newAttribute.setAttributeValueLabels(oldAttribute.getAttributeValueLabels());
                            newAttribute.setAttributeValues(oldAttribute.getAttributeValues());
                            newAttribute.setPreviewDateDisplayData(oldAttribute.getPreviewDateDisplayData());
                        }
                }
            }
        }

        mAttributeDataList = newAttributes;
    }

    public static String getApiPriceTypeName(String priceTypeToken) {
        // A null token is logged and treated as "FREE".
        if (priceTypeToken == null) {
            Logger.logError(TAG, "getApiPriceTypeName(): Price type token was null - returning FREE");
            return "FREE";
        }

        // Known tokens map to themselves. Anything else, including a lowercase "free", is logged
        // as an error and becomes "FREE".
        switch (priceTypeToken) {
            case "PLEASE_CONTACT":
                return "PLEASE_CONTACT";
            case "FREE":
                return "FREE";
            case "SWAP_TRADE":
                return "SWAP_TRADE";
            case "SPECIFIED_AMOUNT":
                return "SPECIFIED_AMOUNT";
            case "MAKE_OFFER":
                return "MAKE_OFFER";
        }
        Logger.logError(TAG, "getApiPriceTypeName(): Price type name look-up failed - returning FREE");
        return "FREE";
    }

    public boolean hasPopulatedAddressElement() {
        // getAddressString can fall back to the localized location name, so an ad with only a
        // location name still returns true.
        return !TextUtils.isEmpty(getAddressString())
                || !TextUtils.isEmpty(getAddressStreet())
                || !TextUtils.isEmpty(getAddressZipCode());
    }

    /**
     * Returns true if it is allowed to chat with this ad. Note that the ad needs to have been fully
     * loaded in order for this to be accurate.
     *
     * @return True if chat is allowed for this ad
     */
    public boolean isChatEnabledForThisAd() {
        // The answer depends on fields filled by a full load, which is why a partly loaded ad may
        // give a wrong result.
        return mAppConfig.getMessageBoxConfig().canChatAbout(this);
    }

    /**
     * Returns true if it is allowed to email with this ad. Note that the ad needs to have been fully
     * loaded in order for this to be accurate.
     *
     * @return True if email is allowed for this ad
     */
    public boolean isEmailEnabledForAd() {
        return mAppConfig.getMessageBoxConfig().isEmailContactMethodEnabled(this);
    }


    /**
     * Returns a bitmask indicating ad type and price type.
     * May be one (or none) of the following flags (bits):
     * b0000.0001   offered (h.01)
     * b0000.0010   wanted  (h.02)
     * b0001.0000   specified price (h.10)
     * b0010.0000   free (h.20)
     * b0100.0000   please contact (h.40)
     * b1000.0000   swap/trade (h.80)
     */
    public int getAdTypeAndPriceMask() {

        // Example: "OFFERED" with "FREE" gives 0x01 | 0x20 = 0x21 (33); "WANTED" with "SWAP_TRADE"
        // gives 0x82 (130); "MAKE_OFFER" falls back to the specified-amount bit 0x10.
        int mask = 0;

        String adType = getAdType();
        String priceType = getPriceType();

        // ad type
        // neither - no ad type flag is set
        // wanted - 0x02
        // anything else - offered, 0x01
        mask |= adType != null
                ? adType.equals("WANTED")
                ? 0x02
                : 0x01
                : 0x00;

        // price options
        // unknown price types count as specified amount
        mask |= priceType != null
                ? priceType.equals("SPECIFIED_AMOUNT")
                ? 0x10
                : priceType.equals("FREE")
                ? 0x20
                : priceType.equals("PLEASE_CONTACT")
                ? 0x40
                : priceType.equals("SWAP_TRADE")
                ? 0x80
                : 0x10
                : 0x00;

        Logger.logDebug(TAG, "PostAdHelpers: adType '" + adType + "' priceType '" + priceType + "' mask " + mask);

        return mask;
    }

    public Ad makeCopy() {
        // Deep copy through a JSON round trip. Transient fields are skipped, and Gson builds the
        // copy through the no-argument constructor, so the copy gets fresh singletons and
        // recomputes its Unicode title when it is read.
        Gson g = new GsonBuilder().create();

        String serialized = g.toJson(this);

        return g.fromJson(serialized, Ad.class);
    }

    /**
     * @return true if the ad has video attachment enabled and available
     */
    public boolean hasVideos() {
        // Videos count only when the config flag behind isReviewEnabled is on and the map is not
        // empty.
        return mAppConfig.isReviewEnabled() && getVideos() != null && !getVideos().isEmpty();
    }

    public String getActiveListingType() {
        return mActiveListingType;
    }

    public void setActiveListingType(String listingType) {
        this.mActiveListingType = listingType;
    }

    public String getActiveListingTypeLabel() {
        return mActiveListingTypeLabel;
    }

    public void setActiveListingTypeLabel(String listingTypeLabel) {
        this.mActiveListingTypeLabel = listingTypeLabel;
    }

    public boolean hasPaidListingType() {
        // Any non-empty listing type other than exactly "FREE" counts as paid.
        return !TextUtils.isEmpty(mActiveListingType) && !"FREE".equals(mActiveListingType);
    }

    public void setPosterEmail(String posterEmail) {
        mPosterEmail = posterEmail;
    }

    public String getPosterEmail() {
        return mPosterEmail;
    }

    public void setEmbeddedTopAd(boolean isEmbeddedTopAd) {
        this.mIsEmbeddedTopAd = isEmbeddedTopAd;
    }

    public boolean isEmbeddedTopAd() {
        return mIsEmbeddedTopAd;
    }

    public boolean allowAdDuplication() {
        // CAS ads and carousel placeholders may appear more than once in a list.
        return isCASAd() || isCarouselPlaceHolder();
    }

    public boolean isPreviewAd() {
        return mIsPreviewAd;
    }

    public boolean shouldShowCrossPromotionLogo() {
        return mShowCrossPromoLogo;
    }

    public void setShowCrossPromotionLogo(boolean showCrossPromoLogo) {
        this.mShowCrossPromoLogo = showCrossPromoLogo;
    }

    public void setPreviewAd(boolean mIsPreviewAd) {
        this.mIsPreviewAd = mIsPreviewAd;
    }

    /**
     * The int given to each status is written to parcels, and the reader indexes AdStatus.values()
     * with it, so new constants must go at the end with the next number.
     */
    public enum AdStatus {
        ACTIVE(0),
        PENDING(1),
        DELAYED(2),
        DELETED(3),
        INACTIVE(4),
        PAUSED(5),
        PAYABLE(6),
        UPLOADING(7),
        EXPIRED(8),
        ARCHIVED(9),
        CREATED(10);

        @Override
        public String toString() {
            // These lowercase labels are for display; setStatus(String) uses Enum.valueOf on the
            // constant names, so these labels cannot be passed back to it.
            switch (this) {
                case ACTIVE:
                    return "active";
                case PENDING:
                    return "pending";
                case DELAYED:
                    return "delayed";
                case DELETED:
                    return "deleted";
                case INACTIVE:
                    return "inactive";
                case PAUSED:
                    return "paused";
                case PAYABLE:
                    return "payable";
                case UPLOADING:
                    return "upload in progress";
                case EXPIRED:
                    return "expired";
                case ARCHIVED:
                    return "archived";
                case CREATED:
                    return "created";
                default:
                    return "unknown";
            }
        }

        private int val;

        AdStatus(int val) {
            this.val = val;
        }
    }

    public boolean canBeShared() {
        // Only active ads that are not external-partner ads can be shared.
        return isActive() && !isZipRecruiterAd() && !isExpired();
    }
}
