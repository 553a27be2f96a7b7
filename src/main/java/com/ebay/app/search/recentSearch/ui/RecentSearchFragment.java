/*
 * Shows the shared recent-search list as rows under a header inside one container, redrawing on
 * resume and whenever the manager reports a new list. Each row opens its search through the host's
 * SearchSelectionListener or deletes itself. Per-row and clear-all deletions go through the
 * manager's deleteWithUndo with a 3500 ms expiration and show a snackbar whose Undo restores the
 * batch and refreshes. Background touches and button clicks are reported to the host through
 * Callback.onComplete. The fragment registers as a listener in onResume only when showOnResume is
 * false and unregisters in onPause.
 */
package com.ebay.app.search.recentSearch.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.Callback;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.recentSearch.cache.RecentSearchManager;
import com.ebay.app.search.recentSearch.models.RecentSearch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying a user's recent searches, backed by the {@link RecentSearchManager}.
 */
public class RecentSearchFragment
        extends BaseFragment
        implements RecentSearchManager.RecentSearchListener {
    /**
     * Gates only the background touch report; the dismiss and clear-all clicks always notify the
     * host.
     */
    private boolean touchDismissEnabled = true;

    private ViewGroup rootView;

    private LinearLayout container;

    /**
     * When true, onCreateView draws the manager's current copy once, and onResume neither
     * refreshes nor registers for updates.
     */
    private boolean showOnResume = false;
    private boolean showHeader = true;
    private boolean animateEntry = false;

    public interface SearchSelectionListener {
        void onSearchSelected(SearchParameters search);
    }

    private Callback activityCallback;

    /**
     * Whether the section's header (its title and the clear-all button) shows; it does by
     * default.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Whether the section fades in when it appears.
     */
    public void setAnimateEntry(boolean animateEntry) {
        this.animateEntry = animateEntry;
    }

    public void setShowOnResume(boolean showOnResume) {
        this.showOnResume = showOnResume;
    }

    private SearchSelectionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement both SearchSelectionListener and Callback, or these
        // casts throw ClassCastException.
        this.listener = (SearchSelectionListener) getActivity();
        this.activityCallback = (Callback) getActivity();
    }

    @Override
    public void onDestroy() {
        this.listener = null;
        this.activityCallback = null;
        if (rootView != null) {
            rootView.setOnTouchListener(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Kept as a field because the undo snackbar is anchored to it.
        rootView = (ViewGroup) inflater.inflate(R.layout.search_fragment, parent, false);

        // Report touches on the background as user interaction; the touch itself is not consumed
        rootView.setOnTouchListener(touchListener);

        container = (LinearLayout) rootView.findViewById(R.id.recent_search_container);
        Button deleteAllBtn = (Button) rootView.findViewById(R.id.recent_search_clear_all);
        // Child 0 of the container is treated as the header throughout this class.
        if (!showHeader && container.getChildCount() > 0) {
            container.getChildAt(0).setVisibility(View.GONE);
        }
        if (animateEntry) {
            rootView.setAlpha(0f);
            rootView.animate().alpha(1f).setDuration(200);
        }

        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyUserInteraction();
                AnalyticsBuilder analytics = new AnalyticsBuilder();
                analytics.trackSecondaryAction("RecentSearchDeleteALL");
                // A copy is passed so the manager's own list can change while the batch is
                // handled. The rows are cleared at once rather than waiting for a listener event.
                deleteWithUndo(RecentSearchManager.getInstance().getRecentSearchesCopy(), 3500);
                showSearches(new ArrayList<>());
            }
        });

        if (showOnResume) {
            showSearches(RecentSearchManager.getInstance().getRecentSearchesCopy());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!showOnResume) {
            // refresh runs in the background, so the current copy is drawn now; a newer list
            // arrives later through onSearchesUpdated once this fragment is registered.
            RecentSearchManager.getInstance().refresh(false);
            showSearches(RecentSearchManager.getInstance().getRecentSearchesCopy());
            RecentSearchManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RecentSearchManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        container.removeAllViews();
        container = null;
        super.onDestroyView();
    }

    @Override
    public void onSearchesUpdated(final List<RecentSearch> searches) {
        // Manager callbacks can come from its executor thread, so the redraw is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSearches(searches);
            }
        });
    }

    private void showSearches(List<RecentSearch> searches) {
        // The "EnableRecentSearch" preference is read on every redraw and defaults to true; when
        // it is off, the whole container is hidden.
        if (searches == null || searches.isEmpty() || !isRecentSearchEnabled()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            // Keep the first child (the header) and drop the previously shown rows.
            container.removeViews(1, container.getChildCount() - 1);
            final int searchCount = searches.size();
            for (int i = 0; i < searchCount; i++) {
                final RecentSearch search = searches.get(i);
                final View row = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.search_recent_search_row, container, false);
                bindRow(row, search);
                container.addView(row);
            }
        }
    }

    private void bindRow(final View row, final RecentSearch search) {
        TextView searchDescription = (TextView) row.findViewById(R.id.title);
        searchDescription.setText(search.getQuotedDescription());
        TextView searchCategoryLocationText = (TextView) row.findViewById(R.id.subTitle);
        TextView searchLocationCountText = (TextView) row.findViewById(R.id.subTitleSuffix);

        // With a keyword, the subtitle reads "category - location" and the suffix shows the
        // location count only above 1. For example, 3 gives "(3)" and 1 gives an empty suffix.
        // Without a keyword, only the location is shown and the suffix is not set.
        if (search.hasKeyword()) {
            String categoryName = search.getSearchParameters().getCategoryId();
            categoryName = MiscUtils.getCategoryName(categoryName, search.getCategoryName());

            searchCategoryLocationText
                    .setText(String.format("%s - %s", categoryName, search.getLocationName()));
            if (search.getLocationCount() > 1) {
                searchLocationCountText.setText(String.format("(%d)", search.getLocationCount()));
            } else {
                searchLocationCountText.setText("");
            }
        } else {
            searchCategoryLocationText.setText(search.getLocationName());
        }

        ImageView dismissButton = (ImageView) row.findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            // A weak reference keeps this click handler from holding the row alive after it is
            // removed.
            WeakReference<View> rowRef = new WeakReference<>(row);

            @Override
            public void onClick(View v) {
                View rowView = rowRef.get();
                if (rowView == null) {
                    return;
                }
                notifyUserInteraction();

                // The row is removed here because onSearchRemoved does nothing in this fragment.
                container.removeView(rowView);

                List<RecentSearch> searchToDelete = new ArrayList<>();
                searchToDelete.add(search);
                deleteWithUndo(searchToDelete, 3500);

                // A child count of 1 means only the header is left, so the empty section is
                // hidden.
                if (container.getChildCount() == 1) {
                    container.setVisibility(View.GONE);
                }
            }
        });

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchSelected(search.getSearchParameters());
                }
            }
        });
    }

    /**
     * The begin event and snackbar come first, then the manager removes the items and holds them
     * pending.
     */
    private void deleteWithUndo(final List<RecentSearch> searches, long expiration) {
        trackDeletion(searches, "RecentSearchDeleteBegin");
        showUndoSnackbar(searches);
        RecentSearchManager.getInstance().deleteWithUndo(searches, expiration);
    }

    private void showUndoSnackbar(final List<RecentSearch> searches) {
        mSnackbar = ViewUtils.makeSnackbar(rootView,
                getResources()
                        .getQuantityString(R.plurals.DeleteRecentSearchSnackbar, searches.size(), searches.size()),
                Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.Undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RecentSearchManager store = RecentSearchManager.getInstance();
                        // After a successful undo, the list is non-empty, so refresh(false)
                        // re-sends it to listeners and the restored rows are redrawn. If the batch
                        // was already committed, undoDelete restores nothing and the refresh shows
                        // what remains.
                        store.undoDelete();
                        trackDeletion(searches, "RecentSearchDeleteCancel");
                        store.refresh(false);
                    }
                });
        mSnackbar.show();
    }

    /**
     * One analytics event is sent for each search in the batch.
     */
    private void trackDeletion(final List<RecentSearch> searches, String event) {
        for (RecentSearch search : searches) {
            new AnalyticsBuilder()
                    .setPageName("SearchRecentSearches")
                    .setSearchParameters(search.getSearchParameters())
                    .trackSecondaryAction(event);
        }
    }

    private boolean isRecentSearchEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
                .getBoolean("EnableRecentSearch", true);
    }

    /**
     * A local copy is taken because onDestroy sets the field to null, after which interactions
     * notify nobody.
     */
    private void notifyUserInteraction() {
        Callback callback = this.activityCallback;
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Sets whether to notify listener of user interactions. Default is 'true'.
     */
    public void setTouchDismissEnabled(boolean enabled) {
        this.touchDismissEnabled = enabled;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchDismissEnabled) {
                notifyUserInteraction();
            }
            return false;
        }
    };

    /**
     * Left empty: rows are removed in the click handlers, and restored items come back through the
     * full redraw after refresh.
     */
    @Override
    public void onSearchRestored(RecentSearch search, int index) {
    }

    @Override
    public void onSearchRemoved(RecentSearch search) {

    }
}
