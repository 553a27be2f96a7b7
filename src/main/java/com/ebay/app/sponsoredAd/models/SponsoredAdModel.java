/*
 * Collects the targeting values for one sponsored ad request. The values come from a listing ad,
 * from a category, location and search-parameter bundle, or from a location alone. Each
 * constructor stores the placement and ids. loadConfigValues then expands the location and
 * category ids into normalized level names through the shared SponsoredAdConfig singleton, and
 * applyAttribute maps attribute or search keys onto vehicle, property and seller fields. The ad
 * and bundle constructors stop early when that singleton is null. toString picks the unit id
 * lookup for the placement and passes this model to most of those lookups.
 */
package com.ebay.app.sponsoredAd.models;

import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import java.util.Locale;

/**
 * Holds the targeting values of a sponsored ad placement; {@link #toString()} resolves the ad unit id.
 */
public class SponsoredAdModel {
    private static final String LOG_TAG = Logger.tagFor(SponsoredAdModel.class);

    /**
     * Stores the impression origin information.
     */
    private SponsoredAdPlacement mPlacement = SponsoredAdPlacement.UNDEFINED;

    /**
     * Search keyword, normalized through fixKeywordString both in the bundle constructor and in
     * setEncodedQuery; it stays null when no query was given.
     */
    private String mEncodedQuery;
    private String mLocationId;
    private String mCategoryId;
    private String mAdId;
    private String mAdType;
    /**
     * Min and max come from the bundle's minPrice and maxPrice entries, or both equal the ad's
     * single price value when the model is built from an ad.
     */
    private String mMinPrice;
    private String mMaxPrice;
    private String mVipPriceValue;
    /**
     * Empty string rather than null when the bundle constructor gets no bundle or no priceType
     * entry; from an ad it is the ad's own price type.
     */
    private String mPriceType;
    private String mPosterContactName;
    private String mSearchText;

    /**
     * Stores the location level information of the ad.
     */
    private String mLocationLevel1;
    private String mLocationLevel2;
    private String mLocationLevel3;
    private String mLocationLevel4;
    /**
     * Set only for treebay ads, to the ad's location name.
     */
    private String mTreebayLocation;

    /**
     * Stores the ad slot name information of the ad.
     */
    private String mAdSlot;
    private String mContentUrl;

    /**
     * Stores the category information of the ad.
     */
    private String mCategoryLevel1;
    private String mCategoryLevel2;
    private String mCategoryLevel3;
    private String mCategoryLevel4;
    private String mCategoryLevel5;
    /**
     * Id of the level-1 ancestor of mCategoryId, looked up through CategoryManager in
     * loadConfigValues.
     */
    private String mRootCategoryId;

    /**
     * Stores the attribute information of the ad.
     */
    private String mFuelType;
    private String mDriveTrain;
    private String mColour;
    private String mRegistrationNumber;
    private String mVin;
    private String mVehicleType;
    /**
     * Written both by the forsaleby aliases and by forsalebyhousing, so whichever is applied last
     * wins.
     */
    private String mForSaleBy;
    private String mForRentByHousing;
    private String mNumberBedrooms;
    private String mNumberBathrooms;
    private String mFurnished;
    private String mDwellingType;

    private String mAbn;
    private String mWebsite;

    /**
     * These three flags are only filled from an ad; the bundle constructor leaves them false.
     */
    private boolean mIsCasAd;
    private boolean mIsDealerAd;
    private boolean mIsAutosAd;

    /**
     * 0 by default, set to 1 only by the constructor that takes an ad plus explicit category and
     * location ids.
     */
    private int sourceType = 0;
    /**
     * Assigned before any loadConfigValues call, which needs it for the root category lookup.
     */
    private CategoryManager categoryService;

    /**
     * y or n from the account's login state, set only by the bundle constructor and null
     * otherwise.
     */
    private String mUserLoggedIn;

    private String mCarMake;
    private String mCarModel;
    private String mCarYear;
    /**
     * Holds the same value as mForSaleBy whenever it is set through the forsaleby aliases.
     */
    private String mSellerType;
    private String mCarBodyType;


