/*
 * Builds a fresh AdList from a raw PAPI ad list: the total count comes from the paging info, and
 * each raw ad is mapped in order through the shared PapiAdMapper.
 */
package com.ebay.app.common.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.RawPapiAd;
import com.ebay.app.common.models.raw.RawPapiAdList;
import com.ebay.app.common.models.raw.RawPapiPaging;

import java.util.ArrayList;
import java.util.List;

public class PapiAdListMapper implements Mapper<AdList, RawPapiAdList> {
	
	/**
	 * Replaced by map on each call; mapAds writes into it, so map must assign it first.
	 */
	private AdList mAdList;
	private final PapiAdMapper mAdMapper;

	public PapiAdListMapper() {
		this(new PapiAdMapper());
	}
	
	public PapiAdListMapper(PapiAdMapper adMapper){
		mAdMapper = adMapper;
	}

	@Override
	public AdList mapFromRaw(RawPapiAdList rawAd) {
		// Unlike map, which returns an empty AdList for null input, this entry point returns null.
		if (rawAd == null) {
			return null;
		}
		return map(rawAd);
	}
	
    public AdList map(RawPapiAdList adList) {
        mAdList = new AdList();
        
        if (adList != null) {
            RawPapiPaging papiPaging = adList.getPagingInfo();
            if (papiPaging != null) {
                // The total is only set when paging info is present; otherwise it keeps the AdList
                // default.
                mAdList.setTotalAds(papiPaging.getNumFound());
            }
            mapAds(adList);
        }
        
        return mAdList;
    }

    private void mapAds(RawPapiAdList adList) {
        List<Ad> ads = new ArrayList<>();
        
        // A null ad list still results in an empty list being set, never a null one.
        if (adList.getAds() != null) {
            for (RawPapiAd papiAd : adList.getAds()) {
                // If a request ad has been set on the shared mapper, every entry here is that same
                // Ad object.
                ads.add(mAdMapper.mapFromRaw(papiAd));
            }
        }
        
        mAdList.setAdList(ads);
    }
}
