/*
 * Builds a vertical block from stripe_widget: a title, a view-all link with a tinted chevron, and
 * a horizontally scrolling RecyclerView below them. Callers supply the adapter, title, link
 * visibility and click listener, and can listen for the end of each swipe.
 */
package com.ebay.app.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.adapters.decorations.LeadingSpacingDecoration;

public class StripeView extends LinearLayout {
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView viewAllView;

    public StripeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children are added straight into this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.stripe_widget, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.stripeRecyclerView);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setItemAnimator(new ChangeAnimationDispatcher());

        int spacing = ViewUtils.dpToPx(getContext(), 6);
        recyclerView.addItemDecoration(new LeadingSpacingDecoration(spacing));
        // Tells RecyclerView that adapter changes do not alter its own size, so item changes need
        // no full relayout of the list view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));

        titleView = (TextView) findViewById(R.id.stripeTitle);
        viewAllView = (TextView) findViewById(R.id.stripeViewAll);
        // Arguments are left, top, right and bottom, so the chevron sits to the right of the text.
        viewAllView.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtils.getTintedDrawable(R.drawable.ic_chevron, R.color.viewAllStripe), null);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setViewAllVisible(boolean isVisible) {
        viewAllView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setViewAllClickListener(OnClickListener listener) {
        viewAllView.setOnClickListener(listener);
    }

    public LinearLayoutManager getLayoutManager() {
        // The cast holds as long as nothing replaces the LinearLayoutManager set in initViews.
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * Each call adds another scroll listener; earlier ones stay attached.
     */
    public void setOnStripeSwipeListener(final SwipeListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at 0, which is SCROLL_STATE_IDLE, so an idle report before any scroll does
            // not count as a swipe.
            private int lastScrollState;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires once per gesture: DRAGGING, then SETTLING, then IDLE calls onSwipe a
                // single time, on the final IDLE.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    listener.onSwipe();
                }

                lastScrollState = newState;
            }
        });
    }

    public interface SwipeListener {
        void onSwipe();
    }
}
