/*
 * Turns a raw CAPI ad list response into an AdList. map() puts a new AdList in the mAdList field,
 * then fills it from the paging data (total count and links), the category histogram, the ads, the
 * ad slots and the search options. Each private helper writes into that shared field, so they
 * depend on map() having created it first. A null input returns an empty AdList.
 */
package com.ebay.app.common.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.AdSearchOptions;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.RawCapiAd;
import com.ebay.app.common.models.raw.RawCapiAdList;
import com.ebay.app.common.models.raw.RawCapiAdSearchOptions;
import com.ebay.app.common.models.raw.RawCapiAdsSearchHistograms;
import com.ebay.app.common.models.raw.RawCapiPaging;
import com.ebay.app.search.models.ExtendedSearchQuerySpec;
import com.ebay.app.search.models.mapping.ExtendedSearchQuerySpecMapper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CapiAdListMapper implements Mapper<AdList, RawCapiAdList> {
    private static final String SELF_PUBLIC_WEBSITE = "self-public-website";
    private static final String EXTENDED_SEARCH = "extended-search";

    private  final CapiAdMapper mAdMapper;

    private final CapiAdSlotMapper mCapiAdSlotMapper;

    private final ExtendedSearchQuerySpecMapper mExtendedSearchQuerySpecMapper;

    /**
     * Holds the list being built during one map() call and is replaced on the next call, so a list
     * returned earlier is not changed by later calls.
     */
    private AdList mAdList;

    public CapiAdListMapper(CapiAdMapper adMapper, CapiAdSlotMapper capiAdSlotMapper, ExtendedSearchQuerySpecMapper extendedSearchQuerySpecMapper) {
        mAdMapper = adMapper;
        mCapiAdSlotMapper = capiAdSlotMapper;
        mExtendedSearchQuerySpecMapper = extendedSearchQuerySpecMapper;
    }

    /**
     * Builds its own collaborators; the other constructor lets callers pass in their own.
     */
    public CapiAdListMapper() {
        this(new CapiAdMapper(), new CapiAdSlotMapper(), new ExtendedSearchQuerySpecMapper());
    }

    @Override
    public AdList mapFromRaw(RawCapiAdList value) {
        return map(value);
    }

    public AdList map(RawCapiAdList rawCapiAdList)  {
        mAdList = new AdList();

        if (rawCapiAdList != null) {
            RawCapiPaging rawCapiPaging = rawCapiAdList.getRawPaging();
            if (rawCapiPaging != null) {
                mAdList.setTotalAds(rawCapiPaging.numFound);
                // Links are read only when paging is present, and getLinks() is iterated without a
                // null check.
                mapLinks(rawCapiPaging);
            }

            mapHistogram(rawCapiAdList);

            // Ads are mapped one by one through CapiAdMapper, keeping the raw order. When the raw
            // ads are null the list is still set, but empty.
            mapAds(rawCapiAdList);

            mapAdSlot(rawCapiAdList);

            mapAdSearchOptions(rawCapiAdList);
        }
        return mAdList;
    }

    private void mapAdSearchOptions(RawCapiAdList rawCapiAdList) {
        RawCapiAdSearchOptions rawCapiAdSearchOptions = rawCapiAdList.getRawCapiAdSearchOptions();
        if (rawCapiAdSearchOptions!= null) {
            AdSearchOptions adSearchOptions = new AdSearchOptions();
            adSearchOptions.setKeyword(rawCapiAdSearchOptions.q);
            adSearchOptions.setCategoryId(rawCapiAdSearchOptions.categoryId);
            adSearchOptions.setLocationId(rawCapiAdSearchOptions.locationId);
            adSearchOptions.setPictureRequired(rawCapiAdSearchOptions.pictureRequired);
            mAdList.setAdSearchOptions(adSearchOptions);
        }
    }

    private void mapAdSlot(RawCapiAdList rawCapiAdList) {
        if (rawCapiAdList.getRawAdSlots() != null) {
            mAdList.setAdSlots(mCapiAdSlotMapper.mapTreebayAdSlots(rawCapiAdList.getRawAdSlots()));
        }
    }

    private void mapAds(RawCapiAdList rawCapiAdList) {
        // Built up front so that setAdList always receives a list, never null.
        List<Ad> outputList = new ArrayList<Ad>();
        if (rawCapiAdList.getRawAds() != null) {
            for (RawCapiAd rawCapiAd : rawCapiAdList.getRawAds()) {
                Ad ad = mAdMapper.mapFromRaw(rawCapiAd);
                outputList.add(ad);
            }
        }
        mAdList.setAdList(outputList);
    }

    private void mapLinks(RawCapiPaging paging) {
        for (RawCapiPaging.RawCapiPagingLink link : paging.getLinks()) {
            // Links are matched by their rel value, and links with a null href are skipped. If
            // several links share a rel, the last one wins.
            if (SELF_PUBLIC_WEBSITE.equals(link.rel) && link.href != null) {
                mAdList.setSelfPublicWebsite(link.href);
            } else if (EXTENDED_SEARCH.equals(link.rel) && link.href != null) {
                // The extended-search href is handed to ExtendedSearchQuerySpecMapper to build the
                // query spec.
                mAdList.setExtendedSearchQuerySpec(mapExtendedSearchQuerySpec(link.href));
            }
        }
    }

    private ExtendedSearchQuerySpec mapExtendedSearchQuerySpec(String urlValue){
        return mExtendedSearchQuerySpecMapper.map(urlValue);
    }

    private void mapHistogram(RawCapiAdList rawCapiAdList){
        if (rawCapiAdList.getRawCapiAdsSearchHistograms() != null && rawCapiAdList.getRawCapiAdsSearchHistograms().getRawAdsCategory() != null) {
            Hashtable<String,String> histogram = new Hashtable<>();
            for(RawCapiAdsSearchHistograms.RawAdsCategory category : rawCapiAdList.getRawCapiAdsSearchHistograms().getRawAdsCategory()){
                // Keyed by category id, so a repeated id keeps its last value. Hashtable throws
                // NullPointerException on a null id or value.
                histogram.put(category.mId, category.getValue());
            }
            mAdList.setHistogram(histogram);
        }
    }
}
