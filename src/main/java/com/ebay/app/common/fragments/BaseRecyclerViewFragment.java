package com.ebay.app.common.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.events.PageRange;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This class is used to monitor scroll position on a RecyclerView.
 */
public abstract class BaseRecyclerViewFragment<Adapter extends BaseRecyclerViewAdapter> extends BaseFragment implements ActionMode.Callback, BaseRecyclerViewAdapter.ItemInteractionListener {

    /**
     * onCreate reads the same keys onSaveInstanceState writes; renaming one loses that value
     * across recreation.
     */
    private static final String SCROLL_POSITION = "scrollPosition";
    private static final String SCROLL_OFFSET = "scrollOffset";
    private static final String APP_BAR_LAYOUT_OFFSET = "appBarLayoutOffset";
    private static final String LIST_PROGRESS_BAR_IN_QUEUE = "listProgressBarInQueue";

    protected RecyclerView mRecyclerView;
    protected Adapter mRecyclerAdapter;
    protected int mScrollPosition = 0;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Whether the progress bar is queued to be refreshed
     */
    private boolean mIsProgressBarInQueueToBeRefreshed = false;
    /**
     * This holds the number of pixels that are hidden at the top of the recycler view, that the
     * user has already scrolled past. The recycler view scroll position is relative to the top of
     * the recyclerView, so we need this offset to ascertain whether the view is really at the top.
     */
    private int mScrollOffset = 0;
    /**
     * Whether the layer that enfolds this fragment is offset up by a certain number of pixels.
     */
    private int mAppBarLayoutOffset;
    /**
     * Used for contextual (action mode).
     */
    protected ActionMode mActionMode;

    /**
     * Index of the first item with a positive height, zero until the first scroll. The top-of-list
     * checks compare against this instead of 0, so leading zero-height items still count as top.
     */
    private int mFirstNonHiddenItemInList = 0;

    public BaseRecyclerViewFragment() {
        // Required empty public constructor
    }

    /**
     * This is called when the recycler view's scroll position is reset to 0.
     */
    protected void onScrollUpToZeroPosition() {
        // Child classes to override.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on first creation, when the fields keep 0 and false.
        if (savedInstanceState != null) {
            mIsProgressBarInQueueToBeRefreshed = savedInstanceState.getBoolean(LIST_PROGRESS_BAR_IN_QUEUE);
            mScrollPosition = savedInstanceState.getInt(SCROLL_POSITION);
            mScrollOffset = savedInstanceState.getInt(SCROLL_OFFSET);
            mAppBarLayoutOffset = savedInstanceState.getInt(APP_BAR_LAYOUT_OFFSET);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupSwipeRefreshLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(LIST_PROGRESS_BAR_IN_QUEUE, mIsProgressBarInQueueToBeRefreshed);
        outState.putInt(SCROLL_POSITION, mScrollPosition);
        outState.putInt(SCROLL_OFFSET, mScrollOffset);
        outState.putInt(APP_BAR_LAYOUT_OFFSET, mAppBarLayoutOffset);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onItemLongPressed(int index) {
        // Ignore invalid positions
        if (index == -1)
            return;

        // The toggle runs before the count check, so deselecting the last item ends action mode in
        // this same call.
        mRecyclerAdapter.toggleActivation(index);
        if (mActionMode == null)
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        else
            // Update the action mode
            mActionMode.invalidate();

        // The null check is needed because startSupportActionMode can return null.
        if (mRecyclerAdapter.getActivatedItemCount() <= 0 && mActionMode != null)
            // Exit action mode if no items are selected
            mActionMode.finish();
    }

    /**
     * Handle click events on a list item
     */
    @Override
    public final void onItemClick(View view, int index) {
        // While action mode is active, every click toggles selection instead of opening the item.
        if (mActionMode == null) {
            if (index == -1)
                return;

            onClick(index);
        } else {
            // Register click to action mode
            onItemLongPressed(index);
        }
    }

    protected void onClick(int index) {
        //Can to be overridden by extending classes.
    }

    /**
     * Used to pass on a click to the generic action mode toggle
     */
    public void onActionModeToggleClick(int index) {
        onItemLongPressed(index);
    }

    /**
     * Responds to a click on a holder's generic action mode toggle.
     */
    public void onGenericActionClick(int index, View clickedView) {
        // Override to respond to action mode button clicks in a holder
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning false aborts the action mode, so startSupportActionMode returns null.
        // Subclasses must override this and return true for selection to work.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // You must always dismiss actionMode when done
        if (actionMode != null)
            actionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mActionMode = null;
        // Clearing the field lets the next long press start a new mode, and clearing activations
        // leaves no item highlighted.
        mRecyclerAdapter.clearActivations();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mActionMode != null)
            mActionMode.finish();

        if (mRecyclerView != null) {
            // Removed here and added in onResume, so the listener is only attached while resumed
            // and repeated resumes do not stack copies.
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreScrollPosition();
        addScrollListener();
    }

    /**
     * Adds the scroll listener, posted to the recycler view so it is attached after pending
     * layout work.
     */
    protected void addScrollListener() {
        if (mRecyclerView != null) {
            mRecyclerView.post(() -> mRecyclerView.addOnScrollListener(mScrollListener));
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            saveScrollPosition();
            updateSwipeRefreshLayoutEnabledState();
        }
    };

    /**
     * Saves the scroll position so we can return to that position in onResume.
     */
    protected void saveScrollPosition() {
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int newScrollPosition = layoutManager.findFirstVisibleItemPosition();
            mFirstNonHiddenItemInList = findFirstNonHiddenItemInList(layoutManager);
            // If the recycler view wants to reset us to the top, let subclasses respond in onScrollUpToZeroPosition()
            if ((newScrollPosition == mFirstNonHiddenItemInList) && (mScrollPosition != mFirstNonHiddenItemInList)) {
                // Fires only when the position moves onto the first non-hidden item from somewhere
                // else, not on every scroll that stays there. mScrollPosition still holds the
                // previous value here, so the assignment below must stay after this check.
                onScrollUpToZeroPosition();
            }
            mScrollPosition = newScrollPosition;


            View firstChildView = layoutManager.getChildAt(mFirstNonHiddenItemInList);

            if (firstChildView != null) {
                // Pixel top of that child, negative once it is partly scrolled off: a row pushed
                // up 30 px gives -30. It is saved and restored together with mScrollPosition.
                mScrollOffset = firstChildView.getTop();
            } else {
                mScrollOffset = 0;
            }
        }
    }

    /**
     * Returns 0 when no item has a positive height, including an empty list, the same as when the
     * first item is visible.
     */
    private int findFirstNonHiddenItemInList(LinearLayoutManager layoutManager) {
        for (int i = 0; i < layoutManager.getChildCount(); i++){
            if (layoutManager.getChildAt(i).getHeight() > 0){
                return i;
            }
        }
        return 0;
    }

    /**
     * Will restore our scroll position to where we left it off when we returned to the managed
     * list.
     */
    protected void restoreScrollPosition() {
        if (mRecyclerView == null) {
            return;
        }
        // Make sure we aren't below zero.
        int scrollPos = Math.max(mScrollPosition, 0);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(scrollPos, mScrollOffset);
        // No onScrolled call has happened yet, so the enabled state is recomputed from the
        // restored values.
        updateSwipeRefreshLayoutEnabledState();
    }

    /**
     * Restores the scroll position of the recycler view.
     */
    protected void setupRecyclerView() {
        restoreScrollPosition();
    }

    public void scrollBy(int scrollDistance) {
        // Scrolls vertically only, 50 ms later. mRecyclerView must already be set.
        mRecyclerView.postDelayed(() -> mRecyclerView.smoothScrollBy(0, scrollDistance), 50);
    }

    /**
     * @return true if the recycler view is not at the top of the list.
     */
    protected boolean recyclerViewIsNotAtTop() {
        // Any one of the four checks counts as not at top. Offsets up to the top padding still
        // count as top: with 16 px padding, a first child at 16 or -10 is at top, one at -20 is
        // not.
        return mScrollPosition > mFirstNonHiddenItemInList ||
                Math.abs(mScrollOffset) > getTopPadding() ||
                appBarLayoutIsHidden() ||
                nestedScrollViewIsNotAtTop();
    }

    private int getTopPadding() {
        return mRecyclerView != null ? mRecyclerView.getPaddingTop() : 0;
    }

    private boolean appBarLayoutIsHidden() {
        // 0 means fully expanded; any negative value counts as hidden.
        return mAppBarLayoutOffset < 0;
    }

    protected boolean nestedScrollViewIsNotAtTop() {
        return false;
    }

    private void updateSwipeRefreshLayoutEnabledState() {
        if (recyclerViewIsNotAtTop()) {
            enableSwipeRefreshLayout(false);
        } else {
            enableSwipeRefreshLayout(allowSwipeRefresh());
        }
    }

    protected void enableSwipeRefreshLayout(boolean shouldEnable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(shouldEnable);
        }
    }

