/*
 * Shows a purchasable listing type with a coloured header, a price, a description and a bulleted
 * tag list. It offers Cancel and an optional Select button, which posts a
 * ListingTypeWithLabelEvent and dismisses. It inflates its own layout in place of the base view,
 * so onCreateView itself assigns the inherited scrollView, button and divider fields. It also
 * overrides the base sizing hooks: pre-draw listeners let the scroll view grow to its content
 * while the whole dialog stays within 80 percent of the window height, and show a divider only
 * while content overflows.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.StyledGeneralDialog;
import com.ebay.app.featurePurchase.events.ListingTypeWithLabelEvent;
import com.ebay.app.featurePurchase.models.PurchasableListingType;

public class PromoteListingTypeDialog extends StyledGeneralDialog {

    /**
     * Creates a pre-customized PromoteListingTypeDialog.
     *
     * @return PromoteListingTypeDialog.
     */
    public static PromoteListingTypeDialog newInstance(String adId, PurchasableListingType listingType,
                                                       String formattedPrice, boolean selectButtonEnabled, @ColorInt int headerBgColor, @ColorInt int textColor) {
        Bundle arguments = new Bundle();
        PromoteListingTypeDialog dialog = new PromoteListingTypeDialog();
        arguments.putString("ad_id", adId);
        arguments.putString("price", formattedPrice);
        // Colours are stored as packed ARGB ints; a text colour of 0 later means the layout's own
        // text colours are kept.
        arguments.putInt("background_color", headerBgColor);
        arguments.putInt("text_color", textColor);
        arguments.putParcelable("purchasable_listing_type", listingType);
        arguments.putBoolean("select_button_enabled", selectButtonEnabled);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base onCreateView is not called, so the inherited view fields are assigned here from
        // this layout.
        View view = inflater.inflate(R.layout.promote_listing_type_info_dialog, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.dialog_scrollview);
        positiveButton = (Button) view.findViewById(R.id.dialog_button_positive);
        negativeButton = (Button) view.findViewById(R.id.dialog_button_negative);
        neutralButton = (Button) view.findViewById(R.id.dialog_button_neutral);
        divider = view.findViewById(R.id.divider);
        // The arguments must come from newInstance; a null bundle would fail on the next line.
        Bundle arguments = getArguments();
        final String adId = arguments.getString("ad_id");
        final PurchasableListingType listingType = arguments.getParcelable("purchasable_listing_type");
        String priceText = arguments.getString("price");
        int headerBgColor = arguments.getInt("background_color");
        int textColor = arguments.getInt("text_color");

        neutralButton.setVisibility(View.GONE);

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(R.string.Cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without Select, the positive button is hidden and its listener cleared.
        if (arguments.getBoolean("select_button_enabled")) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.Select);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ListingTypeWithLabelEvent(adId, listingType));
                    PromoteListingTypeDialog.this.dismiss();
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(null);
        }

        // The header colour is applied unconditionally, so a value of 0 gives a fully transparent
        // header.
        view.findViewById(R.id.listing_type_title_description).setBackgroundColor(headerBgColor);
        TextView title = (TextView) view.findViewById(R.id.listing_type_title);
        TextView price = (TextView) view.findViewById(R.id.listing_type_price);
        price.setText(priceText);
        TextView description = (TextView) view.findViewById(R.id.listing_type_description);
        // With no listing type, the title and description keep the layout's text; the price is set
        // either way.
        if (listingType != null) {
            title.setText(listingType.getName());
            description.setText(listingType.getDescription());
        }

        if (textColor != 0) { // We assume a color will never be 0
            title.setTextColor(textColor);
            price.setTextColor(textColor);
            // Only the price is drawn at 60 percent opacity.
            price.setAlpha(0.6f);
            description.setTextColor(textColor);
        }

        TextView longDescriptionView = (TextView) view.findViewById(R.id.listing_type_long_description);
        showLongDescription(longDescriptionView, listingType);

        return view;
    }

    private void showLongDescription(TextView longDescriptionView, PurchasableListingType listingType) {
        // Each tag becomes one line made of the bullet, a space, the tag and a newline; tags "Top
        // spot" and "Bold" give two bullet lines and a trailing newline.
        String longDescription = "";
        StringBuilder sb = new StringBuilder(longDescription);

        String bullet = "\u2022";

        // build the long description string

        if (listingType != null) {
            // A null listing type, or one with no tags, leaves the string empty, and the view is
            // then hidden.
            for (String line : listingType.getTags()) {
                sb.append(bullet);
                sb.append(" ");
                sb.append(line);
                sb.append("\n");
            }
        }
        longDescription = sb.toString();

        // show the long description text view only when the description is not empty.

        if (!longDescription.isEmpty()) {
            longDescriptionView.setText(longDescription);
            longDescriptionView.setVisibility(View.VISIBLE);
        } else {
            longDescriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    protected boolean isContentOverflowing(ScrollView scrollView) {
        // Reports overflow only once the fragment view exists and the scroll view has a child;
        // otherwise it returns false.
        View view = getView();
        if (view != null && scrollView != null) {
            View child = scrollView.getChildAt(0);
            if (child != null) {
                // Padding counts toward the needed height: a 400 px scroll view with 8 px top and
                // bottom padding and a 390 px child needs 406 px, so it overflows.
                int contentHeight = scrollView.getPaddingTop() + child.getHeight() + scrollView.getPaddingBottom();
                return scrollView.getHeight() < contentHeight;
            }
        }
        return false;
    }

    @Override
    protected void setupDividerVisibility(final View view, final View divider, final ScrollView scrollView) {
        // Runs before every draw and is never removed here: it first refits the scroll view, then
        // toggles the divider. Returning false cancels the current frame so the changed visibility
        // is laid out before anything is drawn.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fitScrollViewToContent(scrollView);
                if (!divider.isShown() && isContentOverflowing(scrollView)) {
                    divider.setVisibility(View.VISIBLE);
                    return false;
                }
                // Overflow is checked again after fitting, so a scroll view that has grown to fit
                // its content loses the divider.
                if (divider.isShown() && !isContentOverflowing(scrollView)) {
                    divider.setVisibility(View.GONE);
                    return false;
                }
                return true;
            }
        });
        // This second listener only repeats the fit until it succeeds, then unregisters itself; it
        // always lets the frame draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fitScrollViewToContent(scrollView) && getView() != null) {
                    getView().getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * This method gives priority to the scrollview ensuring that it fits to its content while it
     * leaves at least 20 % of the screen to the other views.
     *
     * @param scrollView the scrollview to be fit to the content.
     * @return true for success and false for failure.
     */
    @Override
    protected boolean fitScrollViewToContent(ScrollView scrollView) {
        View child = scrollView.getChildAt(0);
        // Returns false while the view, the activity or the scroll content is missing, which keeps
        // the second pre-draw listener registered until layout is ready.
        if (child == null || getView() == null || getActivity() == null) {
            return false;
        }
        int contentHeight = child.getHeight();
        int scrollViewHeight = scrollView.getHeight();
        // The height taken by everything in the dialog other than the scroll view.
        int changeableHeight = getView().getHeight() - scrollViewHeight;
        // Example: a 2000 px window gives 1600; with a 1000 px dialog whose scroll view is 600 px,
        // the other views take 400, so maxHeight is 1200, and a 900 px child then sets the scroll
        // view to 900.
        int maxHeight = (int) (getActivity().getWindow().getDecorView().getHeight() * 0.80) - changeableHeight;
        // The scroll view only grows: content no taller than it, or at least maxHeight, leaves the
        // height unchanged.
        if (contentHeight > scrollViewHeight && maxHeight > contentHeight) {
            scrollView.getLayoutParams().height = contentHeight;
        }
        // True means the inputs were available, not that the height changed.
        return true;
    }
}
