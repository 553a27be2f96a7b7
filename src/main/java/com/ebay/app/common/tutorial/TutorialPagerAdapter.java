/*
 * Supplies ViewPager pages, each an inflated image layout showing one TutorialItem's image
 * resource. Each page's root view is also the key object returned from instantiateItem, so
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.ebay.app.common.tutorial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ebay.app.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
    private List<TutorialItem> items = new ArrayList<>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching to the container so that it can be added explicitly below.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.material_tutorial_image, container, false);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.tutorialImage);
        imageView.setImageResource(items.get(position).getImageResource());
        container.addView(viewGroup);
        return viewGroup;
    }

    public void setItems(List<TutorialItem> newItems) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // have no effect until setItems runs again; notifyDataSetChanged then refreshes the pager.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