    /**
     * categoryService is assigned first because applyAd may reach loadConfigValues, which uses it.
     * With a null ad or config only categoryService is set and the placement stays UNDEFINED, so
     * toString reports an unknown unit id.
     */
    public SponsoredAdModel(SponsoredAdPlacement placement, Ad ad) {
        categoryService = CategoryManager.getInstance();
        applyAd(placement, ad);
    }

    public SponsoredAdModel(SponsoredAdPlacement placement, String categoryId,
                            String locationId, Bundle searchParams) {
        // Without the config singleton the constructor returns at once, leaving every field at its
        // default, including a null categoryService and an UNDEFINED placement.
        if (SponsoredAdConfig.getInstance() == null) {
            return;
        }
        categoryService = CategoryManager.getInstance();
        applyPlacementIds(placement, categoryId, locationId);
        loadConfigValues();

        // Price type is read even when there is no query, and defaults to an empty string.
        mPriceType = searchParams == null ? "" :
                MiscUtils.defaultIfNull(searchParams.getString("priceType"), "");

        // Attributes, prices and ad type are only read when the bundle holds a q entry; a bundle
        // with carmake but no q leaves mCarMake null.
        if (searchParams != null && searchParams.getString("q") != null) {
            mEncodedQuery = SponsoredAdConfig.getInstance().fixKeywordString(searchParams.getString("q"));
            // Every key is offered to applyAttribute, including q and the price keys, which fall
            // to its default branch and are ignored unless they contain .abn or .website; keys
            // whose string value is null are skipped.
            for (String key : searchParams.keySet()) {
                applyAttribute(key, searchParams.getString(key));
            }

            mMinPrice = searchParams.getString("minPrice");
            mMaxPrice = searchParams.getString("maxPrice");
            mAdType = searchParams.getString("adType");
            // Ad type is lower-cased with the device locale and becomes an empty string when it is
            // missing.
            mAdType = mAdType == null ? "" : mAdType.toLowerCase(Locale.getDefault());
        }
        mUserLoggedIn = UserAccountManager.getInstance().isLoggedIn() ? "y" : "n";
    }

    /**
     * The address is passed as the location id, with no category and no search bundle, so the
     * price type ends up empty and no attributes are read.
     */
    public SponsoredAdModel(SponsoredAdPlacement placement, String address) {
        this(placement, null, address, null);
    }

    /**
     * After building from the ad, non-empty category or location ids replace the ad's own ids and
     * the level names are reloaded from them.
     */
    public SponsoredAdModel(Ad ad, SponsoredAdPlacement placement, String categoryId, String locationId) {
        this(placement, ad);
        applyIds(categoryId, locationId);
        sourceType=1;
    }

    /**
     * Empty or null ids keep the values already set; loadConfigValues still runs, so levels are
     * recomputed for whichever non-empty ids remain.
     */
    private void applyIds(String categoryId, String locationId) {
        if (!TextUtils.isEmpty(categoryId)) {
            mCategoryId = categoryId;
        }
        if (!TextUtils.isEmpty(locationId)) {
            mLocationId = locationId;
        }
        loadConfigValues();
    }

    /**
     * Treebay ads take only the placement and their location name, with no ids or config lookups;
     * every other ad goes through the same id and level loading as the bundle path.
     */
    private void applyAd(SponsoredAdPlacement placement, Ad ad) {
        if (SponsoredAdConfig.getInstance() == null || ad == null) {
            return;
        }

        if (ad.isTreebayAd()) {
            setPlacement(placement);
            setLocationLevel3(ad.getLocationName());
            setTreebayLocation(ad.getLocationName());
            // For treebay ads, location levels 1 to 3 end up null, so only mTreebayLocation
            // carries the place.
            mLocationLevel1 = null;
            mLocationLevel2 = null;
            mLocationLevel3 = null;
        } else {
            applyPlacementIds(placement, ad.getCategoryId(), ad.getLocationId());
            loadConfigValues();
        }

        mAdId = ad.getId();
        mPriceType = ad.getPriceType();
        // A single price is sent as both bounds; for example, a price value of 500 gives min 500
        // and max 500.
        mMinPrice = ad.getPriceValue();
        mMaxPrice = ad.getPriceValue();
        AdPrice vipPrice = ad.getVipPrice();
        mVipPriceValue = vipPrice != null ? vipPrice.getPriceValue() : null;
        mAdType = ad.getAdType();
        mIsCasAd = ad.isCASAd();
        mIsDealerAd = ad.isDealerAd();
        mIsAutosAd = ad.isAutosAd();
        mPosterContactName = ad.getPosterContactName();

        // Only the first value label of each attribute is used; an attribute with no labels passes
        // null and is skipped.
        for (AttributeData attribute : ad.getAttributeDataList()) {
            applyAttribute(attribute.getName(), attribute.getAttributeValueLabels().size() > 0 ? attribute.getAttributeValueLabels().get(0) : null);
        }
    }