    /**
     * Subscribed to update the offset of the app bar layout.
     *
     * @param pageRange (end) the offset of the appbar layout
     */
    @Subscribe
    public void onEvent(final PageRange pageRange) {
        // The event's end value is taken as the app bar offset.
        mAppBarLayoutOffset = pageRange.end;
        updateSwipeRefreshLayoutEnabledState();
    }

    /**
     * Subclasses should call this method on their OnScrollChangedListener.
     */
    protected void onNestedScrollViewScrollChanged() {
        updateSwipeRefreshLayoutEnabledState();
    }

    /**
     * Called from onViewCreated. If mSwipeRefreshLayout is left null, enabling and progress calls
     * do nothing.
     */
    protected abstract void setupSwipeRefreshLayout();

    @Override
    public void showProgressBar() {
        // The queued flag blocks a second post before the first runnable has run.
        if (mSwipeRefreshLayout == null || mSwipeRefreshLayout.isRefreshing() || mIsProgressBarInQueueToBeRefreshed) {
            return;
        }
        mIsProgressBarInQueueToBeRefreshed = true;
        mSwipeRefreshLayout.post(() -> {
            mIsProgressBarInQueueToBeRefreshed = false;
            mSwipeRefreshLayout.setRefreshing(true);
        });
    }

    @Override
    public void hideProgressBar() {
        if (mSwipeRefreshLayout != null && (mSwipeRefreshLayout.isRefreshing() || mIsProgressBarInQueueToBeRefreshed)) {
            // Posted runnables on one view run in order, so a pending show is still followed by
            // this hide.
            mIsProgressBarInQueueToBeRefreshed = false;
            mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(false));
        }
        invalidateOptionsMenu();
    }

    /**
     * Turn on swipe refresh functionality (must be overriden to enable)
     *
     * @return true if the user should be able to see the refresh loading and manually refresh the current list.
     */
    protected boolean allowSwipeRefresh() {
        // With the default false, swipe refresh stays disabled even at the top of the list.
        return false;
    }
}
