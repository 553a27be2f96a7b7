/*
 * Shows the ad stats block on the seller's ad detail screen by reusing AdStats with its own layout
 * and feeding it the ad carried by AdPageSourceEvent. It subscribes to the default EventBus only
 * while its window is visible. Because the subscription is sticky, an AdPageSourceEvent posted
 * before registration is delivered as soon as the view registers, and it binds the ad at once.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.views.ad.AdStats;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class displays the ad stats component on the ad detail in My Ads.
 */
public class AdDetailAdStats extends AdStats {

    public AdDetailAdStats(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailAdStats(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getAdStatsLayoutResId() {
        return R.layout.ad_stats;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus bus = EventBus.getDefault();
        // This check comes before registering because the window can report VISIBLE more than
        // once, and EventBus rejects a second registration of the same subscriber.
        if (visibility == View.VISIBLE) {
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } else {
            bus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        setAd(event.getAd());
    }

}
