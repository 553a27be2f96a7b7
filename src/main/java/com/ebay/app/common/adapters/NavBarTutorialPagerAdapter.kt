/*
 * Pages a fixed tutorial through a ViewPager, with one page per NavBarTutorialPage constant in
 * declaration order, each inflated from that constant's layoutResId. The inflated view is itself
 * the page key, so isViewFromObject compares by equality and destroyItem removes that same object.
 */
package com.ebay.app.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class NavBarTutorialPagerAdapter(private val context: Context) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // position indexes the enum's values and getCount bounds it, so reordering the constants
        // reorders the pages.
        val cardResourceId = NavBarTutorialPage.values()[position]
        val inflate = LayoutInflater.from(context).inflate(cardResourceId.layoutResId, collection, false) as ViewGroup
        collection.addView(inflate)
        return inflate
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return NavBarTutorialPage.values().size
    }
}
