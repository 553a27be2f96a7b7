/*
 * Social sharing strip that appears only when no performance tip is recommended for the ad. While
 * its window is visible it listens for the sticky AdPerformanceTipPair posted by
 * AdPerformanceBottomSheet. A pair with a tip hides the strip. A pair without a tip binds share
 * buttons through AdSharePresenter for an active ad and then removes the sticky pair.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.options.AdPerformanceTipPair;
import com.ebay.app.myAds.views.adPerformance.AdSharePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdShare extends LinearLayout {

    protected View topDivider;
    protected View bottomDivider;

    protected AdSharePresenter sharePresenter;

    public AdShare(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdShare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Starts GONE; nothing in this class sets it back to VISIBLE, so showing the strip is left
        // to code outside it.
        setVisibility(View.GONE);

        inflate(context, R.layout.post_ad_social_sharing, this);
        sharePresenter = new AdSharePresenter(getContext(), this);

        topDivider = findViewById(R.id.performance_tips_top_divider);
        bottomDivider = findViewById(R.id.performance_tips_bottom_divider);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus bus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } else {
            bus.unregister(this);
        }
    }

    /**
     * A null ad counts as inactive. Subclasses override this test to change which ads get share
     * buttons.
     */
    protected boolean isAdInactive(Ad ad) {
        return ad == null || !ad.isActive();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 0)
    public void onEventMainThread(AdPerformanceTipPair adPerformanceTipPair) {
        // If we have a tip to show to the user, dont show sharing otherwise show sharing and clear the old sticky event
        if (adPerformanceTipPair.getPerformanceTip() != null) {
            setVisibility(View.GONE);
        } else {
            Ad ad = adPerformanceTipPair.getAd();
            if (!isAdInactive(ad)) {
                sharePresenter.bindShareButtons(ad);
            }
            // The pair is removed whether or not buttons were bound, so a later registration does
            // not replay this tip-less pair. A pair that carries a tip stays sticky.
            EventBus.getDefault().removeStickyEvent(AdPerformanceTipPair.class);
        }
    }
}
