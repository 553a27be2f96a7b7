/*
 * Serves as the ad list adapter for purchase screens. The order's ad ids are resolved through
 * MyAdsRepository, and ids that are not found are skipped. Each row uses an AdFeatureViewHolder,
 * which asks this adapter for the order's features, the listing type and the bump setting. The
 * adapter also keeps a per-ad cache of loaded features and forwards feature-load callbacks to its
 * fragment when the fragment listens. Adding an ad already in the list replaces it in place.
 */
package com.ebay.app.featurePurchase.adapters;

import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.PurchasableFeatureStore;
import com.ebay.app.featurePurchase.adapters.holders.AdFeatureViewHolder;
import com.ebay.app.featurePurchase.fragments.BasePromoteFragment;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.views.FeatureListListener;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasableAdListAdapter extends AdListRecyclerViewAdapter implements PurchasableFeatureStore, FeatureListListener {

	/**
	 * Replaced through setOrder; every row reads its features from this order when bound.
	 */
	protected PurchasableItemOrder order;

	/**
	 * Insertion-ordered cache; storing the same ad id again overwrites its list and keeps its
	 * place.
	 */
	protected Map<String, List<PurchasableFeature>> featuresByAdId = new LinkedHashMap<>();

	private boolean promoteEnabled;
	private boolean bumpEnabled;

	public PurchasableAdListAdapter(BasePromoteFragment fragment, PurchasableItemOrder order, DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode mode, boolean promoteEnabled, boolean bumpEnabled) {
		// loadAds is static so that it can run inside the super() argument list, before any fields
		// exist.
		super(fragment, loadAds(order.getAdIds()), displayType, mode);
		this.order = order;
		this.promoteEnabled = promoteEnabled;
		this.bumpEnabled = bumpEnabled;
	}

	@Override
	protected AdViewHolder getClassifiedAdHolder(View v, BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
		return createFeatureHolder(v, actionListener);
	}

	protected AdFeatureViewHolder createFeatureHolder(View itemView, BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
		// promoteEnabled becomes the holder's showDetails flag, which chooses the full rendering
		// over the listing-only rendering.
		return new AdFeatureViewHolder(itemView, this, actionListener, promoteEnabled);
	}


	public List<PurchasableFeature> getAdFeatures(Ad ad) {
		return order.getFeaturesForAd(ad.getId());
	}

	public List<PurchasableFeature> getOrderFeatures() {
		return order.getFeatures();
	}

	public PurchasableListingType getListingType(Ad ad) {
		return order.getListingTypeForAd(ad.getId());
	}

	public PurchasableItemOrder getOrder() {
		return order;
	}

	public void setOrder(PurchasableItemOrder order) {
		this.order = order;
		// A full redraw, since any row's features may differ under the new order.
		notifyDataSetChanged();
	}
	
	public boolean isBumpEnabled() {
		return bumpEnabled;
	}

	@Override
	public void add(AdInterface ad) {
		// contains and indexOf rely on equals, so a matching ad is swapped at the same index
		// instead of appended.
		if (mAdList.contains(ad)) {
			int index = mAdList.indexOf(ad);
			mAdList.remove(index);
			mAdList.add(index, ad);
			// Only the changed row is redrawn, and the list order stays the same.
			notifyItemChanged(index);
		} else {
			super.add(ad);
		}
	}

	@Override
	public void onFeaturesLoaded(String adId, List<PurchasableFeature> features) {
		// Dropped silently when the containing fragment does not implement FeatureListListener,
		// which includes a null fragment.
		if (getContainingFragment() instanceof  FeatureListListener) {
			((FeatureListListener) getContainingFragment()).onFeaturesLoaded(adId, features);
		}
	}

	@Override
	public List<PurchasableFeature> getFeatures(String adId) {
		// Returns null for an ad id that has never been stored.
		return featuresByAdId.get(adId);
	}

	/**
	 * Cache the features for an ad
	 */
	@Override
	public void storeFeatures(String adId, List<PurchasableFeature> featureList) {
		featuresByAdId.put(adId, featureList);
	}


	private static List<Ad> loadAds(Set<String> adIds) {
		List<Ad> ads = new ArrayList<>();
		// Ads follow the set's iteration order; ids missing from the repository are skipped, so
		// the list can be shorter than the id set.
		for (String adId : adIds) {
            Ad ad = MyAdsRepository.getInstance().getAd(adId);
			if (ad != null) {
				ads.add(ad);
			}
		}
		return ads;
	}
}
