/*
 * Shows a label and a bar graph that rate the ad's visibility as low, medium or high.
 * AdPerformanceVisibilityPresenter gets each ad from the sticky AdPageSourceEvent while the window
 * is visible. Each of the three show methods sets the label, fills a number of bars and makes the
 * view visible, and the view stays GONE until one of them runs.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.myAds.views.adPerformance.AdPerformanceVisibilityPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View that displays how visible your ad is
 */
public class AdPerformanceVisibilityIndicator extends LinearLayout {

    private TextView label;
    private LinearLayout visibilityGraph;

    protected AdPerformanceVisibilityPresenter presenter;

    public AdPerformanceVisibilityIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPerformanceVisibilityIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Hidden until one of the three show methods runs.
        setVisibility(GONE);
        presenter = new AdPerformanceVisibilityPresenter(this);

        LayoutInflater.from(context).inflate(R.layout.ad_performance_visibility_indicator, this, true);
        label = (TextView) findViewById(R.id.headerText);
        visibilityGraph = (LinearLayout) findViewById(R.id.visibilityGraph);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus bus = EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            // Checked before registering because a repeated VISIBLE would otherwise register the
            // view twice.
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
        } else {
            bus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        presenter.updateVisibility(event.getAd());
    }

    public void showLowVisibility() {
        label.setText(R.string.LowVisibility);
        setBars(2, R.drawable.ad_performance_visibility_bar_low);
        setVisibility(VISIBLE);
    }

    public void showMediumVisibility() {
        label.setText(R.string.MediumVisibility);
        setBars(4, R.drawable.ad_performance_visibility_bar_medium);
        setVisibility(VISIBLE);
    }

    public void showHighVisibility() {
        label.setText(R.string.HighVisibility);
        setBars(6, R.drawable.ad_performance_visibility_bar_high);
        setVisibility(VISIBLE);
    }

    /**
     * Colors the first numBarsToFill children of the graph with the given drawable and the rest
     * with the disabled drawable. With six child bars, showMediumVisibility fills bars 0 to 3 and
     * disables bars 4 and 5. A count above the child count fills every bar.
     */
    private void setBars(int numBarsToFill, int drawableResId) {
        for (int i = 0; i < visibilityGraph.getChildCount(); i++) {
            View child = visibilityGraph.getChildAt(i);
            if (i < numBarsToFill) {
                child.setBackgroundResource(drawableResId);
            } else {
                child.setBackgroundResource(R.drawable.ad_performance_visibility_bar_disabled);
            }
        }
    }
}
