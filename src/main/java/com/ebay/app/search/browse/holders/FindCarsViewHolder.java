/*
 * Shows the find cars card: a tab layout that switches between a price range selector and a top
 * brands container, plus an advanced search button. Data comes through an AttributePresenter
 * created with the holder. bind hands the widget to it; it calls showPriceRange directly and
 * showTopBrands once metadata is available. A tab change runs switchTab, which measures the
 * incoming view, animates the container height toward it and cross-fades the two views. The
 * advanced search button posts a DrawerState event on the default EventBus.
 */
package com.ebay.app.search.browse.holders;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.ebay.app.R;
import com.ebay.app.common.utils.AnimationUtils;
import com.ebay.app.common.widgets.RightDrawerInterface;
import com.ebay.app.search.browse.histogram.AttributePresenter;
import com.ebay.app.search.browse.views.PriceRangeSelectionView;
import com.ebay.app.search.browse.views.TopBrandsSelectionView;
import com.ebay.app.search.browse.widgets.FindCarsWidget;
import com.ebay.app.search.holders.DrawerState;
import com.ebay.core.logging.Logger;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * View holder for the find cars card with its price range and top brands tabs.
 */
public class FindCarsViewHolder extends BrowseViewHolder<FindCarsWidget> implements AttributePresenter.AttributeView {
    private static final String TAG = Logger.tagFor(FindCarsViewHolder.class);

    private TopBrandsSelectionView topBrandsView;
    private PriceRangeSelectionView priceRangeView;

    private TabLayout tabLayout;
    private FrameLayout tabContainer;
    private View topBrandsContainer;
    private View progressBar;
    private View advancedSearchButton;

    /**
     * Created during field initialisation, before the constructor body finds the views; it only
     * stores this holder, and calls back into it start with bind.
     */
    private AttributePresenter presenter = new AttributePresenter(this);

    public FindCarsViewHolder(final View convertView) {
        super(convertView);

        advancedSearchButton = convertView.findViewById(R.id.advanced_search);
        advancedSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the right drawer with the UNKNOWN open method.
                EventBus.getDefault().post(new DrawerState(RightDrawerInterface.RightDrawerOpenMethod.UNKNOWN));
            }
        });

        topBrandsView = convertView.findViewById(R.id.top_brands_selection_view);
        priceRangeView = convertView.findViewById(R.id.price_range_selection_view);
        tabLayout = convertView.findViewById(R.id.find_cars_tab_layout);
        tabContainer = convertView.findViewById(R.id.tab_container);
        topBrandsContainer = convertView.findViewById(R.id.top_brands_container);
        progressBar = convertView.findViewById(R.id.progress_bar);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A value of 0 from getPosition() switches to the price range view and 1 to the top brands
                // container; any other value changes nothing.
                if (tab.getPosition() == 0) {
                    switchTab(priceRangeView, topBrandsContainer);
                }
                else if (tab.getPosition() == 1) {
                    switchTab(topBrandsContainer, priceRangeView);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Animates the container height while fading out the current tab view and fading in the selected one.
     * Uses View.animate() to add the fade effect.
     *
     * @param hide View to fade out of the current tab
     * @param show View to fade in to the current tab
     */
    private void switchTab(final View hide, final View show) {
        // Width is pinned to the container's current width and height left unspecified, so each
        // measured height is the content's natural height at that width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(tabContainer.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The container is measured so its height can be the animation's start value.
        tabContainer.measure(widthSpec, heightSpec);
        // The incoming view is measured so its natural height can be the animation's end value.
        show.measure(widthSpec, heightSpec);

        // For example, a container measuring 300 px and an incoming view measuring 180 px animate
        // from 300 down to 180 over 200 ms, decelerating.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(tabContainer.getMeasuredHeight(), show.getMeasuredHeight());
        heightAnimator.setDuration(200);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.addUpdateListener(heightAnimatorListener());
        // The outgoing view becomes GONE only at the end, so it stays laid out while it fades.
        heightAnimator.addListener(new AnimationUtils.EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                show.setVisibility(View.VISIBLE);
                hide.setVisibility(View.GONE);
            }
        });
        heightAnimator.start();

        // Alpha is zeroed before the view becomes visible so it does not appear at full opacity;
        // both fades run alongside the height animation with the same 200 ms.
        show.setAlpha(0);
        show.setVisibility(View.VISIBLE);

        show.animate().alpha(1).setDuration(200);
        hide.animate().alpha(0).setDuration(200);
    }

    private ValueAnimator.AnimatorUpdateListener heightAnimatorListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (tabContainer != null) {
                    // Each frame writes a fixed pixel height into the layout params, so the
                    // container keeps the final height after the animation ends.
                    tabContainer.getLayoutParams().height = (int) animation.getAnimatedValue();
                    tabContainer.requestLayout();
                }
            }
        };
    }

    @Override
    public void bind(FindCarsWidget attributes) {
        presenter.load(attributes);
    }

    @Override
    public void showTopBrands(final String categoryId, final String title, final List<String> models) {
        // Posted onto the view's queue because this may be called from the metadata cache callback
        // rather than during bind.
        topBrandsView.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                topBrandsView.setVisibility(View.VISIBLE);
                topBrandsView.loadBrands(categoryId, title, models);
            }
        });
    }

    @Override
    public void showPriceRange(String categoryId, int minPrice, int averagePrice, int maxPrice, int increment) {
        // Called directly, since the presenter invokes it from load during bind.
        priceRangeView.setPriceRange(categoryId, minPrice, averagePrice, maxPrice, increment);
    }
}
