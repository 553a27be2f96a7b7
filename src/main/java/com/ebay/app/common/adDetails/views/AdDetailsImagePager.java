/*
 * Displays an ad's images in a swipeable pager, with a placeholder image, a feature banner and an
 * image-count overlay on top. An AdImagePagerPresenter listens for page changes and drives the
 * view through its public setters; setAd(Ad) lazily creates the GalleryAdapter, and the other
 * adapter methods add, clear or refresh its items. While the window is visible the view is
 * registered on the default EventBus, binds once from the sticky AdPageSourceEvent, and replays
 * TouchEvents posted by the enclosing scroll view into the pager. A touch listener turns taps into
 * clicks on the current page, and the selected page is kept across state saves.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.AdImageLoader;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.adapters.GalleryAdapter;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.events.DetailDescription;
import com.ebay.app.common.adDetails.events.GalleryImageParams;
import com.ebay.app.common.adDetails.events.TouchEvent;
import com.ebay.app.common.adDetails.views.actions.AdImagePagerPresenter;
import com.ebay.app.common.events.PageRange;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.views.PatchedViewPager;
import com.ebay.core.logging.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This view displays the images for the detail page of a VIP using a ViewPager.
 */
public class AdDetailsImagePager extends FrameLayout {
    private static final String TAG = Logger.tagFor(AdDetailsImagePager.class);
    protected AdImagePagerPresenter presenter;
    /**
     * Set by the first AdPageSourceEvent delivered while the window is visible, so that event
     * binds only once. It is cleared when the window is lost, which lets the sticky event bind
     * again on return. It also gates sponsored-ad preloading in onPageChangedForZoom.
     */
    private boolean eventHandled = false;
    private final ImageView placeholderView;
    private GalleryAdapter adapter;
    private PatchedViewPager viewPager;
    private TextView featureBannerView;
    private LinearLayout imageCountView;
    private TextView imageCountTextView;
    /**
     * Passed to the adapter when setAd(Ad) creates or rebinds it, so it must be set before that
     * call to take effect.
     */
    private String gaEventCategory;


