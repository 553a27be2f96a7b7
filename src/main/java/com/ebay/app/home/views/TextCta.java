/*
 * Inflates one of two call-to-action layouts, picked by whether the current HomeScreenConfig shows
 * a header, then takes the text and click listener from that same config.
 */
package com.ebay.app.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.ebay.app.R;
import com.ebay.app.home.layouts.HomeScreenConfig;

public class TextCta extends RelativeLayout {

    private TextView ctaText;

    public TextCta(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextCta(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The config is read once here, so a later config change does not update a view that is
        // already built.
        HomeScreenConfig config = HomeScreenConfig.getCurrentConfig();

        @LayoutRes
        int layoutRes = config.showsHeader() ? R.layout.home_screen_post_cta : R.layout.home_screen_browse_cta;

        LayoutInflater.from(context).inflate(layoutRes, this, true);

        // Both layouts must contain a TextView with id textCta.
        ctaText = (TextView) findViewById(R.id.textCta);
        ctaText.setText(config.getTitleRes());
        setOnClickListener(config.getOnClickListener());
    }
}
