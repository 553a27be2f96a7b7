/*
 * Fills an Ad from a raw PAPI ad in fixed stages: basic text and dates, price, statistics, contact
 * and location, features, links, media, and category attributes. Missing numeric or text values
 * mostly become "", and the currency falls back to the default code. When a request ad has been
 * set, it is filled in place instead of a new Ad. Subclasses can observe the raw price through
 * onMapPriceDataNonNull before the price fields are copied.
 */
package com.ebay.app.common.models.mapping;

import android.text.Html;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.RawPapiAd;
import com.ebay.app.common.models.ad.raw.RawPapiCategoryAttribute;
import com.ebay.app.common.models.ad.raw.RawPapiContactInfo;
import com.ebay.app.common.models.ad.raw.RawPapiContactMethod;
import com.ebay.app.common.models.ad.raw.RawPapiFeaturesActive;
import com.ebay.app.common.models.ad.raw.RawPapiLink;
import com.ebay.app.common.models.ad.raw.RawPapiLocation;
import com.ebay.app.common.models.ad.raw.RawPapiPrice;
import com.ebay.app.common.models.ad.raw.RawPapiStatistics;
import com.ebay.app.common.models.ad.raw.RawPapiVideo;
import com.ebay.app.common.utils.ListTagHandler;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Maps Raw PAPI Ad objects into Ad objects.
 */
public class PapiAdMapper implements Mapper<Ad, RawPapiAd> {
    private static final String TAG = Logger.tagFor(PapiAdMapper.class);
    private static final String DEFAULT_STRING = "";

    /**
     * When set, every later mapFromRaw call fills and returns this same object until it is set
     * again, for example to null.
     */
    private Ad mRequestAd;

    public void setRequestAd(Ad requestAd){
        mRequestAd = requestAd;
    }

    @Override
    public Ad mapFromRaw(RawPapiAd rawAd) {
        Ad ad = mRequestAd != null ? mRequestAd : new Ad();
        // Reset on every call, so a reused request ad never keeps an earlier listing-fee value.
        ad.setAdHasListingFee(false);
        mapBasicAdInfo(rawAd, ad);
        mapPriceData(rawAd, ad);
        mapStatsInfo(rawAd, ad);
        mapLocationAndContactInfo(rawAd, ad);
        mapFeatureActives(rawAd, ad);
        mapLinks(rawAd, ad);
        mapMediaData(rawAd, ad);
        mapAttributes(rawAd, ad);
        return ad;
    }

    private void mapBasicAdInfo(RawPapiAd rawRequestAd, Ad ad) {
        String description = rawRequestAd.getDescription();
        if (!StringUtils.isBlank(description)) {
            ad.setDescription(description);

            ListTagHandler listTagHandler = new ListTagHandler();
            // Carriage returns are dropped, newlines become breaks, then any run of three or more
            // break tags collapses to two; for example "a\r\n\r\n\r\nb" becomes
            // "a<br/><br/><br/>b" and then "a<br/><br/>b", while two breaks stay as they are.
            String formattedDesc = description.replace("\r","").replace("\n", "<br/>").replaceAll("(<br[ ]*[/]?>){3,}", "<br/><br/>");
            formattedDesc = listTagHandler.normalizeTags(formattedDesc);
            // The raw description is kept as is, and the HTML-rendered form goes to a separate
            // field through the same tag handler that normalized it.
            ad.setFormattedDescription(Html.fromHtml(formattedDesc, null, listTagHandler));
        }

        if (rawRequestAd.getAdType() != null) {
            ad.setAdType(rawRequestAd.getAdType().toString());
        }


        if (rawRequestAd.getStatus() != null) {
            ad.setStatus(rawRequestAd.getStatus().name());
        }

        String title = rawRequestAd.getTitle();
        if (!StringUtils.isBlank(title)) {
            // The title is passed through Html.fromHtml so entities and tags become plain text.
            ad.setTitle(Html.fromHtml(title).toString());
        }
        ad.setId(rawRequestAd.getId());
        ad.setUserId(rawRequestAd.getUserId());
        ad.setCategoryId(rawRequestAd.getCategoryId() != null ? String.valueOf(rawRequestAd.getCategoryId()) : DEFAULT_STRING);
        ad.setPostDate(rawRequestAd.getPostDate());
        ad.setExpirationDateOrNull(rawRequestAd.getExpirationDate());
        // The stored value is the decimal string of getTime(), or "" when there is no modification
        // date.
        ad.setModificationDateTime(rawRequestAd.getLastModificationDate() != null ? String.valueOf(rawRequestAd.getLastModificationDate().getTime()) : DEFAULT_STRING);
    }