    public AdDetailsImagePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.ad_details_image_pager, this, true);
        // The presenter field has no initializer, so it is still null here and getPresenter
        // creates it.
        presenter = getPresenter();
        placeholderView = (ImageView) findViewById(R.id.vip_placeholder);
        viewPager = (PatchedViewPager) findViewById(R.id.view_pager);

        // The presenter receives the pager's page change callbacks.
        viewPager.addOnPageChangeListener(presenter);
        // The touchListener field initializer has already run, because field initializers run
        // right after super(), so the listener is not null here.
        viewPager.setOnTouchListener(touchListener);

        featureBannerView = (TextView) findViewById(R.id.feature_banner);
        imageCountView = (LinearLayout) findViewById(R.id.image_count_view);
        imageCountTextView = (TextView) findViewById(R.id.image_count_text);
    }

    public void setGaEventCategoryForZoom(String gaEventCategory) {
        this.gaEventCategory = gaEventCategory;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Minimum movement to be considered a swipe.
        private float touchSlop = ViewUtils.dpToPx(AppInstance.getInstance(), 5);

        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records where the finger went down and checks on release whether it moved. Moves and
            // other actions fall through and return false, so the pager still scrolls.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float currentX = event.getX();
                    float currentY = event.getY();

                    // If the touch was a tap, click the current page view
                    if (isTap(downX, currentX, downY, currentY)) {
                        View view = getPagerView();
                        if (view != null) {
                            //If we have a view, produce a click event to trigger a zoom
                            view.performClick();
                            // Consuming the release keeps the pager from also handling it as the
                            // end of a drag.
                            return true;
                        }
                    }
                    break;
                }
            }
            // Returning false hands the event on to the pager's own touch handling.
            return false;
        }

        /**
         * Determines if the finger movement qualifies as a simple tap.
         */
        private boolean isTap(float x1, float x2, float y1, float y2) {
            // Both axes must stay within the slop. For example, with a slop of 15px, a press at
            // (100,200) released at (110,205) gives deltas of 10 and 5, which is a tap. A release
            // at (120,200) gives a deltaX of 20, which is not a tap.
            float deltaX = Math.abs(x1 - x2);
            float deltaY = Math.abs(y1 - y2);

            if (deltaX > touchSlop || deltaY > touchSlop) {
                return false;
            }
            return true;
        }
    };

    public AdDetailsImagePager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdImagePagerPresenter getPresenter() {
        if (presenter == null)
            presenter = new AdImagePagerPresenter(this);
        return presenter;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();

        if (visibility == VISIBLE) {
            //Make sure the view is intercepting events
            viewPager.setOnTouchListener(touchListener);
            //Make sure the current item and presenter are synchronised
            viewPager.setCurrentItem(getPresenter().getSelectedPage());
            // onPageSelected is called directly so the presenter sees the pager's page even if the
            // pager sends no page change callback.
            getPresenter().onPageSelected(viewPager.getCurrentItem());
            // Only register if we're not already registered.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            //We've lost the window
            eventHandled = false;
            eventBus.unregister(this);
            //If we're not visible, don't intercept the view
            viewPager.setOnTouchListener(null);
        }

    }

    /**
     * Saved state that holds the superclass state plus the selected page index, which defaults to
     * 0.
     */
    private static class VipImagePagerState extends BaseSavedState {
        private int position = 0;

        VipImagePagerState(Parcel in) {
            super(in);
            //
            //  IMPORTANT: Read in the parameters in the same order as they are
            //  written to the Parcel
            //
            position = in.readInt();
        }

        VipImagePagerState(Parcelable superState) {
            super(superState);
        }

        int getPosition() {
            return position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            //
            //  IMPORTANT: Write the parameters in the same order as they are
            //  read in the Parcel
            //
            out.writeInt(position);
        }

        public static final Creator<VipImagePagerState> CREATOR = new Creator<VipImagePagerState>() {
            @Override
            public VipImagePagerState createFromParcel(Parcel in) {
                return new VipImagePagerState(in);
            }

            @Override
            public VipImagePagerState[] newArray(int size) {
                return new VipImagePagerState[size];
            }
        };

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        //Save the current image pager position
        VipImagePagerState state = new VipImagePagerState(superState);
        // The position is read from the presenter rather than from the pager.
        state.setPosition(presenter.getSelectedPage());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a VipImagePagerState is handled. Its position goes to the presenter, and
        // onWindowVisibilityChanged applies it to the pager when the window becomes visible.
        if (state != null && state instanceof VipImagePagerState) {
            //Load the image position from the saved state
            VipImagePagerState vipImagePagerState = (VipImagePagerState) state;
            super.onRestoreInstanceState(vipImagePagerState.getSuperState());
            presenter.setSelectedPage(vipImagePagerState.getPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        if (!eventHandled) {
            eventHandled = true;
            // The sticky event gives the ad and page type to the presenter only once per visible
            // period.
            presenter.bindPager(event.getAd(), event.getPageType());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PageRange event) {
        // Scroll ranges posted on the bus are forwarded to the presenter.
        presenter.onImageScrolled(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DetailDescription detailDescription) {
        //Checking whether is it possible to get Large Image updated
        presenter.refreshIfCurrent(detailDescription.getDescription());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GalleryImageParams event) {
        // Loads only when the alt text is non-empty and both the image view and the context are
        // present; otherwise the event is ignored.
        if (!TextUtils.isEmpty(event.getAltText()) && event.getImageView() != null && event.getContext() != null) {

            AdImageLoader.instance.loadImageKeepingPlaceholder(event.getImageUrl(), event.getAltText(), event.getImageView(),
                    event.getContext());
        }
    }

    public void setAd(Ad ad, PageType pageType) {
        // The ad must not be null. The placeholder image is loaded only when the ad has at least
        // one picture, and the presenter binds in either case.
        if (ad.getPictureCount() > 0) {
            //Load our placeholder asap
            AdImageLoader.instance.loadDetailImage(ad.getId(), placeholderView, getContext());
        }
        presenter.bindPager(ad, pageType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TouchEvent event) {
        MotionEvent ev = event.getMotionEvent();
        // Touches forwarded from the scroll view are replayed only while this view is attached. An
        // IllegalArgumentException thrown by the pager is logged and the event dropped.
        if (viewPager != null && isAttachedToWindow()) {
            try {
                viewPager.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                Logger.logWarning(TAG, "Error when passing on touch event to image pager");
            }
        }
    }

    /**
     * Returns the page view the adapter already holds for the current item, or null before the
     * adapter exists.
     */
    protected View getPagerView() {
        if (adapter != null && viewPager != null) {
            int position = viewPager.getCurrentItem();
            return adapter.findExistingView(viewPager, position);
        }
        return null;
    }

    public void setImageCountViewAlpha(float alphaValue) {
        if (imageCountView != null) {
            imageCountView.setAlpha(alphaValue);
        }
    }

    public void setImageCountText(String text) {
        if (imageCountTextView != null && imageCountView != null) {
            imageCountTextView.setText(text);
            imageCountView.setVisibility(VISIBLE);
        }
    }

    public void hideImageCount() {
        if (imageCountView != null) {
            imageCountTextView.setText("");
            imageCountView.setVisibility(GONE);
        }
    }

    public void setOffScreenPageLimit(int offScreenPageLimit) {
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(offScreenPageLimit);
        }
    }

    public void setImageViewPagerTransitionName(String transitionName) {
        if (viewPager != null) {
            ViewCompat.setTransitionName(viewPager, transitionName);
        }
    }

    /**
     * Sponsored items are removed from any existing adapter first, even when the ad or the context
     * is missing. The first call with an ad creates the adapter and attaches it to the pager, and
     * later calls rebind the same adapter.
     */
    public void setAd(Ad ad) {
        if (adapter != null) {
            //Remove old googleAdInfo in case we need to remove one
            adapter.removeSponsoredAdItems();
        }
        Context context = getContext();
        if (context == null || ad == null) {
            return;
        }

        if (adapter == null) {
            adapter = new GalleryAdapter(context, ad, gaEventCategory);
            if (viewPager != null) {
                viewPager.setAdapter(adapter);
            }
        } else {
            adapter.setAd(ad, gaEventCategory);
        }
    }

    /**
     * Each adapter method here does nothing until setAd(Ad) has created the adapter.
     */
    public void stopAdapter() {
        if (adapter != null)
            adapter.clearItems();
    }

    public void setAdapterPosition(int position) {
        if (adapter != null) {
            adapter.addAdItem(position);
        }
    }

    /**
     * Passes the list to the adapter's addVideoUrls.
     */
    public void setAdapterItems(List<String> imageUrls) {
        if (adapter != null) {
            adapter.addVideoUrls(imageUrls);
        }
    }

    /**
     * Passes the list to the adapter's setImageUrls.
     */
    public void appendAdapterItems(List<String> imageUrls) {
        if (adapter != null) {
            adapter.setImageUrls(imageUrls);
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetPresenter() {
        presenter.clearTransitionName();
    }

    /**
     * Both arguments are resource ids: a string for the text, and a color or color-state-list
     * resource that tints the banner background.
     */
    public void showFeatureBanner(int text, int color) {
        if (null != featureBannerView) {
            featureBannerView.setVisibility(VISIBLE);
            featureBannerView.setText(text);
            ViewCompat.setBackgroundTintList(featureBannerView, getFeatureBannerColor(color));
        }
    }

    public void showPlaceholder() {
        if (null != placeholderView) {
            placeholderView.setVisibility(VISIBLE);
            placeholderView.setImageResource(R.color.windowBackground);
        }
    }

    public void hideFeatureBanner() {
        if (null != featureBannerView) {
            featureBannerView.setVisibility(GONE);
        }
    }

    public void setFeatureFlagAlpha(float alpha) {
        // Alpha is changed only while the banner is actually shown on screen.
        if (null != featureBannerView && featureBannerView.isShown()) {
            featureBannerView.setAlpha(alpha);
        }
    }

    public ColorStateList getFeatureBannerColor(int color) {
        return ContextCompat.getColorStateList(getContext(), color);
    }

    /**
     * Sponsored-ad preloading for the new position runs only after the pager has been bound from
     * the bus event.
     */
    public void onPageChangedForZoom(int position) {
        if (eventHandled) {
            adapter.preloadSponsoredAd(viewPager, position);
        }
    }

    public void setDfpGalleryAdClickable(int position) {
        adapter.selectExternalAdItem(position);
    }
}
