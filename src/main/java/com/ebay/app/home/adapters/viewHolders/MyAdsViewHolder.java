/*
 * Shows one of the user's ads with its title, its stats and a manage link. bind updates these only
 * when the card holds an ad. Tapping the link logs an analytics event and opens
 * MyAdsAdDetailsActivity with arguments taken from the card.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.views.ad.AdStats;
import com.ebay.app.home.models.AdPerformanceCard;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;

/**
 * view holder for displaying ad my ads
 */
public class MyAdsViewHolder extends WidgetViewHolder<AdPerformanceCard> {
    private AdStats adStats;
    private TextView titleView;
    private TextView manageAdView;

    public MyAdsViewHolder(View itemView) {
        super(itemView);

        this.titleView = (TextView) itemView.findViewById(R.id.card_title_text);
        this.adStats = (AdStats) itemView.findViewById(R.id.ad_stats);
        this.manageAdView = (TextView) itemView.findViewById(R.id.card_view_all);
    }

    @Override
    public void bind(final AdPerformanceCard card) {
        Ad ad = card.getAd();
        // With a null ad nothing is updated, so the views keep whatever an earlier bind set.
        if (ad != null) {
            setTitle(ad.getTitle());
            showManageAd();
            setupManageClick(card);
            adStats.setAd(ad);
        }
    }

    private void setTitle(final String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    private void showManageAd() {
        if(manageAdView != null) {
            manageAdView.setText(R.string.manage_ad);
            manageAdView.setVisibility(View.VISIBLE);
        }
    }

    private void setupManageClick(final AdPerformanceCard card) {
        if(manageAdView != null) {
            // The listener is replaced on each bind so it captures the current card's tracking
            // name and count.
            manageAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new AnalyticsBuilder()
                        .setCategoryName("Homepage")
                        .setLabel(card.getTrackingName())
                        .trackSecondaryAction("CardItemClicked");

                    // The activity is looked up from the clicked view's context. If none is found,
                    // the analytics event has already been sent but no screen opens.
                    NavigationDrawerActivity activity = MiscUtils.findAppActivity(v.getContext());
                    if(activity != null) {
                        Intent intent = new Intent(activity, MyAdsAdDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The card's histogram count is sent as "position" inside the "args"
                        // bundle.
                        bundle.putInt("position", card.getHistogramCount());
                        intent.putExtra("args", bundle);
                        // Passes the launching activity's class name and the card's tracking label
                        // as separate string extras.
                        intent.putExtra("ParentActivity", activity.getClass().getName());
                        intent.putExtra("WidgetAnalyticsLabel", card.getTrackingName());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }
}
