package com.ebay.app.common.analytics;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.externalPartner.TreebayPlaceholderManager;
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder;
import com.ebay.app.externalPartner.repositories.TreebayRepository;
import com.ebay.app.search.cache.SearchAdRepository;
import com.ebay.app.search.models.SearchParameters;

import java.util.List;

/**
 * Builds events related to ads
 */
public class AdTracker {
	private AppConfig config;
	private AnalyticsEventHandler sender;
	private TreebayPlaceholderManager partnerManager;
	private AnalyticsBuilderFactory adjustTracker;
	private TreebayRepository treebayRepository;

	/** Creates an instance using default dependencies */
	public AdTracker() {
		this(AppConfig.instanceOf(), new DispatcherEventHandler(), TreebayPlaceholderManager.getInstance(), new
				AnalyticsBuilderFactory(), TreebayRepository.getInstance());
	}

	/** Creates an instance using provided dependencies */
	AdTracker(AppConfig config, AnalyticsEventHandler sender, TreebayPlaceholderManager partnerManager, AnalyticsBuilderFactory
			adjustTracker, TreebayRepository provider) {
		this.config = config;
		this.sender = sender;
		this.partnerManager = partnerManager;
		this.adjustTracker = adjustTracker;
        this.treebayRepository = provider;
	}

	/**
	 * An ad counts as an external partner ad when it is a CAS ad, a ZipRecruiter ad, or an
	 * eBay-typed or Treebay ad.
	 */
	static boolean isExternalPartnerAd(Ad ad) {
		return ad.isCASAd() || ad.isZipRecruiterAd() || isEbayAd(ad);
	}

	private static boolean isEbayAd(Ad ad) {
		return "eBay".equals(ad.getAdType()) || ad.isTreebayAd();
	}

	/** Add all ad impressions to an event */
	public AnalyticsBuilder addAdImpressions(AnalyticsBuilder builder, AdList adList) {
		// Ad slots count as present only when the slot list is non-null and non-empty.
		return addAdsToEvent(builder, adList.getAdList(), adList.getAdSlots() != null && adList.getAdSlots().size() > 0);
	}

	/** Add all ad impressions to an event */
	public AnalyticsBuilder addAdsToEvent(AnalyticsBuilder builder, List<Ad> ads, boolean hasAdSlots) {
		// The number of Treebay placeholders seen in the list. It decides after the loop whether a
		// single "unfilled" promotion is added.
		int placeholderCount = 0;
		for (int index = 0; index < ads.size(); index++) {
			Ad ad = ads.get(index);

			// The status is read for each ad. A placeholder gets its result page index as its name
			// only once Treebay data is loaded, and null before that.
			boolean treeBayDataSet = treebayRepository.getStatus() == TreebayRepository.Status.LOADED;
			if (ad instanceof TreebayAdPlaceholder) {
				String placeholderStatus;
				placeholderStatus = getPlaceholderStatus((TreebayAdPlaceholder) ad);
				placeholderCount++;
                String adName = (treeBayDataSet) ? getResultPageIndexString(ad) : null;
				builder.addPromotion(placeholderStatus, "partner_ebay", adName);
			} else if (ad.isOrganicAd()) {
				builder.addPromotion(ad.getTrackingId(), getPartnerName(ad), String.valueOf(getResultPageIndexString(ad)));
			}
		}

		// At most one "unfilled" entry is added, and only when the list held no placeholder at
		// all, slots exist and Treebay is enabled.
		if (shouldReportUnfilled(hasAdSlots, placeholderCount)) {
			builder.addPromotion("unfilled", "partner_ebay", null);
		}
		return builder;
	}

	/**
	 * @param hasAdSlots whether there are any ad slots at all
	 * @param placeholderCount the number of placeholders
	 * @return whether or not to report that treebay returned no ads
	 */
	private boolean shouldReportUnfilled(boolean hasAdSlots, int placeholderCount) {
		return placeholderCount == 0 && hasAdSlots && partnerManager.isTreebayEnabled();
	}

	/**
	 * Returns the ad id of a placeholder once Treebay ads are loaded,
	 * otherwise a string describing the Treebay load status.
	 */
	private String getPlaceholderStatus(TreebayAdPlaceholder ad) {
        String positionId;
		switch (treebayRepository.getStatus()) {
			case LOADING:
				positionId = "loading";
				break;
			case LOADED:
                String adId = treebayRepository.getAdIdForPlaceholder(ad);
				// Treebay has loaded but has no ad for this placeholder, so it is reported the
				// same as an unfilled load.
				if (adId == null) {
					positionId = "unfilled";
				} else {
					positionId = adId;
				}
				break;
			case UNFILLED:
				positionId = "unfilled";
				break;
			case ERROR:
				positionId = "error";
				break;
			// Any other status yields an empty string rather than null.
			default:
				positionId = "";
		}
		return positionId;
	}

