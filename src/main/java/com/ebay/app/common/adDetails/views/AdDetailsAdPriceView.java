/*
 * Shows the price on the ad details page by taking the ad from sticky AdPageEvents, delivered on
 * the main thread while the window is visible. The ad is handed to the inherited setAd, and
 * getPresenter supplies the sized details presenter.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ebay.app.common.adDetails.events.AdPageEvent;
import com.ebay.app.common.adDetails.views.actions.AdDetailsSizedPresenter;
import com.ebay.app.common.views.ad.AdPriceView;
import com.ebay.app.common.views.ad.AdPricePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Price view for the ad details page. It listens on the event bus for the ad to show
 * instead of being referenced by other classes.
 */
public class AdDetailsAdPriceView extends AdPriceView {

    @Override
    public AdPricePresenter getPresenter () {
        // Builds a new AdDetailsSizedPresenter on each call instead of caching one.
        return new AdDetailsSizedPresenter(this);
    }

    public AdDetailsAdPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsAdPriceView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        // The view starts hidden, and the inherited setAd path is left to decide whether it is
        // shown.
        setVisibility(GONE);
    }

    @Override
    protected void onWindowVisibilityChanged (int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();

        // Registers on the bus only while visible, and the isRegistered check stops a duplicate
        // registration.
        if (visibility == VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageEvent event) {
        // Because the subscription is sticky, an AdPageEvent posted before the view became visible
        // is still delivered when it registers.
        setAd(event.getAd());
    }
}
