/*
 * Sponsored ad settings for the Mexico market: the constructor fixes one ad unit prefix and the
 * sizes for eight placements, and the unit-id getters append either a path built from the model's
 * category levels or a fixed suffix. buildExtras adds market targeting keys on top of the base
 * Bundle, and the fix methods turn category, location and keyword names into lowercase,
 * accent-free targeting values. Category and location names come from CategoryManager and
 * LocationManager lookups by id.
 */
package com.ebay.vivanuncios.mx;

import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.googleAd.utils.AdSizeBuilder;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;
import com.google.android.gms.ads.AdSize;

import java.util.Locale;

/**
 * Configuration for sponsored ads - eg DFP.
 */
public class MxSponsoredAdConfig extends SponsoredAdConfig {

    private final String adUnitPath;

    public MxSponsoredAdConfig() {
        adUnitPath = "/000000000/MX_mobapp";

        // Each placement gets one AdSizeBuilder; four of them also add AdSize.FLUID next to the
        // fixed width and height.
        placementAdSizes.put(SponsoredAdPlacement.HOME_BELOW_THE_FOLD, new AdSizeBuilder().setSize(300, 250));
        placementAdSizes.put(SponsoredAdPlacement.SRP_DISPLAY, new AdSizeBuilder().setSize(320, 50).addSize(AdSize.FLUID));
        placementAdSizes.put(SponsoredAdPlacement.ZSRP_DISPLAY, new AdSizeBuilder().setSize(300, 250).addSize(AdSize.FLUID));
        placementAdSizes.put(SponsoredAdPlacement.WATCHLIST_INLINE_BOTTOM, new AdSizeBuilder().setSize(320, 50));
        placementAdSizes.put(SponsoredAdPlacement.WATCHLIST_STICKY_BOTTOM, new AdSizeBuilder().setSize(320, 50));
        placementAdSizes.put(SponsoredAdPlacement.VIP_GALLERY, new AdSizeBuilder().setSize(300, 250).addSize(AdSize.FLUID));
        placementAdSizes.put(SponsoredAdPlacement.VIP_BOTTOM_DISPLAY, new AdSizeBuilder().setSize(300, 250).addSize(AdSize.FLUID));
        placementAdSizes.put(SponsoredAdPlacement.SRP_STICKY_BOTTOM, new AdSizeBuilder().setSize(320, 50));
    }

    @Override
    public String getAdListDfpUnitId(SponsoredAdModel model) {
        // Example: category levels "autos" and "sedan" give adUnitPath + "/autos/sedan"; a null
        // category id gives adUnitPath alone.
        return adUnitPath + buildAdPath(model);
    }

    @Override
    public String getZsrpDfpUnitId(SponsoredAdModel model) {
        return adUnitPath + buildAdPath(model);
    }

    @Override
    public String getStickyBannerDfpUnitId(SponsoredAdModel model) {
        return getAdListDfpUnitId(model);
    }

    @Override
    public String getVipDfpUnitId(SponsoredAdModel model) {
        return adUnitPath + buildAdPath(model);
    }

    @Override
    public String getVipGalleryDfpUnitId(SponsoredAdModel model) {
        return getVipDfpUnitId(model);
    }

    @Override
    public String getHomeDfpId() {
        // Home and watchlist ids use fixed suffixes and ignore the model's category.
        return adUnitPath + "/home";
    }

    @Override
    public String getWatchlistDfpUnitId(SponsoredAdModel model) {
        return adUnitPath + "/watchlist";
    }

