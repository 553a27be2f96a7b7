package com.ebay.app.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.home.adapters.HomeWidgetAdapter;

/**
 * Used to track what parts of the home screen a user has scrolled through. This widget can detect a user scrolling through
 * individual screenfulls. It reports analytics events:
 *  - "HomeScreenScrolled" each time a user scrolls down. It is provided with a label corresponding to how many screens they viewed.
 *  - "HomeScreenEnd" upon scrolling down and reaching the end. It is provided with a label containing the page number they stopped at.
 *  - "HomeScreenFits" the screen is too small to scroll. No label is provided.
 *
 */
public class HomeScrollTracker {
  private AnalyticsBuilder tracker;
  protected RecyclerView recyclerView;
  private StaggeredGridLayoutManager layoutManager;
  private int currentPage = 0;
  private int viewportHeight = 0;
  private int scrollOffset = 0;
  
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    boolean endReached = false;
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // dy is positive when scrolling down, so scrollOffset tracks the distance since the last
      // reset.
      scrollOffset += dy;
      
      // reset the offset while the top of the feed is visible
      if (!isAtTop() && allStartPositionsValid()) {
        scrollOffset = 0;
      }
      
      // endReached stays set until the user scrolls up while the last item is not fully in view.
      // So HomeScreenEnd is sent once per arrival at the end.
      if (dy > 0 && !endReached) {  // we're scrolling down
        // isAtBottom() returns false once the last item is fully visible. So pages are reported
        // until the end shows and the adapter cannot load more.
        if (isAtBottom() || hasMoreItems(recyclerView)) {
          reportScrollPage(scrollOffset);
        } else {                    // the end is visible and nothing more can be loaded
          endReached = true;
          reportEvent(String.valueOf(currentPage), "HomeScreenEnd");
        }
      } else if (dy < 0 && isAtBottom() && allEndPositionsValid()) {
        endReached = false;
      }

      onScrollChanged();
    }
    
    // Requires the adapter to be a HomeWidgetAdapter; any other adapter makes the cast throw.
    boolean hasMoreItems(RecyclerView recyclerView) {
      return ((HomeWidgetAdapter)recyclerView.getAdapter()).canLoadMore();
    }
  };

  /**
   * Hook called after every scroll event, once the tracking above has run.
   */
  protected void onScrollChanged() {

  }
  
  public HomeScrollTracker(RecyclerView recyclerView) {
    tracker = new AnalyticsBuilder()
      .setCategoryName("Homepage");
    this.recyclerView = recyclerView;
    // Measured once, here, from the screen height minus vertical margins, not from the list's own
    // height.
    this.viewportHeight = getAvailableHeight(recyclerView);
    this.recyclerView.addOnScrollListener(scrollListener);
  }
  
  public void onStart() {
      //empty implementation
  }

  public void onStop() {
    //empty implementation
  }
  
  protected void reportEvent(String label, String event) {
    tracker.setLabel(label).trackSecondaryAction(event);
  }
  
  private int getAvailableHeight(RecyclerView recyclerView) {
    ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
    int margins = 0;
    if (params instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
      margins = marginParams.topMargin + marginParams.bottomMargin;
    }
    
    return recyclerView.getResources().getDisplayMetrics().heightPixels - margins;
  }
  
  private boolean isAtTop() {
    for (int position : getFirstVisiblePositions()) {
      if (position == 0) {
        View view = getLayoutManager().findViewByPosition(position);
        if (view != null && view.getTop() - recyclerView.getPaddingTop() >= 0) {
          return false;
        }
      }
    }
    return true;
  }
  
  private boolean isAtBottom() {
    for (int position : getLastVisiblePositions()) {
      // Math.max keeps the target at 0 when the adapter is empty.
      if (position == Math.max(0, recyclerView.getAdapter().getItemCount() - 1)) {
        View view = getLayoutManager().findViewByPosition(position);
        if (view != null && view.getBottom() <= recyclerView.getHeight()) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean allStartPositionsValid() {
    for (int position : getFirstVisiblePositions()) {
      // -1 is RecyclerView.NO_POSITION. The offset reset and the end reset wait until no entry has
      // it.
      if (position == -1) {
        return false;
      }
    }
    return true;
  }

  private boolean allEndPositionsValid() {
    for (int position : getLastVisiblePositions()) {
      if (position == -1) {
        return false;
      }
    }
    return true;
  }
  
  protected int[] getFirstVisiblePositions() {
    int[] positions = new int[getLayoutManager().getSpanCount()];
    getLayoutManager().findFirstVisibleItemPositions(positions);
    return positions;
  }
  
  private int[] getLastVisiblePositions() {
    int[] positions = new int[getLayoutManager().getSpanCount()];
    getLayoutManager().findLastVisibleItemPositions(positions);
    return positions;
  }
  
  protected void reportScrollPage(int scrollOffset) {
    // Integer division counts whole screens. For example, viewportHeight 1800 and offset 4000 give
    // page 2. Page 0 is tracked but never reported, and a page is reported again only after the
    // page has changed.
    final int page = scrollOffset / viewportHeight;
    if (page != currentPage) {
      currentPage = page;
      if (currentPage > 0) {
        tracker.setLabel(String.valueOf(currentPage)).trackSecondaryAction("HomeScreenScrolled");
      }
    }
  }
  
  private StaggeredGridLayoutManager getLayoutManager() {
    if (layoutManager == null) {
      // Cached on first use. The list must use a StaggeredGridLayoutManager or the cast throws.
      layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
    }
    return layoutManager;
  }

  public void registerLayoutListener() {
    if (recyclerView != null) {
      final RecyclerView observedView = recyclerView;
      observedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        @SuppressWarnings("deprecation")
        public void onGlobalLayout() {
          // Waits for a layout where every position is valid, then removes itself. So
          // HomeScreenFits is sent at most once per registration.
          if (recyclerView == null) {
            observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            return;
          }
          if (allStartPositionsValid() && allEndPositionsValid()) {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Send "HomeScreenFits" if the top and bottom of the feed are both visible.
            if (!isAtTop() && !isAtBottom()) {
              tracker.setLabel(null).trackSecondaryAction("HomeScreenFits");
            }
          }
        }
      });
    }
  }

  public void detach() {
    if (recyclerView != null) {
      recyclerView.removeOnScrollListener(scrollListener);
      // After this, registerLayoutListener does nothing, and scroll events no longer reach the
      // tracker.
      recyclerView = null;
    }
  }
}