    private void setLocationLevel3(String location) {
        mLocationLevel3 = location;
    }

    private void setTreebayLocation(String location) {
        mTreebayLocation = location;
    }

    /**
     * Overwrites the placement and both ids unconditionally, even with null, unlike applyIds.
     */
    private void applyPlacementIds(SponsoredAdPlacement placement, String categoryId, String locationId) {
        mPlacement = placement;
        mLocationId = locationId;
        mCategoryId = categoryId;
    }

    /**
     * Expands each non-empty id into up to four location or five category level names. A null or
     * empty id keeps the earlier values, while a level beyond the returned array, or every level
     * when the array is null, becomes an empty string. For example, two returned location levels
     * give empty strings for levels 3 and 4.
     */
    private void loadConfigValues() {
        if (!TextUtils.isEmpty(mLocationId)) {
            String[] locationLevels = SponsoredAdConfig.getInstance().getLocations(mLocationId);
            mLocationLevel1 = locationLevels != null && locationLevels.length >= 1 ? SponsoredAdConfig.getInstance().fixLocationString(locationLevels[0]) : "";
            mLocationLevel2 = locationLevels != null && locationLevels.length >= 2 ? SponsoredAdConfig.getInstance().fixLocationString(locationLevels[1]) : "";
            mLocationLevel3 = locationLevels != null && locationLevels.length >= 3 ? SponsoredAdConfig.getInstance().fixLocationString(locationLevels[2]) : "";
            mLocationLevel4 = locationLevels != null && locationLevels.length >= 4 ? SponsoredAdConfig.getInstance().fixLocationString(locationLevels[3]) : "";
        }

        if (!TextUtils.isEmpty(mCategoryId)) {
            String[] categoryLevels = SponsoredAdConfig.getInstance().getCategories(mCategoryId);
            mCategoryLevel1 = categoryLevels != null && categoryLevels.length >= 1 ? SponsoredAdConfig.getInstance().fixCategoryString(categoryLevels[0]) : "";
            mCategoryLevel2 = categoryLevels != null && categoryLevels.length >= 2 ? SponsoredAdConfig.getInstance().fixCategoryString(categoryLevels[1]) : "";
            mCategoryLevel3 = categoryLevels != null && categoryLevels.length >= 3 ? SponsoredAdConfig.getInstance().fixCategoryString(categoryLevels[2]) : "";
            mCategoryLevel4 = categoryLevels != null && categoryLevels.length >= 4 ? SponsoredAdConfig.getInstance().fixCategoryString(categoryLevels[3]) : "";
            mCategoryLevel5 = categoryLevels != null && categoryLevels.length >= 5 ? SponsoredAdConfig.getInstance().fixCategoryString(categoryLevels[4]) : "";
            // Root category is the id of the category's level-1 ancestor in CategoryManager.
            mRootCategoryId = categoryService.getCategory(mCategoryId).getL1().getId();
        }
    }

