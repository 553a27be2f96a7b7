/*
 * Writes raw per-ad statistics onto ads that already sit in the AdList given at construction,
 * mutating those ads in place and returning the same list. Stat type strings from several naming
 * schemes are folded into four kinds through typeMap, and each kind selects one Ad setter. Stats
 * whose type is unknown or whose ad id is not in the list are skipped.
 */
package com.ebay.app.common.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.RawAdStat;
import com.ebay.app.common.models.ad.raw.RawAdStatList;

import java.util.HashMap;

public class CapiAdStatsMapper implements Mapper<AdList, RawAdStatList> {

	static final String VIEW_IT = "VISITS";
	/**
	 * Shares the value "VISITS" with VIEW_IT, so the second put only rewrites the same entry;
	 * REPLY_IT and REPLY_AU likewise share "REPLIES".
	 */
	static final String VIEW_MX = "VISITS";
	static final String VIEW_UK = "AD_PAGE_VIEW";
    static final String VIEW_AU = "VIEW";
    static final String VIEW_CA = "VIP";

	static final String PAGE_IT = "PAGE_NUMBER";
    static final String PAGE_AU = "PAGE";

	static final String FAVORITES_IT = "FAVORITES";

	static final String REPLY_IT = "REPLIES";
	static final String REPLY_UK = "EMAIL_REPLIES";
    static final String REPLY_AU = "REPLIES";
    static final String REPLY_CA = "CONTACT";
	
	private static final int VIEWS = 0;
	private static final int PAGE = 1;
	private static final int REPLIES = 2;
	private static final int FAVORITES = 3;

	/**
	 * Filled once in the static block; keys are raw type strings, values are one of the four kind
	 * codes above.
	 */
	private static final HashMap<String, Integer> typeMap = new HashMap<>(10);

	private AdList mAdList;

	static {
		typeMap.put(VIEW_UK, VIEWS);
		typeMap.put(VIEW_IT, VIEWS);
        typeMap.put(VIEW_MX, VIEWS);
        typeMap.put(VIEW_CA, VIEWS);
        typeMap.put(VIEW_AU, VIEWS);
		typeMap.put(PAGE_IT, PAGE);
        typeMap.put(PAGE_AU, PAGE);
		typeMap.put(REPLY_IT, REPLIES);
		typeMap.put(REPLY_UK, REPLIES);
        typeMap.put(REPLY_AU, REPLIES);
        typeMap.put(REPLY_CA, REPLIES);
		typeMap.put(FAVORITES_IT, FAVORITES);
	}

	public CapiAdStatsMapper(AdList adList){
		mAdList = adList;
	}
	
	private void map(RawAdStatList from, AdList adList) {

		if(from == null || from.stats == null) {
			return;
		}
		
		for(RawAdStat stat : from.stats) {
			// A linear search runs per stat, so the cost grows as stats times ads; if two ads
			// share an id, only the first is updated.
			int index = indexOfAdWithId(adList, stat.adId);
			
			if(index > -1) {
				Ad ad = adList.getAdList().get(index);
				
				// Required before the switch, since switching on a null Integer would throw during
				// unboxing.
				if(typeMap.get(stat.type) == null) {
					continue;
				}
				
                switch(typeMap.get(stat.type)) {
                    case VIEWS: ad.setAdViewCount(stat.value); break;
                    case PAGE: ad.setAdPageNumber(stat.value); break;
                    case REPLIES: ad.setAdReplyCount(stat.value); break;
                    case FAVORITES: ad.setFavoritesCount(stat.value); break;
                }
			}
		}		
	}
	
	/**
	 * Returns the index of the first ad whose id equals the given one, or -1 when none does.
	 */
	private int indexOfAdWithId(AdList adList, String id) {
		for(int i=0; i<adList.getAdList().size(); i++) {
			if(adList.getAdList().get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

    @Override
    public AdList mapFromRaw(RawAdStatList ad) {
        map(ad, mAdList);
        return mAdList;
    }
}
