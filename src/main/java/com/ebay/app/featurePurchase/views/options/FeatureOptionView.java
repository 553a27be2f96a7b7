/*
 * A single clickable option cell that shows a title, a price and an optional caption, and
 * remembers the feature it stands for. The selector sets the feature, the texts and the click
 * listener. It then calls matchesFeature to find the cell for a given feature. Clicks are taken by
 * an inner container rather than by the cell itself.
 */
package com.ebay.app.featurePurchase.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.models.PurchasableFeature;

public class FeatureOptionView extends FrameLayout {

    /**
     * After initView this holds the inner click container, not the inflated root.
     */
    private View container;
    private TextView titleView;
    private TextView priceView;
    private TextView captionView;
    private PurchasableFeature feature;

    public FeatureOptionView(Context context) {
        this(context, null);
    }

    public FeatureOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = inflater.inflate(R.layout.feature_option_view, this, true);
        // Narrows the field to the inner click container, so the view lookups and
        // setOnClickListener both work on that view.
        container = container.findViewById(R.id.feature_option_click_container);
        this.titleView = this.container.findViewById(R.id.feature_option_title);
        this.captionView = this.container.findViewById(R.id.feature_option_caption);
        this.priceView = this.container.findViewById(R.id.feature_option_price);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setCaption(String caption) {
        // The layout may lack a caption view; in that case the caption is ignored without error.
        if (this.captionView != null) {
            this.captionView.setText(caption);
            this.captionView.setVisibility(VISIBLE);
        }
    }

    public void setPrice(String price) {
        this.priceView.setText(price);
    }

    public void select() {
    }

    public void deselect() {
    }

    /**
     * Matching uses the feature's equals method, and a cell with no feature set never matches.
     */
    public boolean matchesFeature(PurchasableFeature feature) {
        return this.feature != null && this.feature.equals(feature);
    }
    public void setFeature(PurchasableFeature feature) {
        this.feature = feature;
    }

    /**
     * Sends the listener to the inner container, so only taps inside it trigger the listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.container.setOnClickListener(listener);
    }
}
