/*
 * A DfpAdView variant that inflates its own layout and returns that layout's ad_container child.
 * The centered LinearLayout params it creates are what DfpAdView applies to this view when
 * resizing.
 */
package com.ebay.app.sponsoredAd.googleAd.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ebay.app.R

/**
 * Custom view shown for Configurable Google Ad unit
 */
class ConfigurableAdView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : DfpAdView(context, attrs, defStyleAttr) {
    override fun getAdContainer(): ViewGroup? {
        return LayoutInflater.from(context)
                .inflate(R.layout.configurable_ad_view, this, true)
                .findViewById(R.id.ad_container)
    }

    /**
     * DfpAdView assigns the result to this view's own layoutParams.
     */
    override fun createLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams {
        return LinearLayout.LayoutParams(
                width,
                height
        ).apply {
            gravity = Gravity.CENTER
        }
    }
}
