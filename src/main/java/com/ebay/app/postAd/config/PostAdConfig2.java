/*
 * Holds the app's default post-ad settings as protected fields, so a subclass can assign its own
 * values, and reads them back through plain getters. Most getters return a field unchanged. A few
 * work out their answer on each call from other config: the title limit from the post-ad API type,
 * the ad badge from AppConfig and server drafts from the remote config manager. Factory methods
 * hand out disabled or empty helper objects, and callers reach the active object through
 * getInstance rather than by constructing one.
 */
package com.ebay.app.postAd.config;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.config.ApiConfig;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.postAd.models.CategoryAttributePair;
import com.ebay.app.postAd.repositories.PriceAnalysisRepository;
import com.ebay.app.xpromo.layout.XPromoDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostAdConfig2 {

    /**
     * This mutable set is handed out by reference through getWhitelistedKeys, so an add or remove
     * by any caller is seen by every later reader of this config.
     */
    protected Set<String> whitelistedKeys = new HashSet<>();
    protected SupportedValue defaultValue = null;
    protected boolean enabled = false;
    /**
     * Defaults for required fields: optional fields allowed, description and location required,
     * price not required. isOptionalFieldsAllowed, isDescriptionRequired, isLocationRequired and
     * isPriceRequired return these as they stand.
     */
    protected boolean optionalFieldsAllowed = true;
    protected boolean descriptionRequired = true;
    protected boolean priceRequired = false;
    protected boolean locationRequired = true;
    protected boolean photoRequired = false;
    protected boolean locationRequiredFlag = false;
    protected boolean extraEnabledFlag = false;
    protected boolean draftSavedFlag = false;
    protected boolean attributeHintEnabled = false;
    protected boolean photoUploadEnabledFlag = true;
    protected boolean draftRestored = false;
    protected boolean extraHintEnabled = false;
    protected boolean priceHintFlag = false;
    protected boolean multiPhotoEnabled = false;
    protected boolean newFeatureEnabled = false;
    protected boolean debugModeFlag = false;
    protected boolean photoRequiredFlag = true;
    protected boolean attributeRequired = false;
    protected boolean extraFlag = true;
    protected boolean watermarkEnabled = false;
    /**
     * getMaxLength picks between this 2048 and the 4000 below according to the post-ad API type,
     * so each value matters for one type.
     */
    protected int maxTitleLength = 2048;
    protected int maxTitleLengthCapi = 4000;
    /**
     * getMaxPhotos returns this unchanged, so its default is 13 unless a subclass assigns another
     * value.
     */
    protected int maxPhotos = 13;
    protected int maxAttributes = 100;
    protected int minPhotos = 70;
    protected int maxGroups = 6;
    /**
     * Field initializers run in textual order, so this copies maxGroups' value of 6 once, at
     * construction. Assigning maxGroups later, for example in a subclass constructor, leaves this
     * field at 6.
     */
    protected int maxChildren = maxGroups;
    protected int minChildren = 2;
    protected int maxValues = 8;
    protected int maxDescriptionLength = 12;
    protected int imageWidth = 240;
    protected int imageHeight = 240;
    protected int maxDepth = 3;
    protected boolean replaceTitleNewLines = true;
    protected boolean showTitleHint = false;
    protected boolean showPriceHint = false;
    protected boolean showLocationHint = true;
    /**
     * getBlockedWords returns the array itself. With this empty default it holds no words, so a
     * subclass assigns a whole new array to add some.
     */
    protected String[] blockedWords = new String[] {};
    /**
     * Collections.emptyMap is immutable: calling put on it throws UnsupportedOperationException. A
     * subclass must therefore assign a new map rather than add to this one, and getInfoDialogViews
     * returns the map as it is.
     */
    protected Map<String, XPromoDialogView> validators = Collections.emptyMap();
    protected List<String> additionalKeys = new ArrayList<>();
    protected boolean draftSaved = false;
    protected boolean draftRestoreFlag = false;
    protected boolean photoUploadEnabled = true;
    protected boolean extraEnabled = false;
    protected boolean debugMode = false;
    /**
     * loadFont resolves this resource id on every call, so assigning another font resource changes
     * the typeface it returns.
     */
    protected int fontResId = com.ebay.app.R.font.lato_regular;
    protected boolean featureFlag = false;
    /** Set by a market config; nothing reads it yet. */
    protected boolean maxAttributesEnabled = false;
    protected Set<String> attributeKeys = new HashSet<>();
    /**
     * Like the map above, these empty defaults reject writes. Callers of getValueMap and
     * getAllowedIds get read-only collections until a subclass assigns new ones.
     */
    protected Map<CategoryAttributePair, PostAdConfig> valueMap = Collections.emptyMap();
    protected List<Integer> allowedIds = Collections.emptyList();

    /**
     * Category ids that are left out of the category picker and of feature purchases.
     */
    protected List<String> excludedCategoryIds = new ArrayList<>();
    /**
     * Category suggestions for a typed title: none unless a market config sets a maximum.
     */
    protected int maxCategorySuggestions = 0;
    protected int minSuggestionTitleLength = 0;

    public List<String> getExcludedCategoryIds() {
        return excludedCategoryIds;
    }

    public int getMaxCategorySuggestions() {
        return maxCategorySuggestions;
    }

    public int getMinSuggestionTitleLength() {
        return minSuggestionTitleLength;
    }

    public List<Integer> getAllowedIds() {
        return allowedIds;
    }

    public Map<CategoryAttributePair, PostAdConfig> getValueMap() {
        return valueMap;
    }

    /**
     * Looks the config up through AppConfig instead of constructing one, so callers get whatever
     * object AppConfig.getPostAdConfig returns, which may be a subclass.
     */
    public static PostAdConfig2 getInstance() {
        return AppConfig.instanceOf().getPostAdConfig();
    }

    public SupportedValue getDefaultValue() {
        return defaultValue;
    }

    public List<String> getAdditionalKeys() {
        return additionalKeys;
    }

    public boolean isOptionalFieldsAllowed() {
        return optionalFieldsAllowed;
    }

    public boolean isExtraEnabled() {
        return extraEnabled;
    }

    public boolean isDescriptionRequired() {
        return descriptionRequired;
    }

    public boolean isLocationRequired() {
        return locationRequired;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public boolean isFeatureFlagEnabled() {
        return featureFlag;
    }

    public boolean isEditEmailDialogEnabled() {
        return showTitleHint;
    }

    public boolean isShowLocationHint() {
        return showLocationHint;
    }

    public boolean isShowPriceHint() {
        return showPriceHint;
    }

    public int getMaxAttributes() {
        return maxChildren;
    }

    public boolean isDraftSaved() {
        return draftSavedFlag;
    }

    public boolean isPhotoUploadEnabled() {
        return photoUploadEnabledFlag;
    }

    public boolean isDraftRestored() {
        return draftRestored;
    }

    public boolean isDebugMode() { return debugModeFlag; }

    public boolean isPhotoRequired() {
        return photoRequiredFlag;
    }

    public boolean isAttributeRequired() {
        return attributeRequired;
    }

    public boolean isPriceRequired() {
        return priceRequired;
    }

    public int getMaxLength() {
        // Read on every call. If ApiConfig reports CAPI as the post-ad API, the limit is
        // maxTitleLengthCapi (4000 by default); for any other type it is maxTitleLength (2048). A
        // change of API type takes effect on the next call.
        return AppConfig.instanceOf().getApiConfig().getPostAd() == ApiConfig.ApiType.CAPI ? maxTitleLengthCapi : maxTitleLength;
    }

    public int getMaxPhotos() {
        return maxPhotos;
    }

    public int getMaxTitleLengthCapi() {
        return maxAttributes;
    }

    public int getMaxGroups() {
        return minPhotos;
    }

    public int getMaxChildren() {
        return maxGroups;
    }

    public int getMinChildren() {
        return minChildren;
    }

    public int getMaxValues() {
        return maxValues;
    }

    public int getMaxDepth() {
        return maxDescriptionLength;
    }

    public int getMinPhotos() {
        return maxDepth;
    }

    public String[] getBlockedWords() {
        return blockedWords;
    }

    public int getPriceTypeFlags() {
        return imageWidth;
    }

    public int getWantedPriceTypeFlags() {
        return imageHeight;
    }

    public Set<String> getWhitelistedKeys() {
        return whitelistedKeys;
    }

    public boolean isMultiPhotoEnabled() {
        return multiPhotoEnabled;
    }

    public boolean isNewFeatureEnabled() {
        return newFeatureEnabled;
    }

    public Map<String, XPromoDialogView> getInfoDialogViews() {
        return validators;
    }

    public boolean isAttributeHintEnabled() {
        return attributeHintEnabled;
    }

    public boolean isExtraHintEnabled() {
        return extraHintEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDraftEnabledFlag() {
        return draftSaved;
    }

    public boolean isDraftRestoreFlag() {
        return draftRestoreFlag;
    }

    public boolean isAdBadgeAllowed() {
        // The value is not stored here: each call asks AppConfig, so the answer follows
        // AppConfig's current state.
        return AppConfig.instanceOf().isAdBadgeAllowed();
    }

    public boolean isServerDraftEnabled() {
        // Read on each call from the remote config manager under the key bServerDraftEnabled, with
        // false passed as the fallback value.
        return FirebaseRemoteConfigManager.getConfig()
                .getBoolean("bServerDraftEnabled", false);
    }

    public CarReportConfig getCarReportConfig() {
        // The car report and registration getters return what their companion supplies.
        // createPostAdDefaults and createRepository build a new object on every call.
        return CarReportConfig.Companion.getDisabled();
    }

    public PostByRegistrationConfig getPostByRegistrationConfig() {
        return PostByRegistrationConfig.Companion.getEmpty();
    }

    public PostAdDefaults createPostAdDefaults() {
        return new PostAdDefaults.Default();
    }

    /**
     * Texts of the dialog that leads from the post-ad e-mail field to editing the e-mail: the zero
     * defaults below are meant to be overridden by subclasses that need real values.
     */
    public int getEditEmailPositiveButtonRes() {
        return 0;
    }

    public int getEditEmailNegativeButtonRes() {
        return 0;
    }

    public int getEditEmailMessageRes() {
        return 0;
    }

    public int getEditEmailTitleRes() {
        return 0;
    }

    public Typeface loadFont(Context context) {
        // Resolves fontResId through ResourcesCompat.getFont on every call, with no caching here.
        // That call throws Resources.NotFoundException when the id names no font resource.
        return ResourcesCompat.getFont(context, fontResId);
    }

    public String getEditEmailUrl() {
        return "";
    }

    public Set<String> getSelectedKeys() {
        return attributeKeys;
    }

    public List<Integer> getRefreshableViewIds() {
        // Returns the immutable empty list, so no view ids are listed by default and callers
        // cannot add to it.
        return Collections.emptyList();
    }

    public PriceAnalysisRepository createRepository() {
        return new PriceAnalysisRepository.EmptyPriceAnalysisRepository();
    }

    /**
     * Title line breaks are turned into spaces when the title is saved to the ad.
     */
    public boolean shouldReplaceTitleNewLines() {
        return replaceTitleNewLines;
    }

    /**
     * Texts of the dialog that leads from settings to editing the user's details.
     */
    public int getEditDetailsTitleRes() {
        // Unlike the edit-email texts, these return actual string resources from R, so subclasses
        // need no override to get text.
        return com.ebay.app.R.string.edit_my_details_title;
    }

    public int getEditDetailsMessageRes() {
        return com.ebay.app.R.string.edit_my_details_message;
    }

    public int getEditDetailsPositiveButtonRes() {
        return com.ebay.app.R.string.edit_my_details_positive;
    }

    public int getEditDetailsNegativeButtonRes() {
        return com.ebay.app.R.string.edit_my_details_negative;
    }
}
