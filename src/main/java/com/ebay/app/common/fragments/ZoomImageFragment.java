/*
 * Shows an ad's pictures in a ViewPager that the fragment builds in code, with one
 * ZoomImagePagerItem view per image URL, starting at the page given in the arguments. onCreateView
 * fills imageUrls before setting the adapter, and the adapter reads that shared list for both its
 * count and its items. The fragment itself acts as the tap and zoom listener for every page, and a
 * single tap toggles the activity's action bar.
 */
package com.ebay.app.common.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ebay.app.common.adDetails.pager.ZoomImagePagerItem;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.widgets.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an ad ("currentAd") full screen, starting at "position", each one zoomable; a
 * tap shows or hides the action bar.
 */
public class ZoomImageFragment extends BaseFragment implements ZoomImageView.SingleTapListener, ZoomImageView.ZoomListener {

    private ViewPager pager;
    /**
     * Cleared and refilled on each onCreateView, so a recreated view does not get duplicate pages.
     */
    private final List<String> imageUrls = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments become an empty bundle, so a fragment made without arguments shows an
        // empty pager instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Ad ad = args.getParcelable("currentAd");
        imageUrls.clear();
        // With no ad or no pictures, the list stays empty and getCount returns 0.
        if (ad != null && ad.getPictures() != null) {
            imageUrls.addAll(ad.getPictures().getImagePanelPictureList());
        }

        pager = new ViewPager(inflater.getContext());
        // Gives the pager an id, which Android needs to save and restore the view's state.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new ZoomAdapter());
        // Must follow setAdapter. A "position" of 3 with five pictures opens on the fourth
        // picture, and the default of 0 opens on the first.
        pager.setCurrentItem(args.getInt("position", 0));
        return pager;
    }

    @Override
    public void onSingleTap() {
        // Without an attached activity there is no action bar to toggle.
        if (getBaseActivity() == null) {
            return;
        }
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    public void onZoomedIn() {
        // A zoomed picture keeps the finger to itself for panning (see ZoomImageView).
    }

    @Override
    public void onZoomedOut() {
    }

    /**
     * Each page object is the page's view itself: instantiateItem returns the view it added, and
     * isViewFromObject compares by identity.
     */
    private class ZoomAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ZoomImagePagerItem item = new ZoomImagePagerItem(imageUrls.get(position),
                    ZoomImageFragment.this, ZoomImageFragment.this, new ColorDrawable(0xFF000000));
            View view = item.createZoomView(position, container, pager.getCurrentItem());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view that instantiateItem added, so removing it undoes exactly
            // that page.
            container.removeView((View) object);
        }
    }
}
