/*
 * Shows one performance tip as a vertical layout built from its own inflated layout, with text and
 * an action button. The owner sets the text, the button label and the action, and decides
 * separately whether the button shows.
 */
package com.ebay.app.myAds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;

/**
 * Shows one performance tip for an ad: its text and, when the tip has one, a button that runs its
 * action.
 */
public class AdPerformanceGenericTips extends LinearLayout {

    private final TextView tipText;
    private final Button actionButton;

    public AdPerformanceGenericTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // attachToRoot is true, so the inflated children go straight into this LinearLayout; the
        // findViewById calls below only work after this.
        LayoutInflater.from(context).inflate(R.layout.ad_performance_generic_tips, this, true);
        tipText = (TextView) findViewById(R.id.performanceTipText);
        actionButton = (Button) findViewById(R.id.performanceTipActionButton);
    }

    public void setPerformanceTipText(String text) {
        tipText.setText(text);
    }

    public void setPerformanceTipActionButtonText(String text) {
        actionButton.setText(text);
    }

    public void setPerformanceTipAction(final Runnable action) {
        // Replaces any earlier listener, so only the last action given runs, once per click.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }

    public void hideActionButton() {
        // GONE rather than INVISIBLE, so the hidden button takes up no space; the click listener
        // stays set.
        actionButton.setVisibility(View.GONE);
    }
}