    @Override
    public Bundle buildExtras(SponsoredAdModel sponsoredAdModel, int adIndex){
        // "pf" is always set; geo1 and geo2 are added only when the model's location level is
        // non-empty, so an empty level leaves that key as the base call left it.
        Bundle dfpExtras = super.buildExtras(sponsoredAdModel, adIndex);
        dfpExtras.putString("pf", "mapp_a");

        if (!TextUtils.isEmpty(sponsoredAdModel.getLocationLevel1())) {
            dfpExtras.putString("geo1", sponsoredAdModel.getLocationLevel1());
        }

        if (!TextUtils.isEmpty(sponsoredAdModel.getLocationLevel2())) {
            dfpExtras.putString("geo2", sponsoredAdModel.getLocationLevel2());
        }

        // Only these three placements add ptype and tile "1", and VIP_BOTTOM_DISPLAY also adds
        // adpos; every other placement keeps just the keys above.
        switch (sponsoredAdModel.getPlacement()) {

            case SRP_STICKY_BOTTOM:
                dfpExtras.putString("ptype", "search");
                dfpExtras.putString("tile", Integer.toString(1));

                break;

            case VIP_GALLERY:
                dfpExtras.putString("ptype", "app_gallery");
                dfpExtras.putString("tile", Integer.toString(1));

                break;

            case VIP_BOTTOM_DISPLAY:
                dfpExtras.putString("ptype", "vip");
                dfpExtras.putString("tile", Integer.toString(1));
                dfpExtras.putString("adpos", "MREC_1_VIP");

                break;
            default:
                // do nothing
        }
        return dfpExtras;
    }

    /**
     * The case values are ordinals, so they depend on the declaration order of
     * SponsoredAdPlacement: inserting or reordering constants changes which placements get these
     * fallbacks. adIndex is not read.
     */
    @Override
    public String getPlacementFallback(SponsoredAdPlacement placement, int adIndex) {
        // switches on the ordinal of the placement
        switch (placement.ordinal()) {
            case 11:
                return "bottom";
            case 18:
                return "1";
            case 22:
                return "gallery";
            default:
                return null;
        }
    }

    @Override
    public String[] getCategories(String categoryId) {
        Category category = CategoryManager.getInstance().getCategoryById(categoryId);
        return category.getNamesArray();
    }

    @Override
    public String[] getLocations(String geoId) {
        Location geo = (Location) LocationManager.getOrCreateInstance().getLocationById(geoId);
        return geo.getNamesArray();
    }

    @Override
    public String fixCategoryString(String categoryName) {
        // Lowercasing uses the device's default locale, so the result can differ between locales,
        // such as with the Turkish dotless i.
        return replaceDisallowedChars(removeAccents(categoryName), "_").toLowerCase(Locale.getDefault());
    }

    @Override
    public String fixLocationString(String locationName) {
        // The class [ ///] holds only space and slash, so each run of them becomes one underscore;
        // for example "a / b" turns into "a_b" before disallowed characters are stripped.
        return stripDisallowedChars(removeAccents(locationName).replaceAll("[ ///]+","_")).toLowerCase(Locale.getDefault());
    }

    @Override
    public String fixKeywordString(String keywordString) {
        // A null keyword yields an empty string instead of throwing.
        if (keywordString == null) return "";
        return stripDisallowedChars(replaceSpaces(removeAccents(keywordString), "_")).toLowerCase(Locale.getDefault());
    }

    private String buildAdPath(SponsoredAdModel adModel) {
        String categoryId = adModel.getCategoryId();
        // A null category gives an empty path, so the unit id is the bare prefix.
        if(categoryId == null) {
            return "";
        }

        final String defaultCategoryId = CategoryManager.getCurrentCategoryId();
        // The current category id and "55555" both map to the generic "/search" path.
        if (categoryId.equals(defaultCategoryId) || categoryId.equals("55555")) {
            return "/search";
        } else {
            String adPath = "/" + adModel.getCategoryLevel1();
            // Levels are appended in order and the chain stops at the first null or empty one; for
            // example level2 "" with level3 "x" yields just "/" + level1.
            if (adModel.getCategoryLevel2() != null && !adModel.getCategoryLevel2().equals("")) {
                adPath = adPath + "/" + adModel.getCategoryLevel2();
                if (adModel.getCategoryLevel3() != null && !adModel.getCategoryLevel3().equals("")) {
                    adPath = adPath + "/" + adModel.getCategoryLevel3();
                    if (adModel.getCategoryLevel4() != null && !adModel.getCategoryLevel4().equals("")) {
                        adPath = adPath + "/" + adModel.getCategoryLevel4();
                    }
                }
            }
            return adPath;
        }
    }

}