    private void mapFeatureActives(RawPapiAd rawRequestAd, Ad ad) {
        Set<String> active = new HashSet<>();
        Set<String> inactive = new HashSet<>();

        List<RawPapiFeaturesActive> actives = rawRequestAd.getFeaturesActive();
        if (actives != null && actives.size() > 0) {
            for (RawPapiFeaturesActive feature : actives) {
                if (StringUtils.isBlank(feature.getName())) {
                    continue;
                }
                // Each non-blank name goes into both sets, so the active and purchased features
                // end up identical.
                active.add(feature.getName());
                inactive.add(feature.getName());
            }
        }
        ad.addActiveFeatures(active);
        ad.addPurchasedFeatures(inactive);
    }

    private void mapLinks(RawPapiAd rawRequestAd, Ad ad) {
        Map<String, String> links  = new HashMap<>();
        if (rawRequestAd.getLinks() != null) {
            for (RawPapiLink link : rawRequestAd.getLinks()) {
                // Keyed by rel, so a later link with the same rel replaces an earlier one.
                links.put(link.getRel(), link.getUrl().toString());
            }
        }
        ad.setLinks(links);
    }

    private void mapMediaData(RawPapiAd rawRequestAd, Ad ad) {
        AdPictureMapper adPictureMapper = new AdPictureMapper();

        ad.setPictures(adPictureMapper
                .mapPapiPictures(rawRequestAd.getPictures()));

        Map<String, List<String>> videoList = new Hashtable<>();
        if (rawRequestAd.getVideos() != null) {
            for (final RawPapiVideo video : rawRequestAd.getVideos()) {
                // Each video gets a random UUID key and a one-element URL list, so keys differ on
                // every mapping of the same ad.
                videoList.put(UUID.randomUUID().toString(),
                        new ArrayList<String>() {
                            {
                                add(video.getVideoUrl().toString());
                            }
                        });
            }
        }
        ad.setVideos(videoList);
    }

    private void mapLocationAndContactInfo(RawPapiAd rawRequestAd, Ad ad) {
        RawPapiContactInfo contactInfo = rawRequestAd.getContactInfo();
        if (contactInfo != null) {
            // Blank as well as null contact values are stored as "".
            ad.setPhoneNumber(!StringUtils.isBlank(contactInfo.getPhone()) ? contactInfo.getPhone() : DEFAULT_STRING);
            ad.setUserEmail(!StringUtils.isBlank(contactInfo.getEmail()) ? contactInfo.getEmail() : DEFAULT_STRING);
            ad.setPosterContactName(!StringUtils.isBlank(contactInfo.getPosterName()) ? contactInfo.getPosterName() : DEFAULT_STRING);
        }

        RawPapiLocation location = rawRequestAd.getLocation();
        if (location != null) {
            ad.setFullAddress(!StringUtils.isBlank(location.getAddress()) ? location.getAddress() : DEFAULT_STRING);
            // Numeric location fields become their decimal string, or "" when absent.
            ad.setLocationId(location.getLocationId() != null ? String.valueOf(location.getLocationId()) : DEFAULT_STRING);
            ad.setLocationLatitude(location.getLatitude() != null ? String.valueOf(location.getLatitude()) : DEFAULT_STRING);
            ad.setLocationLongitude(location.getLongitude() != null ? String.valueOf(location.getLongitude()) : DEFAULT_STRING);
        }

        if (rawRequestAd.getContactMethods() != null) {
            Map<Ad.ContactMethod, Boolean> contactMethods = new HashMap<>(rawRequestAd.getContactMethods().size());

            for (RawPapiContactMethod contactMethod : rawRequestAd.getContactMethods()) {
                // Names that fromString does not recognize are skipped; a repeated method keeps
                // the enabled flag of its last entry.
                Ad.ContactMethod keyContactMethod = Ad.ContactMethod.fromString(contactMethod.getName());
                if (keyContactMethod == null) {
                    continue;
                }
                contactMethods.put(keyContactMethod, contactMethod.isEnabled());
            }

            // The ad's contact methods are only replaced when at least one name was recognized.
            if (contactMethods.size() > 0) {
                ad.setContactMethods(contactMethods);
            }
        }
    }

