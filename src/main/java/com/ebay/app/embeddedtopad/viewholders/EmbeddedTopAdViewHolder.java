/*
 * Holds the views of an embedded top-ad card: it inflates the card's stub container, keeps the
 * feature view and the separate ad list card, and creates one EmbeddedTopAdBinder that is reused
 * for every ad bound to it. The binder calls back into the package-private getters and the show
 * and hide methods to arrange these views.
 */
package com.ebay.app.embeddedtopad.viewholders;

import android.view.View;
import android.view.ViewStub;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.embeddedtopad.views.EmbeddedTopAdFeatureView;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;

public class EmbeddedTopAdViewHolder extends AdViewHolder<AdListRecyclerViewAdapter> {

    private View containerView;

    private EmbeddedTopAdFeatureView featureView;

    private EmbeddedTopAdBinder presenter;

    /**
     * A view passed in separately that the binder re-attaches to the item layout when it is
     * missing.
     */
    private View adListCard;

    @Override
    public AdCardPresenter createAdBinder(Ad ad) {
        return getPresenter(ad);
    }

    public EmbeddedTopAdViewHolder(View itemView, View adListCard, AdListRecyclerViewAdapter recyclerViewAdapter, BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        super(itemView, recyclerViewAdapter, actionListener);
        ViewStub stub = (ViewStub) itemView.findViewById(R.id.embedded_top_ad_stub);
        // A ViewStub can be inflated only once, so this happens only in the constructor.
        containerView = stub.inflate();

        featureView = (EmbeddedTopAdFeatureView) containerView.findViewById(R.id.embedded_top_ad_view);
        this.adListCard = adListCard;
        presenter = new EmbeddedTopAdBinder(this, new FeatureEligibility(), PurchasableFeatureRepository.getInstance(), AppConfig.instanceOf());

        // The feature view starts hidden until the binder shows it.
        hideFeature();
    }

    //region getters

    View getContainerView() {
        return containerView;
    }

    View getAdListCard() {
        return this.adListCard;
    }

    EmbeddedTopAdFeatureView getFeatureView() {
        return featureView;
    }

    //endregion

    public void refreshFeatureView() {
        featureView.refresh();
    }

    void showFeature() {
        featureView.setVisibility(View.VISIBLE);
    }

    void hideFeature() {
        featureView.setVisibility(View.GONE);
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.EMBEDDED_SRP_TOP_AD;
    }

    /**
     * The ad argument is ignored; the same binder is returned each time.
     */
    public EmbeddedTopAdBinder getPresenter(Ad ad) {
        return presenter;
    }

    View getItemView() {
        return itemView;
    }
}
