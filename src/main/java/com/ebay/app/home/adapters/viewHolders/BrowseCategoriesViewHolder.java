/*
 * Shows a card that opens the browse screen when tapped and displays the total listing count. A
 * HistogramCountLoader is built around this holder. bind hands it the card to load the count, and
 * onRecycle cancels that load. The public show, hide and animate methods update the single count
 * view.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.adapters.viewHolders.cards.HistogramCountLoader;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.home.models.BrowseCtaCard;
import com.ebay.app.search.browse.activities.BrowseActivity;

import java.text.NumberFormat;

/**
 * Shows a view to allow the browsing of all Categories for the current site.  Also informs the user how many listings there are.
 */
public class BrowseCategoriesViewHolder extends WidgetViewHolder<BrowseCtaCard>  {

    /**
     * Created once per holder with a reference to this holder, and reused for every card bound to
     * it.
     */
    private HistogramCountLoader cardDelegate;

    private TextView countView;

    public BrowseCategoriesViewHolder(View itemView) {
        super(itemView);

        countView = (TextView) itemView.findViewById(R.id.numberOfListings);

        this.cardDelegate = new HistogramCountLoader(this);

        // The click is set up once in the constructor because it uses no card data. Rebinding
        // never replaces it.
        setupBrowseClick();
    }

    private void setupBrowseClick() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app activity is found from the clicked view's context, the tap does
                // nothing and no analytics event is sent.
                NavigationDrawerActivity activity = MiscUtils.findAppActivity(v.getContext());
                if(activity != null) {
                    new AnalyticsBuilder()
                        .setCategoryName("Homepage")
                        .setLabel("BrowseCTACard")
                        .trackSecondaryAction("CardItemClicked");

                    activity.gotoActivity(BrowseActivity.class);
                }
            }
        });
    }

    @Override
    public void bind(BrowseCtaCard card) {
        cardDelegate.loadCount(card);
    }

    @Override
    public void onRecycle() {
        // Stops the load started for the previous card before this holder is reused for another
        // one.
        cardDelegate.cancelLoad();
    }

    public void animateListingCount(final int listingCount) {
        // View.post queues the animation on the view's UI thread, so the animator is built and
        // started there whichever thread calls this.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                ValueAnimator valueAnimator = new ValueAnimator();
                // Counts from the configured maximum item count to listingCount over 150 ms. With
                // Integer values the animated value comes back as an int, which the update
                // listener casts.
                valueAnimator.setObjectValues(HomeScreenConfig.getCurrentConfig().getMaxItems(), listingCount);
                valueAnimator.setDuration(150);
                valueAnimator.setInterpolator(AnimationUtils.decelerateInterpolator);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each animation frame formats and shows the current value, so the label
                        // ticks toward the final count.
                        showListingCount((int) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }
        });
    }

    /**
     * Show the total number of listings
     *
     * @param listingCount the number of listings
     */
    public void showListingCount(final int listingCount) {
        // Uses the default locale's number grouping, for example 12345 becomes "12,345" in an
        // English US locale.
        String listingCountString = NumberFormat.getInstance().format(listingCount);
        countView.setText(formatListingLabel(listingCountString));
        countView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the count of listings
     */
    public void hideListingCount() {
        // Only hides the view, and showListingCount makes it visible again.
        countView.setVisibility(View.GONE);
    }

    private String formatListingLabel(String countString) {
        final Resources resources = itemView.getResources();
        // The grouped count string fills the format argument of the listing-count string resource.
        return resources.getString(R.string.gg_home_browse_categories_listing_count, countString);
    }
}
