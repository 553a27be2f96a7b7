/*
 * Converts raw Treebay search and item responses into TreebayAd objects. mapSearchResult builds
 * one ad per item summary through mapAd. mapAd creates an empty TreebayAd and fills it with
 * mapAdFields, which also updates an ad that already exists. Each group of fields is copied by its
 * own public method. The listing label and the image URL keys come from the Context and AppConfig
 * given at construction.
 */
package com.ebay.app.externalPartner.models.mapping;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.models.AdPictureList;
import com.ebay.app.common.models.ad.EbayPartnerListing;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.externalPartner.models.treebay.RawTreebayAd;
import com.ebay.app.externalPartner.models.treebay.RawTreebayImage;
import com.ebay.app.externalPartner.models.treebay.RawTreebayItemLocation;
import com.ebay.app.externalPartner.models.treebay.RawTreebayPrice;
import com.ebay.app.externalPartner.models.treebay.RawTreebaySearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps {@link RawTreebayAd} ads to our internal Ad representation.
 */
public class TreebayAdMapper {
    /**
     * The context is used only to read the listing label string; the config supplies the keys
     * under which each image URL is stored.
     */
    private Context context;
    private AppConfig config;

    /**
     * Takes the app-wide Context and AppConfig instances; the two-argument constructor lets
     * callers supply their own.
     */
    public TreebayAdMapper() {
        this(AppInstance.getInstance(), AppConfig.instanceOf());
    }

    public TreebayAdMapper(Context context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Maps a treebay search result to internal TreebayAd instances
     */
    public List<TreebayAd> mapSearchResult(RawTreebaySearchResult searchResult) {
        // A null list of item summaries yields an empty list rather than null, but searchResult
        // itself must not be null.
        List<TreebayAd> treebayAds = new ArrayList<>();

        if (searchResult.getItemSummaries() != null) {
            for (RawTreebayAd rawAd : searchResult.getItemSummaries()) {
                treebayAds.add(mapAd(rawAd));
            }
        }

        return treebayAds;
    }

    /**
     * Maps the fields of a raw Treebay ad to a new TreebayAd internal object.
     *
     * @param rawTreebayAd Treebay ad data
     * @return The internal ad object
     */
    public TreebayAd mapAd(RawTreebayAd rawTreebayAd) {
        TreebayAd treebayAd = new TreebayAd();
        mapAdFields(rawTreebayAd, treebayAd);
        return treebayAd;
    }

    /**
     * Maps the fields of a raw Treebay ad to an existing TreebayAd internal object.
     *
     * @param rawTreebayAd Treebay ad data
     * @param existingAd   Existing ad to update
     */
    public void mapAdFields(RawTreebayAd rawTreebayAd, TreebayAd existingAd) {
        // Title, id, description, link and listing are always overwritten, possibly with null.
        // Price and location are written only when present, so an existing ad keeps its earlier
        // values when the new data lacks them. Pictures are replaced with a fresh list every time.
        mapTitleAndId(rawTreebayAd, existingAd);
        mapPrice(rawTreebayAd.getPrice(), existingAd);
        mapLocation(rawTreebayAd.getItemLocation(), existingAd);

        mapPartnerListing(rawTreebayAd, existingAd);
        mapPictures(rawTreebayAd, existingAd);
        mapLinks(rawTreebayAd, existingAd);
        mapDescription(rawTreebayAd, existingAd);
    }

    public void mapTitleAndId(RawTreebayAd rawTreebayAd, TreebayAd treebayAd) {
        treebayAd.setTitle(rawTreebayAd.getTitle());
        treebayAd.setId(rawTreebayAd.getItemId());
    }

    public void mapDescription(RawTreebayAd ad, TreebayAd treebayAd) {
        treebayAd.setDescription(ad.getDescription());
    }

    public void mapLinks(RawTreebayAd rawTreebayAd, TreebayAd treebayAd) {
        // Stores the affiliate web URL under the "self-public-website" link key, replacing any
        // earlier value.
        treebayAd.getLinks().put("self-public-website", rawTreebayAd.getItemAffiliateWebUrl());
    }

    public void mapPictures(RawTreebayAd ad, TreebayAd treebayAd) {
        // The new list replaces the ad's pictures entirely, with the main image first and the
        // additional images after it in order. For example, a main image plus two additional ones
        // gives three pictures, with the main one at index 0.
        if (ad != null) {
            AdPictureList pictures = new AdPictureList();
            addImage(pictures, ad.getImage());
            addImages(pictures, ad.getAdditionalImages());
            treebayAd.setPictures(pictures);
        }
    }

    public void addImage(AdPictureList pictures, RawTreebayImage rawTreebayImage) {
        if (rawTreebayImage != null) {
            // Wrapping the single image in a one-element list reuses the per-image loop in
            // addImages.
            addImages(pictures, Arrays.asList(rawTreebayImage));
        }
    }

    public void mapImageUrls(RawTreebayImage oneRawTreebayImage, AdPicture pic) {
        if (oneRawTreebayImage != null) {
            // The same URL is stored under four keys read from the config, so a lookup by any of
            // those keys returns this one image URL.
            pic.getImageUrls().put(config.getDefaultCategory(), oneRawTreebayImage.getImageUrl());
            pic.getImageUrls().put(config.getCustomAttribute(), oneRawTreebayImage.getImageUrl());
            pic.getImageUrls().put(config.getSearchPageTypeName(), oneRawTreebayImage.getImageUrl());
            pic.getImageUrls().put(config.getLargeImageSize(), oneRawTreebayImage.getImageUrl());
        }
    }

    public void addImages(AdPictureList pictures, List<RawTreebayImage> additionalImages) {
        if (additionalImages != null) {
            // A null element still adds an AdPicture, but one with no URLs, because mapImageUrls
            // skips null images.
            for (RawTreebayImage oneRawTreebayImage : additionalImages) {
                AdPicture pic = new AdPicture();
                mapImageUrls(oneRawTreebayImage, pic);
                pictures.add(pic);
            }
        }
    }

    public void mapPrice(RawTreebayPrice price, TreebayAd treebayAd) {
        // A missing price leaves the ad's existing value and currency code untouched.
        if (price != null) {
            treebayAd.setPriceValue(price.getValue());
            treebayAd.setCurrencyCode(price.getCurrency());
        }
    }

    public void mapLocation(RawTreebayItemLocation location, TreebayAd treebayAd) {
        // A missing location leaves all three location-derived fields as they were.
        if (location != null) {
            treebayAd.setLocationName(location.getCity());

            treebayAd.setPartnerUrl(location.getStateOrProvince());
            treebayAd.setPartnerId(location.getCountry());
        }
    }

    public void mapPartnerListing(RawTreebayAd rawTreebayAd, TreebayAd treebayAd) {
        // The label is the localized buy-it-now string from resources, the second argument is
        // empty, and the link is the same affiliate URL that mapLinks stores.
        treebayAd.setListing(new EbayPartnerListing(
                context.getString(R.string.buy_it_now_on_ebay),
                "",
                rawTreebayAd.getItemAffiliateWebUrl()));
    }
}
