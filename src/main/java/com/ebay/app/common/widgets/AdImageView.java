package com.ebay.app.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ebay.app.R;

/**
 * This image view is specialized to show images within the ad view and related places like the feed. Images close to
 * 16:9 or 4:3 use the requested scale type; portrait images, other ratios and landscape layouts fall back to fit_center.
 */
public class AdImageView extends UrlImageView {

    // Within this tolerance I consider the ratio to be close enough
    final private double tolerance = 2.0/3.0;

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A non-null drawable always re-runs the ratio checks below with CENTER_CROP requested. A null
     * drawable keeps the current scale type.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (getDrawable() != null) {
            final double height = getDrawable().getIntrinsicHeight();
            final double width = getDrawable().getIntrinsicWidth();
            final double aspectRatio = width / height;


            // Portrait is tested first. A square image (ratio 1.0) would pass the 4:3 check (|1.0
            // − 1.333| = 0.333 < 0.667) but still fits center.
            if(isPortrait(width, height)) {
                super.setScaleType(ScaleType.FIT_CENTER);
            }else if (!isNearWideRatio(aspectRatio) && !isNearStandardRatio(aspectRatio)) {
                super.setScaleType(ScaleType.FIT_CENTER);
            } else if (getContext().getResources().getBoolean(R.bool.landscape)) {
                super.setScaleType(ScaleType.FIT_CENTER);
            } else {
                super.setScaleType(scaleType);
            }
        } else {
            super.setScaleType(scaleType);
        }
    }

    /**
     * With a tolerance of 2/3, 16:9 (1.778) accepts 1.11–2.44 and 4:3 accepts 0.67–2.0. A
     * landscape image at 3:1 falls back to FIT_CENTER.
     */
    private boolean isNearWideRatio(double aspectRatio) {
        return Math.abs(aspectRatio - (16.0 / 9.0)) < tolerance;
    }

    private boolean isNearStandardRatio(double aspectRatio) {
        return Math.abs(aspectRatio - (4.0 / 3.0)) < tolerance;
    }

    private boolean isPortrait(double width, double height) {
        return height >= width;

    }
}
