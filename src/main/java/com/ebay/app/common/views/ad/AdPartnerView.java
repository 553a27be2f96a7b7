package com.ebay.app.common.views.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tag of an ad from a partner: the partner's logo and a label.
 */
public class AdPartnerView extends LinearLayout {

    private final ImageView logo;
    private final TextView label;

    public AdPartnerView(Context context) {
        this(context, null);
    }

    public AdPartnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        logo = new ImageView(context);
        label = new TextView(context);
        logo.setVisibility(GONE);
        addView(logo);
        addView(label);
    }

    /**
     * Shows the label (a string resource) alone.
     */
    public void setPartnerTag(int labelResId) {
        logo.setVisibility(GONE);
        label.setText(labelResId);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the logo (a drawable resource) and the label (a string resource).
     */
    public void showPartnerTag(int logoResId, int labelResId) {
        logo.setImageResource(logoResId);
        logo.setVisibility(VISIBLE);
        label.setText(labelResId);
        setVisibility(VISIBLE);
    }

    /**
     * Sizes the tag, in pixels.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
