/*
 * Shows a row of purchasable listing-type options with a delete button, and deselects every option
 * before selecting one. addListingTypeOption builds a ListingTypeOptionView with a formatted price
 * and title and keeps it in an ordered list. A click, or a call to selectListingType, selects the
 * option and reports its listing type to the optional listener. The delete button deselects all
 * options and reports onSelectionCleared. containsListingType lets callers check for an option
 * before adding or selecting one.
 */
package com.ebay.app.featurePurchase.views.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.models.PurchasableListingType;

import java.util.LinkedList;
import java.util.List;

public class ListingTypeOptionSelectorView extends FrameLayout {

    private ImageView deleteButton;
    private LinearLayout optionsContainer;

    /**
     * Holds the added options in insertion order; the matching, deselect and enable loops walk it.
     */
    private List<ListingTypeOptionView> options = new LinkedList<>();

    /**
     * Null until set; while it is null, selection changes still happen but no callback runs.
     */
    private OnListingTypeOptionSelectedListener optionSelectedListener;

    public ListingTypeOptionSelectorView(Context context) {
        this(context, null);
    }

    public ListingTypeOptionSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListingTypeOptionSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View container = inflater.inflate(R.layout.listing_type_option_selector_view, this, true);

        deleteButton = (ImageView) container.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cleared selection rather than a chosen type after deselecting.
                deselectAll();
                if (optionSelectedListener != null) {
                    optionSelectedListener.onSelectionCleared();
                }
            }
        });
        optionsContainer = (LinearLayout) container.findViewById(R.id.options_container);
    }

    public void addListingTypeOption(final PurchasableListingType listingType) {
        Context context = getContext();

        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(context);
        final ListingTypeOptionView option = new ListingTypeOptionView(context);
        option.setListingType(listingType);
        // The price is formatted from the listing type's price and type, and the title from
        // formatPriceWithLabel with false. These options get no caption.
        option.setPrice(formatter.formatCurrency(listingType.getPrice(), listingType.getType()));
        option.setTitle(formatter.formatPriceWithLabel(listingType, false));
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because deselection comes first, a repeated click on the same option notifies
                // the listener again.
                deselectAll();
                selectOption(option, listingType);
            }
        });
        // Zero width with weight 1 gives every option an equal share of the container's space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        option.setLayoutParams(params);
        options.add(option);
        optionsContainer.addView(option);
    }

    /**
     * Returns true at the first option whose listing type equals the argument, and false when the
     * list is empty or nothing matches.
     */
    public boolean containsListingType(PurchasableListingType listingType) {
        for (ListingTypeOptionView option : options) {
            if (option.matchesListingType(listingType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the option, then reports the type; callers deselect the others first.
     */
    protected void selectOption(ListingTypeOptionView option, PurchasableListingType listingType) {
        option.select();
        if (optionSelectedListener != null) {
            optionSelectedListener.onListingTypeSelected(listingType);
        }
    }

    public void deselectAll() {
        for (ListingTypeOptionView option : options) {
            option.deselect();
        }
    }

    public void setOnOptionSelectedListener(OnListingTypeOptionSelectedListener listener) {
        optionSelectedListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.deleteButton.setEnabled(enabled);

        for (ListingTypeOptionView option : this.options) {
            option.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Selects only the first matching option after deselecting all. If nothing matches, every
     * option ends up deselected and the listener is not called.
     */
    public void selectListingType(PurchasableListingType listingType) {
        this.deselectAll();
        for (final ListingTypeOptionView option : options) {
            if (option.matchesListingType(listingType)) {
                this.selectOption(option, listingType);
                break;
            }
        }
    }
}
