package com.ebay.app.common.adDetails.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ebay.app.common.profile.AdRepository;

/**
 * Lets the user swipe from the ad page to the previous or next ad of the list it was opened from:
 * one page per ad the list's repository holds, the current one at the ad's position. Settling on
 * another page opens the ad page of that position in place of this one.
 */
public class AdDetailsSwipeNavViewPager extends ViewPager {

    private Activity activity;
    private int position;

    public AdDetailsSwipeNavViewPager(Context context) {
        super(context);
    }

    public AdDetailsSwipeNavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(Activity activity, int position, AdRepository repository) {
        this.activity = activity;
        this.position = position;
        final int count = repository == null ? 0 : repository.getCurrentSize();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Math.max(count, position + 1);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int page) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        setCurrentItem(position, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                openAdAt(page);
            }
        });
    }

    private void openAdAt(int page) {
        if (activity == null || page == position) {
            return;
        }
        Intent intent = new Intent(activity.getIntent());
        Bundle args = intent.getBundleExtra("args");
        args = args == null ? new Bundle() : new Bundle(args);
        args.putInt("position", page);
        args.remove("ad");
        intent.putExtra("args", args);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
