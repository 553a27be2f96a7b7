/*
 * Read-only row showing one listing type's name, price, optional discount and tag descriptions,
 * with no checkbox or selection state. setListingType must come before setDescriptionItems, which
 * builds one description row per tag through the factory. The name lives in two text views, and
 * setCompactLabels chooses between the left name with price and the right-hand name alone.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.models.PurchasableListingType;

public class PurchasableListingTypeNonInteractiveView extends FrameLayout {
    private TextView nameTextView;
    private TextView nameRightTextView;
    private TextView priceTextView;
    private LinearLayout longDescriptionContainer;
    private View featureInfoContainer;
    /**
     * Read by setDescriptionItems for its tags; null until setListingType is called.
     */
    private PurchasableListingType listingType;

    // Discount
    private View discountContainer;
    private TextView discountPercentageTextView;
    private TextView discountPriceTextView;


    public PurchasableListingTypeNonInteractiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchasableListingTypeNonInteractiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.promote_listing_type_non_interactive_item_view, this, true);
        featureInfoContainer = rootView.findViewById(R.id.feature_info_container);

        nameTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_name);
        nameRightTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_name_right);
        priceTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_price);
        longDescriptionContainer = (LinearLayout) rootView.findViewById(R.id.listing_type_long_description);

        // Discount
        discountContainer = rootView.findViewById(R.id.feature_info_discount);
        discountPercentageTextView = (TextView) discountContainer.findViewById(R.id.discount_percentage);
        discountPriceTextView = (TextView) discountContainer.findViewById(R.id.discount_price);
    }

    public void showDiscount() {
        discountContainer.setVisibility(VISIBLE);
    }

    public void hideDiscount() {
        discountContainer.setVisibility(GONE);
    }

    /**
     * The value is written to the discount_price view.
     */
    public void setDiscountValue(String value) {
        discountPriceTextView.setText(value);
    }

    /**
     * The title is written to the discount_percentage view.
     */
    public void setDiscountTitle(String title) {
        discountPercentageTextView.setText(title);
    }

    public PurchasableListingType getListingType() {
        return listingType;
    }

    public void setListingType(PurchasableListingType listingType) {
        this.listingType = listingType;
    }

    public void setDescriptionItems(ListingTypeViewFactory factory) {
        // Without a listing type, existing description rows are left untouched. Otherwise they are
        // rebuilt from scratch, so repeated calls don't stack duplicate rows.
        if (listingType != null) {
            longDescriptionContainer.removeAllViews();
            for (String detail : listingType.getTags()) {
                PurchasableListingTypeLongDescriptionItemView itemView = factory.createLongDescriptionItemView();
                itemView.setDescription(detail);
                longDescriptionContainer.addView(itemView);
            }
        }

    }

    public void setName(String text) {
        nameTextView.setText(text);
        // Both name views always hold the same text, so switching compact mode needs no rebinding.
        nameRightTextView.setText(text);
    }

    public void setPrice(String text) {
        priceTextView.setText(text);
    }

    public void setListingTypeLabelColor(int colorId) {
        // The colour goes to both name views for the same reason; the price colour is left
        // unchanged.
        nameTextView.setTextColor(colorId);
        nameRightTextView.setTextColor(colorId);
    }

    public void setCompactLabels(boolean isCompact) {
        // Compact mode hides the left name and the price and shows only the right-hand name;
        // normal mode is the reverse.
        if(isCompact) {
            nameTextView.setVisibility(GONE);
            priceTextView.setVisibility(GONE);
            nameRightTextView.setVisibility(VISIBLE);
        } else {
            nameTextView.setVisibility(VISIBLE);
            priceTextView.setVisibility(VISIBLE);
            nameRightTextView.setVisibility(GONE);
        }
    }
}
