package com.ebay.app.home.adapters.viewHolders;

import android.view.View;

import com.ebay.app.home.models.LandingScreenWidget;

/**
 * Base class used for all the view holders on the new homepage.
 *
 * When a new type of card needs to be added to the homepage you need to create a new model and extend this class.
 * You can then override any other functionality that you need to.
 */
public abstract class WidgetViewHolder<T extends LandingScreenWidget> extends BaseViewHolder {
    /**
     * Holders are reused across cards, so bind must set every piece of view state it depends on
     * rather than assume a fresh view.
     */
    public WidgetViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Override this method to perform any binding that needs to be done to show the data on the cards.
     *
     * @param card the card data to bind
     */
    public abstract void bind(T card);
}
