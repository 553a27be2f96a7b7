/*
 * Single entry in a listing type's long description. Inflation attaches the description layout to
 * this view and keeps its text view; setDescription stores the string and shows it.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;

public class PurchasableListingTypeLongDescriptionItemView extends LinearLayout {
    public TextView descriptionTextView;
    public String description;

    public PurchasableListingTypeLongDescriptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchasableListingTypeLongDescriptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the call returns this view, so the lookup below searches the
        // freshly attached children.
        View detailView = inflater.inflate(R.layout.promote_listing_type_review_long_description, this, true);

        descriptionTextView = (TextView) detailView.findViewById(R.id.long_description_entry);
    }

    public void setDescription(String description) {
        this.description = description;
        this.descriptionTextView.setText(this.description);
    }

}
