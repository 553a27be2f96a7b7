/*
 * Binds a card that has a title, a title suffix, an inner list and a view-all link. bind sets the
 * texts, then rebuilds the inner RecyclerView only when the card's HomeLayout differs from the one
 * stored in the view's tag. After that it shows the link and wires its click to the card.
 * Subclasses can point at other list and link views by overriding the two id getters, which the
 * constructor calls.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.models.CardWidget;

/**
 * A base class for widgets which show a card with a title and a list of dataset below.
 */
public class CardWithRecyclerViewHolder extends WidgetViewHolder<CardWidget> {
    /**
     * The title, suffix, menu and view-all views may be null when the layout lacks them, and their
     * setters check for that. recyclerView is used without a check.
     */
    protected TextView titleView;
    protected TextView titleSuffixView;
    protected ImageView overflowMenuView;
    protected RecyclerView recyclerView;
    protected TextView viewAllView;

    public CardWithRecyclerViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView)itemView.findViewById(R.id.card_title_text);
        titleSuffixView = (TextView)itemView.findViewById(R.id.card_title_suffix_text);
        overflowMenuView = (ImageView)itemView.findViewById(R.id.card_overflow_menu);
        // These overridable getters run during construction, so subclass overrides must not read
        // the subclass's own instance fields, which are not yet assigned.
        recyclerView = (RecyclerView)itemView.findViewById(getRecyclerViewId());
        viewAllView = (TextView)itemView.findViewById(getViewAllId());
    }

    @Override
    public void bind(final CardWidget card) {

        setTitleSuffix(card.getSubtitle());
        setTitle(card.getTitle(getContext()));
        setupRecyclerView(card);
        setupViewAll(card);
    }

    public void setTitle(final String title) {
        if(titleView != null) {
            titleView.setText(title);
            // Re-measures after the text changes, since the new title can have a different width
            // or line count.
            titleView.requestLayout();
        }
    }

    public void setTitleSuffix(final String titleSuffix) {
        if(titleSuffixView != null) {
            titleSuffixView.setText(titleSuffix);
            titleSuffixView.requestLayout();
        }
    }

    protected void setupRecyclerView(CardWidget card) {
        // A new HomeLayout is created on every bind. The tag comparison below relies on its equals
        // to decide whether anything needs rebuilding.
        HomeLayout layoutManager = card.createController(getContext());

        // The tag holds the HomeLayout last applied to this list. On first bind the tag is unset.
        // When the layouts are equal, the existing manager, decoration and adapter are kept as
        // they are.
        if(!layoutManager.equals(recyclerView.getTag())) {
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager.getLayoutManager());
            recyclerView.setItemAnimator(layoutManager.getItemAnimator());

            // Removes the previous decoration so decorations do not pile up across rebinds.
            // RecyclerView removes by equals, so grid decorations that equal any instance of their
            // class are removed even when a fresh object is returned.
            HomeLayout oldLayoutManager = (HomeLayout) recyclerView.getTag();
            if (oldLayoutManager != null) {
                recyclerView.removeItemDecoration(oldLayoutManager.getItemDecoration());
            }

            RecyclerView.ItemDecoration decor = layoutManager.getItemDecoration();
            if (decor != null) {
                recyclerView.addItemDecoration(decor);
            }

            // A fresh adapter is created only when the layout changes. Otherwise the earlier
            // adapter stays attached.
            recyclerView.setAdapter(card.createRecyclerAdapter(getContext()));

            // The array is read as left, top, right, bottom and must hold at least four entries.
            int[] padding = layoutManager.getPadding();
            recyclerView.setPadding(padding[0], padding[1], padding[2], padding[3]);

            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); // Disable Android's glow effect.
            // Stores the applied layout so the next bind can compare against it.
            recyclerView.setTag(layoutManager);
        }
    }

    public void setupViewAll(final CardWidget card) {
        if(viewAllView != null) {
            viewAllView.setText(card.getViewAllText(getContext()));
            viewAllView.setVisibility(View.VISIBLE);
            // Set on every bind so the listener points at the card currently shown.
            viewAllView.setOnClickListener(v -> onViewAllClicked(card, v));
        }
    }

    private static void onViewAllClicked(CardWidget card, View v) {
        card.openViewAll(v.getContext());
    }

    protected int getRecyclerViewId() {
        return R.id.card_recycler_view;
    }

    protected int getViewAllId() {
        return R.id.card_view_all;
    }
}
