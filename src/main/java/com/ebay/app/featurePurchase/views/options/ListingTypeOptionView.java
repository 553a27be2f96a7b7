/*
 * A clickable option cell for one purchasable listing type that shows a title and a price and
 * remembers its listing type. It inflates the same layout as the feature option cell but never
 * looks up the caption view. The selector finds the cell for a type through matchesListingType.
 */
package com.ebay.app.featurePurchase.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.models.PurchasableListingType;

public class ListingTypeOptionView extends FrameLayout {

    /**
     * After initView this points at the inner click container, not the inflated root.
     */
    private View container;
    private TextView titleView;
    private TextView priceView;
    private PurchasableListingType listingType;

    public ListingTypeOptionView(Context context) {
        this(context, null);
    }

    public ListingTypeOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListingTypeOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = inflater.inflate(R.layout.feature_option_view, this, true);
        // Narrows to the inner click container used for the view lookups and for click handling.
        container = container.findViewById(R.id.feature_option_click_container);
        this.titleView = this.container.findViewById(R.id.feature_option_title);
        this.priceView = this.container.findViewById(R.id.feature_option_price);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setPrice(String price) {
        this.priceView.setText(price);
    }

    public void select() {
    }

    public void deselect() {
    }

    /**
     * A cell whose listing type was never set never matches; otherwise the type's equals method
     * decides.
     */
    public boolean matchesListingType(PurchasableListingType listingType) {
        return this.listingType != null && this.listingType.equals(listingType);
    }
    public void setListingType(PurchasableListingType type) {
        this.listingType = type;
    }

    /**
     * Clicks are taken by the inner container, not by this FrameLayout.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.container.setOnClickListener(listener);
    }
}