    /**
     * Maps one attribute or search key onto a targeting field, matching case-insensitively across
     * several naming forms, so attr[cars.carMake], cars.carmake and vehicle_make all set mCarMake.
     * Null values are dropped before any lookup, and a later call for the same field overwrites an
     * earlier one.
     */
    private void applyAttribute(String name, String value) {
        if (value == null) return;

        switch (name.toLowerCase()) {
            case "attr[cars.carmake]":
            case "attr[carmake]":
            case "cars.carmake":
            case "carmake":
            case "attr_m_make_model_l1":
            case "vehicle_make":
            case "attr[vehicle_make]":
                mCarMake = value;
                break;
            case "attr[cars.carmodel]":
            case "attr[carmodel]":
            case "cars.carmodel":
            case "carmodel":
            case "attr_m_make_model_l2":
            case "vehicle_model":
            case "attr[vehicle_model]":
                mCarModel = value;
                break;
            case "attr[cars.forsaleby]":
            case "attr[forsaleby]":
            case "cars.forsaleby":
            case "forsaleby":
            case "seller_type":
            case "attr[seller_type]":
                // Both the for-sale-by and seller type fields take this value.
                mForSaleBy = value;
                mSellerType = value;
                break;
            case "attr[cars.caryear]":
            case "attr[caryear]":
            case "cars.caryear":
            case "caryear":
            case "attr_m_year":
            case "vehicle_registration_year":
            case "attr[vehicle_registration_year]":
                // verify not empty value for between 2 years
                mCarYear = value.equals("%2C") ? null : value;
                break;
            case "attr[cars.carbodytype]":
            case "attr[carbodytype]":
            case "cars.carbodytype":
            case "carbodytype":
            case "vehicle_body_type":
            case "attr[vehicle_body_type]":
                mCarBodyType = value;
                break;
            case "attr[cars.drivetrain]":
            case "attr[drivetrain]":
            case "cars.drivetrain":
            case "drivetrain":
            case "attr_m_shift":
            case "vehicle_transmission":
            case "attr[vehicle_transmission]":
                mDriveTrain = value;
                break;
            case "attr[cars.fueltype]":
            case "attr[carfueltype]":
            case "cars.fueltype":
            case "carfueltype":
            case "attr_m_fuel":
            case "vehicle_fuel_type":
            case "attr[vehicle_fuel_type]":
                mFuelType = value;
                break;
            case "attr[cars.colour]":
            case "attr[carcolour]":
            case "cars.colour":
            case "carcolour":
            case "attr_m_cc":
            case "vehicle_colour":
            case "attr[vehicle_colour]":
                mColour = value;
                break;
            case "attr[cars.registrationnumber]":
            case "attr[carsregistrationnumber]":
            case "cars.registrationnumber":
            case "carsregistrationnumber":
                mRegistrationNumber = value;
                break;
            case "cars.vin":
                mVin = value;
                break;
            case "attr[vehicletype]":
            case "vehicletype":
            case "attr_m_type":
                mVehicleType = value;
                break;
            case "attr[forrentbyhousing]":
            case "forrentbyhousing":
                mForRentByHousing = value;
                break;
            case "attr[numberbedrooms]":
            case "numberbedrooms":
                mNumberBedrooms = value;
                break;
            case "attr[numberbathrooms]":
            case "numberbathrooms":
                mNumberBathrooms = value;
                break;
            case "attr[furnished]":
            case "furnished":
                mFurnished = value;
                break;
            case "attr[property_for_sale.dwellingtype]":
            case "property_for_sale.dwellingtype":
                mDwellingType = value;
                break;
            // Housing for-sale-by sets only mForSaleBy, not mSellerType.
            case "attr[forsalebyhousing]":
            case "forsalebyhousing":
                mForSaleBy = value;
                break;
            // Unlisted names are matched by substring, with .abn checked before .website, so
            // attr[jobs.abn] sets mAbn; any other name is ignored.
            default:
                if (name.toLowerCase().contains(".abn")) {
                    mAbn = value;
                } else if (name.toLowerCase().contains(".website")) {
                    mWebsite = value;
                }
                return;
        }
    }

    public void setPlacement(SponsoredAdPlacement placement) {
        mPlacement = placement;
    }

