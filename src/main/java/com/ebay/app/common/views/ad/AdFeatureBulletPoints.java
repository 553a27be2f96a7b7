package com.ebay.app.common.views.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list of feature bullet points, one line each, shown under an ad.
 */
public class AdFeatureBulletPoints extends LinearLayout {

    public AdFeatureBulletPoints(Context context) {
        this(context, null);
    }

    public AdFeatureBulletPoints(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFeatureBulletPoints(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the lines with the given ones and shows the view.
     */
    public void setFeatureBulletPoints(List<?> bulletPoints) {
        removeAllViews();
        if (bulletPoints != null) {
            for (Object point : bulletPoints) {
                TextView line = new TextView(getContext());
                line.setText(String.valueOf(point));
                addView(line);
            }
        }
        setVisibility(VISIBLE);
    }
}
