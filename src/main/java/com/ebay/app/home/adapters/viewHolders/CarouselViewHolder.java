/*
 * Holds a post-ad card whose behavior is delegated to a PostAdCardBinder built once around the
 * item view. Each bind passes the new card to the binder's click setup.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.view.View;

import com.ebay.app.home.adapters.viewHolders.cards.PostAdCardBinder;
import com.ebay.app.home.models.ClickableCardWidget;

/**
 * A view holder the PostAdCard
 */
public class CarouselViewHolder extends WidgetViewHolder<ClickableCardWidget> {

    private PostAdCardBinder carouselBinder;

    public CarouselViewHolder(View itemView) {
        super(itemView);
        carouselBinder = new PostAdCardBinder(itemView);
    }

    @Override
    public void bind(final ClickableCardWidget card) {
        carouselBinder.bindClick(card);
    }
}