    public SponsoredAdPlacement getPlacement() {
        return mPlacement;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public String getLocationId() {
        return mLocationId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getAdId() {
        return mAdId;
    }

    public String getLocationLevel1() {
        return mLocationLevel1;
    }

    public String getLocationLevel2() {
        return mLocationLevel2;
    }

    /**
     * Null clears the query; any other value is normalized with fixKeywordString, as in the bundle
     * constructor.
     */
    public void setEncodedQuery(String encodedQuery) {
        mEncodedQuery = encodedQuery != null ? SponsoredAdConfig.getInstance().fixKeywordString(encodedQuery) : null;
    }

    public String getEncodedQuery() {
        return mEncodedQuery;
    }

    public String getAdSlot() { return mAdSlot; }

    public void setAdSlot(String adSlot) { mAdSlot = adSlot; }

    /** The page URL the DFP request reports as its content URL. */
    public void setContentUrl(String contentUrl) { mContentUrl = contentUrl; }

    public String getCategoryLevel1() {
        return mCategoryLevel1;
    }

    public String getCategoryLevel2() {
        return mCategoryLevel2;
    }

    public String getCategoryLevel3() {
        return mCategoryLevel3;
    }

    public String getCategoryLevel4() {
        return mCategoryLevel4;
    }

    public String getCarMake() {
        return mCarMake;
    }

    public String getCarModel() {
        return mCarModel;
    }

    public String getCarYear() {
        return mCarYear;
    }

    public String getVehicleType() {
        return mVehicleType;
    }

    public boolean isCasAd() {
        return mIsCasAd;
    }

    /**
     * Returns the ad unit id rather than a description of the model. Each placement group is
     * resolved by its own SponsoredAdConfig lookup, and most of them receive this model. The home
     * and move-x placements ignore the model, the category landing placements use the targeting
     * value as the id, and null, UNDEFINED or unlisted placements give unknown unit id.
     */
    @Override
    public String toString() {
        if (mPlacement == null || mPlacement == SponsoredAdPlacement.UNDEFINED) {
            return "unknown unit id";
        }

        switch (mPlacement) {
            case SRP_DISPLAY_TOP:
            case SRP_DISPLAY_BOTTOM:
            case SRP_DISPLAY:
            case SRP_TOP:
            case SRP_INLINE_BOTTOM:
            case SRP_TEXT:
                return SponsoredAdConfig.getInstance().getAdListDfpUnitId(this);
            case ZSRP_DISPLAY:
                return SponsoredAdConfig.getInstance().getZsrpDfpUnitId(this);
            case WATCHLIST_INLINE_BOTTOM:
            case WATCHLIST_STICKY_BOTTOM:
                return SponsoredAdConfig.getInstance().getWatchlistDfpUnitId(this);
            case SRP_STICKY_BOTTOM:
                return SponsoredAdConfig.getInstance().getStickyBannerDfpUnitId(this);
            case VIP_BOTTOM_DISPLAY:
                return SponsoredAdConfig.getInstance().getVipDfpUnitId(this);
            case VIP_PARTNERSHIP_TOP:
            case VIP_PARTNERSHIP_BOTTOM:
                return SponsoredAdConfig.getInstance().getVipPartnershipDfpUnitId(this);
            case VIP_GALLERY:
                return SponsoredAdConfig.getInstance().getVipGalleryDfpUnitId(this);
            case VIP_ADVERTISING_TAB:
                return SponsoredAdConfig.getInstance().getVipAdvertisingTabDfpUnitId(this);
            case SYI_POST_SUCCESS_BOTTOM:
                return SponsoredAdConfig.getInstance().getPostCompletedDfpUnitId(this);
            case HOME_BELOW_THE_FOLD:
            case HOME_FEED_DISPLAY:
                return SponsoredAdConfig.getInstance().getHomeDfpId();
            case HOME_ABOVE_THE_FOLD:
                return SponsoredAdConfig.getInstance().getHomeTakeoverDfpId();
            case HOME_MOVE_X_PROMO:
                return SponsoredAdConfig.getInstance().getMoveXPromoDfpId();
            case CATEGORY_LANDING_DISPLAY:
            case CATEGORY_LANDING_PARTNERSHIP_TOP:
            case CATEGORY_LANDING_PARTNERSHIP_BOTTOM:
                return SponsoredAdConfig.getInstance().getTargetingValue(this);
            default:
                return "unknown unit id";
        }
    }
}