	/** Tracks an ad click on the homepage */
	public void trackAdClick(Ad ad) {
		AnalyticsBuilder builder = adjustTracker.createBuilder()
			.useDefaultPageName()
			.setAd(ad)
			.addPromotion(getTrackingIdentifier(ad), getPartnerName(ad), getResultPageIndexString(ad))
			.setClickAction()
			.setReferrer("click")
			.setLabel(buildClickParams(ad))
			.setCategoryName("Homepage")
			.setAction("ResultsAdClick");
		sender.onSecondary(builder);
	}

	/**
	 * Tracks a click on a search results page
	 * @param ad The ad that was clicked
	 * @param searchParams The search parameters
	 * @param searchAdRepository The ad repository containing the clicked ad
	 */
	public void trackSearchResultClick(Ad ad,
									   SearchParameters searchParams,
									   SearchAdRepository searchAdRepository,
									   String pageLayout) {
		AnalyticsBuilder builder = adjustTracker.createBuilder()
				.useDefaultPageName()
				.setDimension(42, String.valueOf(searchAdRepository.getPageSize()))
				.setDimension(40, searchParams.getKeyword())
				.setDimension(41, String.valueOf(searchAdRepository.getCurrentPage() + 1))
				.setAd(ad)
				.setPageLayout(pageLayout)
				.addPromotion(getTrackingIdentifier(ad), getPartnerName(ad), getResultPageIndexString(ad))
				.setClickAction()
				.setReferrer("click")
				.setLabel(buildClickParams(ad))
				.setCategoryName("ResultsSearch")
				.setAction("ResultsAdClick");

		// If the clicked ad has no category or location, use the search category/location instead
		if (ad.getCategoryId() == null) {
			builder.setCategory(searchParams.getCategoryId());
		}
		// Only the first search location is used. The size check keeps get(0) off an empty list.
		if (ad.getLocationId() == null && searchParams.getLocationIdsOrEmpty().size() > 0) {
			builder.setLocation(searchParams.getLocationIdsOrEmpty().get(0));
		}

		sender.onSecondary(builder);
	}

	/**
	 * Builds the label sent with a click event, as key value pairs separated by ';'.
	 * @param ad The ad that was clicked on.
	 * @return The label value.
	 */
	public String buildClickParams(Ad ad) {
		// For example, "partner=partner_zip;partneradid=123", followed by ";CarRecords" when the
		// ad has a filled vehicle report attribute.
		return "partner=" +
				getPartnerName(ad) +
				";partneradid=" +
				getTrackingIdentifier(ad) +
				getCarRecordsSuffix(ad);
	}


	private String getCarRecordsSuffix(Ad ad) {
		if (hasVehicleReportAttribute(ad)) {
			return ";CarRecords";
		}
		return "";
	}

	private boolean hasVehicleReportAttribute(Ad ad) {
		List<AttributeData> attributeDataList = ad.getAttributeDataList();
		// getAttributeDataList must not return null here. An empty list simply yields no suffix.
		for (AttributeData attributeData : attributeDataList) {
			if (isVehicleReportAttribute(attributeData)) return true;
		}
		return false;
	}

	private boolean isVehicleReportAttribute(AttributeData attributeData) {
		// A match needs the resource-defined name and a non-empty first value. A present attribute
		// with a blank value does not count.
		String attributeName = AppInstance.getInstance().getString(R.string.VehicleReportAttributeName);
		return (attributeData.getAttributeValues().size() > 0)
				&& !attributeData.getAttributeValues().get(0).isEmpty()
				&& attributeName.equals(attributeData.getName());
	}

	private String getResultPageIndexString(Ad ad) {
		return String.valueOf(ad.getResultPageIndex());
	}

	/**
	 * The first matching check wins. For example, a top ad that is also an eBay ad is reported as
	 * "partner_ebay", and a gallery ad that is also a top ad as "gumtreegallery".
	 */
	private String getPartnerName(Ad ad) {
		if (ad.isCASAd()) {
			return config.createCasProvider().getTrackingLabel();
		} else if (ad.isZipRecruiterAd()) {
			return "partner_zip";
		} else if (isEbayAd(ad)) {
			return "partner_ebay";
		} else if (ad.isInHomePageGallery()) {
			return "gumtreegallery";
		} else if (ad.isTopAd()) {
			return "topad";
        } else {
            return "organic";
        }
	}

	/**
	 * Placeholders have no tracking id of their own, so their Treebay status or assigned ad id
	 * stands in for it.
	 */
	private String getTrackingIdentifier(Ad ad) {
		String trackingIdentifier;
		if (ad instanceof TreebayAdPlaceholder) {
			trackingIdentifier = getPlaceholderStatus((TreebayAdPlaceholder) ad);
		} else {
			trackingIdentifier = ad.getTrackingId();
		}
		return trackingIdentifier;
	}
}
