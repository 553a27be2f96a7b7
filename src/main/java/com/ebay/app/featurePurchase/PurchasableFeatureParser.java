/*
 * Converts the raw feature-group response into purchasable model objects. parseFeatureGroupList
 * sends the group whose type equals the configured payment minimum to listing types and every
 * other group to optional features, while parseStandardFeatures collects features for the standard
 * groups. Each raw feature or group expands into one item per raw option, built by createFeature
 * or createListingType and then filled in by applyOption. Raw booleans resolve through value, then
 * default, then a fixed fallback, and features are dropped when config limits them to its
 * supported list.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.featurePurchase.models.raw.BooleanWithDefault;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOption;
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeature;
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PurchasableFeatureParser {

    private AppConfig config;

    public PurchasableFeatureParser() {
        this(AppConfig.instanceOf());
    }

    /**
     * The config given here drives isSupported, while the group split in parseFeatureGroupList
     * reads the shared AppConfig instance directly.
     */
    PurchasableFeatureParser(AppConfig config) {
        this.config = config;
    }

    public PurchasableItemGroup parseFeatureGroupList(RawPurchasableFeatureGroupList rawFeatureGroupList) {
        String listingType = AppConfig.instanceOf().getPaymentMinimum();

        ArrayList<PurchasableFeature> optionalFeatures = new ArrayList<>();
        ArrayList<PurchasableListingType> listingTypes = new ArrayList<>();

        // A null list or a null group collection yields an empty PurchasableItemGroup rather than
        // null, and a null configured type sends every group to optional features.
        if (rawFeatureGroupList != null && rawFeatureGroupList.supportedFeatureGroups != null) {
            for (RawPurchasableFeatureGroup group : rawFeatureGroupList.supportedFeatureGroups) {
                if (listingType != null && listingType.equals(group.groupType)) {
                    addListingTypes(group, listingTypes);
                } else {
                    addFeatures(group, optionalFeatures);
                }
            }
        }

        return new PurchasableItemGroup(optionalFeatures, listingTypes);
    }

    private void addListingTypes(RawPurchasableFeatureGroup group, List<PurchasableListingType> listingTypes) {
        // Each option becomes its own listing type that shares the group's fields, so a group with
        // three options yields three entries differing in price or duration. A group with no
        // options still yields one entry with no option data applied.
        if (group.options != null && group.options.size() > 0) {
            for (RawFeatureOption rawOption : group.options) {
                PurchasableListingType purchasableListingType = createListingType(group);
                applyOption(rawOption, purchasableListingType);
                listingTypes.add(purchasableListingType);
            }
        } else {
            PurchasableListingType purchasableListingType = createListingType(group);
            listingTypes.add(purchasableListingType);
        }
    }

    public List<PurchasableFeature> parseStandardFeatures(RawPurchasableFeatureGroupList rawFeatureGroupList) {
        final List<PurchasableFeature> standardFeatures = new ArrayList<>();

        // rawFeatureGroupList must be non-null here, unlike in parseFeatureGroupList.
        List<RawPurchasableFeatureGroup> groups = rawFeatureGroupList.supportedFeatureGroups;
        if (groups != null) {
            // With a single group the standard-type filter is skipped and only that group is used.
            // With several groups, every group of type "standard" is added first and the first
            // group's features are then appended whatever its type, so when that first group is
            // also "standard" its features appear twice.
            if (groups.size() > 1) {
                // if there are more groups, we only want the feature groups with the "standard" type
                for (RawPurchasableFeatureGroup group : groups) {
                    if ("standard".equals(group.groupType)) {
                        addFeatures(group, standardFeatures);
                    }
                }
            }
            if (groups.size() > 0) {
                //always add the features of the first group in the list
                addFeatures(groups.get(0), standardFeatures);
            }
        }

        return standardFeatures;
    }

    /**
     * Appends the group's supported features into the caller's list, and a group with null
     * features adds nothing.
     */
    private List<PurchasableFeature> addFeatures(RawPurchasableFeatureGroup group, List<PurchasableFeature> optionalFeatures) {
        if (group.features != null) {

            for (RawPurchasableFeature rawFeature : group.features) {
                optionalFeatures.addAll(createFeatures(rawFeature, group.groupType));
            }
        }
        return optionalFeatures;
    }


    private boolean resolveFlagOrFalse(BooleanWithDefault booleanWithDefault) {
        return resolveFlag(booleanWithDefault, false);
    }

    private boolean resolveFlagOrTrue(BooleanWithDefault booleanWithDefault) {
        return resolveFlag(booleanWithDefault, true);
    }

    /**
     * Precedence is explicit value, then server default, then the caller's fallback. For example,
     * value null with default false gives false even when the fallback is true, and a null wrapper
     * gives the fallback.
     */
    private boolean resolveFlag(BooleanWithDefault booleanWithDefault, boolean defaultResult) {
        boolean result = defaultResult;
        if (booleanWithDefault != null) {
            if (booleanWithDefault.value != null) {
                result = booleanWithDefault.value;
            } else if (booleanWithDefault.defaultValue != null) {
                result = booleanWithDefault.defaultValue;
            }
        }
        return result;
    }

    /**
     * Follows the same per-option expansion as addListingTypes but filters the results. Every
     * option gets a fresh feature, and isSupported is checked before the option is applied because
     * it depends only on the name.
     */
    private List<PurchasableFeature> createFeatures(RawPurchasableFeature rawFeature, String groupType) {
        List<PurchasableFeature> features = new ArrayList<>();
        if (rawFeature.options != null && rawFeature.options.size() > 0) {
            for (RawFeatureOption rawOption : rawFeature.options) {
                PurchasableFeature purchasableFeature = createFeature(rawFeature, groupType);
                if (!isSupported(purchasableFeature)) {
                    continue; //skip features that are not in our supported list
                }
                applyOption(rawOption, purchasableFeature);
                features.add(purchasableFeature);
            }
        } else {
            PurchasableFeature purchasableFeature = createFeature(rawFeature, groupType);
            if (isSupported(purchasableFeature)) {
                features.add(purchasableFeature);
            }
        }

        return features;
    }

    private boolean isSupported(PurchasableFeature purchasableFeature) {
        // When config.isPhotoRequired() is false every feature passes. Otherwise a feature is kept
        // only if its name matches a configured supported feature name, ignoring case.
        if (!config.isPhotoRequired()) {
            return true;
        } else {
            for (SupportedFeature supportedFeature : config.getSupportedFeatures()) {
                if (supportedFeature.name.equalsIgnoreCase(purchasableFeature.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private PurchasableFeature createFeature(RawPurchasableFeature rawFeature, String groupType) {
        PurchasableFeature feature = new PurchasableFeature();

        feature.setName(rawFeature.name);
        feature.setDescription(rawFeature.description);
        // Availability defaults to true and the fee flag to false when the server sends neither a
        // value nor a default.
        feature.setAvailable(resolveFlagOrTrue(rawFeature.isAvailable));
        feature.setFee(resolveFlagOrFalse(rawFeature.isFee));
        feature.setLongDescription(rawFeature.longDescription);
        feature.setGroupType(groupType);

        return feature;
    }

    private PurchasableListingType createListingType(RawPurchasableFeatureGroup rawGroup) {
        PurchasableListingType listingType = new PurchasableListingType();

        listingType.setNeedsPurchaseOrder(rawGroup.needsPurchaseOrder);
        listingType.setName(rawGroup.name);
        listingType.setLabel(rawGroup.localizedLabel);
        listingType.setDescription(rawGroup.description);
        listingType.setAvailable(resolveFlagOrTrue(rawGroup.isAvailable));
        listingType.setFee(resolveFlagOrFalse(rawGroup.isFee));
        listingType.setLongDescription(rawGroup.longDescription);
        listingType.setGroupType(rawGroup.groupType);

        return listingType;
    }

    private void applyOption(RawFeatureOption rawOption, PurchasableItem purchasableItem) {

        // Each field is copied only when present, so missing option parts leave whatever
        // createFeature or createListingType set.
        if (rawOption.featureDuration != null) {
            purchasableItem.setCode(rawOption.featureDuration.value);
            if (rawOption.featureDuration.period != null) {
                purchasableItem.setPeriod(rawOption.featureDuration.period.value);
            }
        }

        if (rawOption.featurePrice != null) {
            // ROUND_UNNECESSARY requires the amount to fit the app's scale already. With a scale
            // of 2, 9.5 becomes 9.50, while 9.999 throws ArithmeticException instead of rounding.
            purchasableItem.setPrice(new BigDecimal(rawOption.featurePrice.amount).setScale(MiscUtils.getScaleDigits(), BigDecimal.ROUND_UNNECESSARY));
            // Unit and type are set only when the nested currency code exists, and type holds the
            // code value that the display formatter later converts to a symbol.
            if (rawOption.featurePrice.currencyIsoCode != null && rawOption.featurePrice.currencyIsoCode.currencyCode != null) {
                purchasableItem.setUnit(rawOption.featurePrice.currencyIsoCode.currencyCode.localizedLabel);
                purchasableItem.setType(rawOption.featurePrice.currencyIsoCode.currencyCode.value);
            }
        }

        if (rawOption.id != null) {
            purchasableItem.setGroupId(rawOption.id);
        }

        if (rawOption.description != null) {
            purchasableItem.setSku(rawOption.description);
        }

        if (rawOption.caption != null) {
            purchasableItem.setUrl(rawOption.caption);
        }
    }
}
