/*
 * Shows one chat image full screen in a zoomable view, loaded with Glide from the URL in the
 * fragment arguments. Single taps toggle immersive mode, which hides the system bars, the action
 * bar and the gradient behind it; zooming in hides them and zooming out shows them. The immersive
 * flag survives recreation through the saved state and is reapplied once the activity exists. A
 * system UI listener restores the chrome whenever the bars become fully visible, for instance
 * after a swipe from an edge.
 */
package com.ebay.app.messageBox.zoom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.widgets.ZoomImageView;
import com.ebay.app.common.widgets.ZoomImageViewBase;

public class ChatImageFragment extends BaseFragment implements ZoomImageView.SingleTapListener, ZoomImageView.ZoomListener {
    private static final String EXTRA_IMAGE_URL = "imageUrl";
    private static final String EXTRA_IMMERSIVE_MODE = "ImmersiveMode";

    /**
     * No flags set; the visibility listener compares against this exact value to detect fully
     * visible bars.
     */
    private static final int VISIBLE_UI_FLAGS = 0;
    /**
     * The layout flags keep content laid out as if full screen, HIDE_NAVIGATION and FULLSCREEN
     * hide the bars, and IMMERSIVE keeps them hidden until the user swipes from an edge.
     */
    private static final int IMMERSIVE_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    private ZoomImageView zoomImageView;
    private View rootView;
    private View actionBarGradient;
    private String imageUrl;
    /**
     * True after a tap has hid the chrome; saved and restored across recreation.
     */
    private boolean immersiveMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            imageUrl = arguments.getString(EXTRA_IMAGE_URL);
        }
        // Only the immersive flag comes from saved state; the URL is always reread from the
        // arguments.
        if (savedInstanceState != null) {
            immersiveMode = savedInstanceState.getBoolean(EXTRA_IMMERSIVE_MODE);
        }

        hasOptionsMenu();
    }

    /**
     * Chrome is reapplied here rather than in onCreate because setChromeVisible needs the
     * activity's action bar and the gradient view inflated in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // if we're in immersive mode ensure chrome remains hidden after rotate
        if (immersiveMode) {
            setChromeVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mb_chat_zoom_image_fragment, container, false);

        // The gradient is pushed down by the status bar height so it starts below the status bar.
        actionBarGradient = rootView.findViewById(R.id.actionBarGradient);
        ((ViewGroup.MarginLayoutParams) actionBarGradient.getLayoutParams()).topMargin = getStatusBarHeight();

        zoomImageView = rootView.findViewById(R.id.chat_image);
        zoomImageView.setSingleTapListener(this);
        zoomImageView.setZoomListener(this);
        zoomImageView.setDisplayType(ZoomImageViewBase.DisplayType.FIT_TO_SCREEN);

        rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                // The activity check guards setChromeVisible, which dereferences the activity; any
                // nonzero visibility is ignored.
                if (visibility == VISIBLE_UI_FLAGS && getBaseActivity() != null) {
                    setChromeVisible(true);
                    immersiveMode = false;
                }
            }
        });

        updateActionBarTitle();

        GlideHelper.getRequestManager(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(zoomImageView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only the immersive flag; the image URL is reread from the arguments.
        outState.putBoolean(EXTRA_IMMERSIVE_MODE, immersiveMode);
    }

    @Override
    public void onSingleTap() {
        // toggle the visibility of the chrome (status/nav bar and action bar)
        if (immersiveMode) {
            setChromeVisible(true);
        } else {
            setChromeVisible(false);
        }

        immersiveMode = !immersiveMode;
    }

    private void setChromeVisible(boolean visible) {
        // Without a support action bar the system UI flags are left alone and only the gradient
        // changes.
        androidx.appcompat.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                getBaseActivity().getWindow().getDecorView().setSystemUiVisibility(VISIBLE_UI_FLAGS);
                actionBar.show();
            } else {
                getBaseActivity().getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
                actionBar.hide();
            }
        }

        actionBarGradient.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onZoomedOut() {
        setChromeVisible(true);
    }

    @Override
    public void onZoomedIn() {
        setChromeVisible(false);
    }
}
