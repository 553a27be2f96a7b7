/*
 * Provides an ad card holder that inflates the feature and listing-type stubs when it is built. It
 * then renders purchase options from the adapter's order and from PurchasableFeatureRepository.
 * The showDetails flag picks the mode. In full mode it shows the ad's active listing type and all
 * purchasable feature sections. In listing-only mode it shows the order's listing type read-only,
 * along with the features already in the order for the ad. Binding goes through the
 * AdFeatureRowHolder returned by createAdBinder.
 */
package com.ebay.app.featurePurchase.adapters.holders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.adapters.PurchasableAdListAdapter;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.featurePurchase.views.PurchasableFeatureListView;
import com.ebay.app.featurePurchase.views.PurchasableFeatureRenderer;
import com.ebay.app.featurePurchase.views.listingTypes.PurchasableListingTypeListView;
import com.ebay.app.featurePurchase.views.listingTypes.PurchasableListingTypePresenter;

import java.util.List;

/**
 * Ad view holder with the ability to render Purchasable features over the top.
 */
public class AdFeatureViewHolder extends AdViewHolder<PurchasableAdListAdapter> {

    private ViewGroup featureContainer;
    private PurchasableFeatureListView featureListView;
    private PurchasableListingTypeListView listingTypeListView;
    /**
     * Taken from the adapter's promoteEnabled flag and reported by isMyAdsMode.
     */
    private boolean showDetails;

    public AdFeatureViewHolder(View itemView, PurchasableAdListAdapter adapter, BaseRecyclerViewAdapter.ItemInteractionListener actionListener, boolean showDetails) {
        super(itemView, adapter, actionListener);

        this.showDetails = showDetails;

        ViewStub featureStub = itemView.findViewById(R.id.my_ad_feature_stub);
        // Inflating replaces the stub in the layout; the returned container is kept so it can be
        // made visible later.
        featureContainer = (ViewGroup) featureStub.inflate();

        // Looked up from the whole item view only after the stub has been inflated.
        featureListView = itemView.findViewById(R.id.ad_feature_list_view);

        // Always inflate and assign the listing type view
        ViewStub listingTypeStub = itemView.findViewById(R.id.my_ad_listing_type_stub);
        listingTypeStub.inflate();
        listingTypeListView = (PurchasableListingTypeListView) itemView.findViewById(R.id.ad_listing_type_list_view);
    }

    @Override
    public AdFeatureRowHolder createAdBinder(Ad ad) {
        // A new binder is made on each call; renderFull hands a fresh one to the renderer.
        return new AdFeatureRowHolder(this);
    }

    public void showFeatureContainer() {
        if (featureContainer != null) {
            featureContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showFeatureLists() {

        if (featureListView != null) {
            featureListView.setVisibility(View.VISIBLE);
        }

        if (listingTypeListView != null) {
            listingTypeListView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMyAdsMode() {
        return showDetails;
    }

    public void renderFull(Ad ad) {
        // Render the full feature list, including the active listing type
        List<PurchasableFeature> adFeatures = getAdapter().getAdFeatures(ad);
        List<PurchasableFeature> orderFeatures = getAdapter().getOrderFeatures();
        List<PurchasableFeature> allFeatures =  PurchasableFeatureRepository.getInstance().getPurchasableFeatures(ad.getId());
        List<PurchasableListingType> listingTypes = PurchasableFeatureRepository.getInstance().getListingTypes(ad.getId());

	    // Set the active listing type
        if (hasActiveListingType(ad, listingTypes)) {
		    PurchasableListingTypePresenter listingTypePresenter = new PurchasableListingTypePresenter(getAdapter().getContainingFragment());
		    PurchasableListingType activeListingType = findActiveListingType(ad, listingTypes);
		    listingTypePresenter.addActiveListingType(listingTypeListView, ad, activeListingType);
	    }

        // When the repository holds no features for the ad (null or empty), no feature sections
        // are rendered.
        if (allFeatures != null && allFeatures.size() > 0) {
            PurchasableFeatureRenderer featureRenderer = new PurchasableFeatureRenderer(getAdapter().getContainingFragment());
            // The renderer also gets the adapter's bump setting, a new binder for this ad, the
            // adapter itself and the current order.
            featureRenderer.renderFeatureSections(featureListView, ad, allFeatures, adFeatures, orderFeatures, getAdapter().isBumpEnabled(), true, createAdBinder(ad), getAdapter(), getAdapter().getOrder());
        }
    }

    private boolean hasActiveListingType(Ad ad, List<PurchasableListingType> listingTypes) {
        // Needs a non-empty listing type list and a non-null, non-empty active listing type name
        // on the ad.
        return (listingTypes != null && listingTypes.size() > 0 && ad.getActiveListingType() != null && !ad.getActiveListingType().isEmpty());
    }
    
    private PurchasableListingType findActiveListingType(Ad ad, List<PurchasableListingType> listingTypes) {
    	// Returns the first entry whose name equals the ad's active listing type, or null if none
    	// matches.
    	PurchasableListingType activeListingType = null;
    	if (ad != null && listingTypes != null && ad.getActiveListingType() != null) {
	    	for (PurchasableListingType listingType: listingTypes) {
				if (listingType != null && ad.getActiveListingType().equals(listingType.getName())) {
					activeListingType = listingType;
					break;
				}
			}
    	}
    	return activeListingType;
    }

    public void renderListingOnly(Ad ad) {

        // Render the listing type as read only
        PurchasableListingType listingType = getAdapter().getListingType(ad);
        if (listingType != null) {
            PurchasableListingTypePresenter listingTypePresenter = new PurchasableListingTypePresenter(getAdapter().getContainingFragment());
            listingTypePresenter.addReadOnlyListingType(listingTypeListView, listingType);
        }

        List<PurchasableFeature> adFeatures = getAdapter().getAdFeatures(ad);
        // A null list renders nothing; otherwise the same list fills both feature list arguments,
        // with no binder and no store.
        if (adFeatures != null) {
            PurchasableFeatureRenderer featureRenderer = new PurchasableFeatureRenderer(getAdapter().getContainingFragment());
            featureRenderer.renderFeatures(featureListView, ad, adFeatures, adFeatures, getAdapter().isBumpEnabled(), false, null, null);
        }
    }
}