    private void mapStatsInfo(RawPapiAd rawRequestAd, Ad ad) {
        RawPapiStatistics rawStats = rawRequestAd.getStatistics();
        // Without statistics the stat fields keep whatever the target ad already held.
        if (rawStats == null) {
            return;
        }
        ad.setAdRank(rawStats.getRank() != null ? String.valueOf(rawStats.getRank()) : DEFAULT_STRING);
        ad.setAdViewCount(rawStats.getViewCount() != null ? String.valueOf(rawStats.getViewCount()): DEFAULT_STRING);
        ad.setMapCount(rawStats.getMapCount() != null ? String.valueOf(rawStats.getMapCount()) : DEFAULT_STRING);
        ad.setPhoneCount(rawStats.getPhoneCount() != null ? String.valueOf(rawStats.getPhoneCount()) : DEFAULT_STRING);
    }

    private void mapPriceData(RawPapiAd rawRequestAd, Ad ad) {
        RawPapiPrice price = rawRequestAd.getPrice();
        if (price != null) {
            // Called before any price field is written, with the raw price only when it exists.
            onMapPriceDataNonNull(price);
            ad.setPriceValue(price.getAmount() != null ? String.valueOf(price.getAmount()) : DEFAULT_STRING);
            ad.setPriceType(price.getPriceType() != null ? String.valueOf(price.getPriceType()) : DEFAULT_STRING);
            ad.setHighestPriceValue(price.getHighestPrice() != null ? String.valueOf(price.getHighestPrice()) : DEFAULT_STRING);
            // A blank or missing currency falls back to the default currency code, the same value
            // used when there is no price at all.
            ad.setCurrencyCode(!StringUtils.isBlank(price.getCurrency()) ? price.getCurrency() : SupportedCurrency.getDefaultCurrencyCode());
        } else {
            ad.setCurrencyCode(SupportedCurrency.getDefaultCurrencyCode());
        }
    }

    // Hook for subclasses; called before the price fields are mapped.
    protected void onMapPriceDataNonNull(RawPapiPrice papiPrice) {
    }

    private void mapAttributes(RawPapiAd rawRequestAd, Ad ad) {
        List<RawPapiCategoryAttribute> attributes = rawRequestAd.getCategoryAttributes();
        List<AttributeData> attributeDataList = new LinkedList<>();

        for (RawPapiCategoryAttribute attribute : attributes) {
            attributeDataList.add(mapAttribute(attribute));
        }

        ad.setAttributeDataList(attributeDataList);
    }

    private AttributeData mapAttribute(RawPapiCategoryAttribute attribute) {
        AttributeData attributeData = new AttributeData();
        attributeData.setName(attribute.getName());
        // A null type is stored as the name of the STRING type; otherwise the enum name is used.
        attributeData.setType(attribute.getType() == null ? RawPapiCategoryAttribute.Type.STRING.toString() : attribute.getType().name());
        attributeData.setSelectedOption(attribute.getValue());

        return attributeData;
    }
}
