/*
 * Base for home-screen cards built from a list of clickable items. Subclasses supply the recycler
 * adapter, the HomeLayout controller, the title, the view-all text and the two target activity
 * classes. A tap on an item goes through onItemClick, which records an analytics event, builds
 * arguments with getItemArgs and starts the details activity. The view-all action does the same
 * through openViewAll, getArgs and getListActivityClass. The controller is kept in the shared
 * adapter field, and onDestroy destroys and clears it before the parent's cleanup runs.
 */
package com.ebay.app.home.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.home.layouts.HomeLayout;

/**
 * This class represents a card that is displayed in the home screen. This is specialized for widgets
 * that consist of a collection of clickable items.
 */
public abstract class CardWidget extends LandingScreenWidget implements BaseRecyclerViewAdapter.ItemInteractionListener {
    /**
     * Holds the controller that subclasses create lazily in their getController methods; null
     * means none has been built yet or it was released in onDestroy.
     */
    protected HomeLayout adapter;

    public abstract RecyclerView.Adapter createRecyclerAdapter(Context context);

    public abstract HomeLayout createController(Context context);

    public abstract String getTitle(Context context);

    /**
     * @return A subtitle for the card title
     */
    public String getSubtitle() {
        // An empty string means no subtitle; subclasses override this to add one.
        return "";
    }

    public abstract String getViewAllText(Context context);

    @Override
    public void onDestroy(Context context) {
        // The guard lets a card that never built a controller, or one destroyed twice, skip the
        // destroy call. Nulling the field lets a later getController build a fresh controller.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        super.onDestroy(context);
    }

    /**
     * The base arguments carry only the tapped position, for example position 2 gives a bundle
     * with position=2. Subclasses add their search data on top of this bundle.
     */
    public Bundle getItemArgs(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        return args;
    }

    public Bundle getArgs() {
        return new Bundle();
    }

    public void openViewAll(Context context) {
        trackViewAllClick();
        Bundle bundle = getArgs();
        Intent intent = new Intent(context, getListActivityClass());
        intent.putExtra("args", bundle);
        // Here the parent entry is always HomeActivity, while onItemClick passes the concrete
        // widget's class name instead.
        intent.putExtra("ParentActivity", HomeActivity.class.getName());
        context.startActivity(intent);
    }

    protected abstract Class<?> getListActivityClass();

    protected void trackViewAllClick() {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .setLabel(getTrackingName())
                .trackSecondaryAction("CardViewAllClicked");
    }

    @Override
    public void onItemLongPressed(int position) {
        // no-op by default.
    }

    @Override
    public void onItemClick(View view, int position) {
        trackItemClick(position);
        Bundle args = getItemArgs(position);
        Intent intent = new Intent(view.getContext(), getDetailsActivityClass());
        intent.putExtra("args", args);
        // The item intent names the concrete widget class as parent and also passes the tracking
        // name under WidgetAnalyticsLabel.
        intent.putExtra("ParentActivity", this.getClass().getName());
        intent.putExtra("WidgetAnalyticsLabel", getTrackingName());
        view.getContext().startActivity(intent);
    }

    public abstract Class<?> getDetailsActivityClass();

    protected void trackItemClick(int position) {
        new AnalyticsBuilder()
                .setCategoryName("Homepage")
                .setLabel(getTrackingName())
                .trackSecondaryAction("CardItemClicked");
    }
}
