/*
 * Shows a list card for a Treebay placeholder. bind stores the placeholder, creates a presenter
 * and subscribes to EventBus. The result handlers are sticky, so a result posted before the card
 * was bound is delivered as soon as it registers. A result event binds the ad at the placeholder's
 * index, or resets the card if the list is too short, and a failure event resets it. reset and
 * onDetached unsubscribe, so a holder that is recycled or off screen stops receiving results.
 */
package com.ebay.app.externalPartner.viewholders;

import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.adapters.cards.PartnerAdCardPresenter;
import com.ebay.app.common.models.AdInterface;
import com.ebay.app.externalPartner.events.TreebaySearchNotLoadedEvent;
import com.ebay.app.externalPartner.events.TreebaySearchResultEvent;
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TreebayAdViewHolder extends AdViewHolder {

    private TreebayAdPlaceholder placeholder;
    private PartnerAdCardPresenter presenter;

    public TreebayAdViewHolder(View itemView,
            AdListRecyclerViewAdapter adapter,
            BaseRecyclerViewAdapter.ItemInteractionListener interactionListener) {
        super(itemView, adapter, interactionListener);
    }

    /**
     * Binds a Treebay placeholder; the ad itself is bound once the search results arrive.
     */
    @Override
    public void bind(final AdInterface adInterface) {
        // Other ad types leave any earlier placeholder, presenter and subscription as they were.
        if (adInterface != null && adInterface instanceof TreebayAdPlaceholder) {
            placeholder = (TreebayAdPlaceholder) adInterface;
            // A fresh presenter on each bind, so the handlers always draw through the presenter
            // for the current placeholder.
            presenter = new PartnerAdCardPresenter(this);
            registerEventBus();
        }
    }

    /**
     * Ensures that the view is registered with EventBus to receive the Treebay search results
     */
    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, and bind can run again on a
        // recycled holder.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Ensures that the view is unregistered from EventBus
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.TREEBAY_AD;
    }

    /**
     * Runs on the main thread because the presenter updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTreebaySearchResultLoaded(TreebaySearchResultEvent event) {

        // Example: with 3 ads, index 2 binds the third ad, while index 3 resets the card.
        if (event.getAds().size() > placeholder.getIndex()) {
            presenter.bind(event.getAds().get(placeholder.getIndex()));
        } else {
            presenter.reset();
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread.
     */
    @Subscribe(sticky = true)
    public void onTreebaySearchResultNotLoaded(TreebaySearchNotLoadedEvent event) {
        presenter.reset();

    }

    @Override
    public void reset() {
        unregisterEventBus();
    }

    @Override
    public void onDetached() {
        unregisterEventBus();
    }
}
