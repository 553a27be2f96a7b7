/*
 * Selectable row for one listing type whose set may hold several purchase options. With a single
 * type, a tap toggles the checkbox directly. With several, an option selector waits one screen
 * width off to the right. A tap slides it over the row info, and picking an option checks the row,
 * shows the option's price and duration, and slides the selector away. The checked flag,
 * checkedListingType and the selector's horizontal offset together make up the row's state, and
 * changes are reported through OnListingTypeCheckedChangedListener with the current checked flag.
 */
package com.ebay.app.featurePurchase.views.listingTypes;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.models.PurchasableListingTypeList;
import com.ebay.app.featurePurchase.views.options.FeatureOptionSelectorView;
import com.ebay.app.featurePurchase.views.options.ListingTypeOptionSelectorView;
import com.ebay.app.featurePurchase.views.options.OnListingTypeOptionSelectedListener;

public class PurchasableListingTypeView extends FrameLayout {
    private View featureInfoContainer;
    private FrameLayout optionsContainer;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView priceTextView;
    private TextView durationTextView;
    private ImageView infoIcon;
    private ImageView checkbox;
    private boolean checked = false;

    private ListingTypeOptionSelectorView optionsView;

    private PurchasableListingType listingType;
    /**
     * The option actually picked, as distinct from listingType, the row's own type; null when
     * nothing is picked.
     */
    private PurchasableListingType checkedListingType;
    private PurchasableListingTypeList listingTypeSet;
    private OnListingTypeCheckedChangedListener listener;
    private Context context;
    /**
     * Both optional; while null, setEnabledAdListingTypeView uses resource colours and leaves the
     * background untinted.
     */
    private Integer textColor;
    private Integer checkedColor;

    public PurchasableListingTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchasableListingTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.promote_listing_type_item_view, this, true);
        featureInfoContainer = rootView.findViewById(R.id.feature_info_container);
        optionsContainer = (FrameLayout) rootView.findViewById(R.id.options_stub);
        nameTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_name);
        priceTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_price);
        descriptionTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_description);
        durationTextView = (TextView) featureInfoContainer.findViewById(R.id.feature_duration);
        infoIcon = (ImageView) featureInfoContainer.findViewById(R.id.feature_info);
        checkbox = (ImageView) featureInfoContainer.findViewById(R.id.feature_checkbox);
        // Made non-clickable so it never consumes taps; it only shows the checked state.
        checkbox.setClickable(false);
    }

    protected void populateOptions() {
        Context context = getContext();
        // With exactly one type there is no selector: optionsView becomes null, and
        // toggleSelection treats the row as a plain checkbox.
        if (listingTypeSet.getListingTypeCount() == 1) {
            optionsContainer.removeAllViews();
            optionsView = null;
        } else {
            optionsContainer.removeAllViews();
            optionsView = new ListingTypeOptionSelectorView(context);
            for (PurchasableListingType listingType : listingTypeSet.getListingTypes()) {
                // Types lacking a code or period are left out, so a three-type set with one period
                // missing offers two options.
                if (listingType.getCode() != null && listingType.getPeriod() != null) {
                    optionsView.addListingTypeOption(listingType);
                }
            }

            optionsContainer.addView(optionsView);
            // Starts one screen width to the right, off screen; isOptionsCollapsed treats offset 0
            // as the selector being shown.
            optionsView.setTranslationX(MiscUtils.getScreenWidth(context));
            setupClickListenerOnOptionsContainer(optionsView);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width can change on rotation, so a hidden selector is moved to the new width to
        // stay off screen.
        updateOptionsPosition();
    }

    private void setupClickListenerOnOptionsContainer(ListingTypeOptionSelectorView optionsView) {
        optionsView.setOnOptionSelectedListener(new OnListingTypeOptionSelectedListener() {
            @Override
            public void onListingTypeSelected(PurchasableListingType listingType) {
                checkedListingType = listingType;
                // Checking must come before notifyListener, which sends the checked flag, so the
                // listener receives true.
                setChecked(true);
                notifyListener(listingType);
                showDuration(listingType);
                showPrice(listingType);
                animateSelectedState();
            }

            @Override
            public void onSelectionCleared() {
                // Clearing only slides the selector away; the checked state is left as it was.
                animateSelectedState();
            }
        });
    }

    private void showPrice(PurchasableListingType selected) {
        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(context);
        setPrice(formatter.formatPrice(selected));
    }

    private void showDuration(PurchasableListingType selected) {
        String currency = selected.getCode();
        String period = selected.getPeriod();
        // The duration is empty when either part is missing, yet the view is still made visible.
        String price = (TextUtils.isEmpty(currency) || TextUtils.isEmpty(period)) ? "" : getDurationString(period, currency);

        if (durationTextView != null) {
            durationTextView.setText(price);
            durationTextView.setVisibility(View.VISIBLE);
        }
    }

    private String getDurationString(String period, String currency) {
        // period is looked up as a string resource name; id 0 means no match and yields "". Code C
        // with resource text T gives "(C T)".
        int id = context.getResources().getIdentifier(period, "string", context.getApplicationContext().getPackageName());
        return (id == 0) ? "" : "(" + currency + " " + context.getString(id) + ")";
    }

    /**
     * Restores the set's base price and hides the duration. It neither notifies the listener nor
     * moves the selector.
     */
    protected void reset() {
        checkedListingType = null;
        setChecked(false);
        hideDuration();
        resetPrice();
    }

    private void resetPrice() {
        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(context);
        setPrice(formatter.formatListingPrice(listingTypeSet));
    }

    private void hideDuration() {
        durationTextView.setVisibility(View.GONE);
    }

    private void updateOptionsPosition() {
        // Only a hidden selector, at a non-zero offset, is moved; a shown one at 0 stays put.
        if (optionsView != null && !isOptionsCollapsed()) {
            optionsView.setTranslationX(MiscUtils.getScreenWidth(getContext()));
        }
    }

    public void notifyListener(PurchasableListingType listingType) {
        if (listener != null) {
            // Sends the current checked flag, so checked must be updated before this is called.
            listener.onListingTypeCheckedChanged(listingType, checked);
        }
    }

    private void notifyAllDeselected() {
        if (listener != null) {
            // One unchecked call per type in the set, so the listener drops whichever option had
            // been picked.
            for (PurchasableListingType listingType : listingTypeSet.getListingTypes()) {
                listener.onListingTypeCheckedChanged(listingType, false);
            }
        }
    }

    public PurchasableListingType getListingType() {
        return listingType;
    }

    public PurchasableListingType getCheckedListingType() {
        return checkedListingType;
    }

    public boolean isOptionEnabled(PurchasableListingType listingType) {
        // Always false for single-type rows, which have no selector.
        return optionsView != null && optionsView.containsListingType(listingType);
    }

    public void setCheckedListingType(PurchasableListingType checkedListingType) {
        this.checkedListingType = checkedListingType;
    }

    public void setCheckedListingTypeSet(PurchasableListingType selectedListingType) {
        // Needs a selector, so the set must hold more than one type.
        optionsView.selectListingType(selectedListingType);
    }

    public void setListingType(PurchasableListingType listingType) {
        this.listingType = listingType;
    }

    public void setListingTypeSet(PurchasableListingTypeList listingTypeSet) {
        this.listingTypeSet = listingTypeSet;
        // Each call rebuilds the selector from scratch and discards any earlier one.
        populateOptions();
    }

    public void setName(String text) {
        nameTextView.setText(text);
    }

    public void setPrice(String text) {
        priceTextView.setText(text);
    }

    public void setDescription(String text) {
        descriptionTextView.setText(text);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateCheckboxVisibility();
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggleSelection() {
        // With a null set or a single type, the row is a plain checkbox and its own type becomes
        // the checked one.
        if (listingTypeSet == null || listingTypeSet.getListingTypeCount() == 1) {
            toggleChecked();

            if (checked) {
                checkedListingType = listingType;
            } else {
                checkedListingType = null;
            }

        } else {
            // Selector hidden: a picked option is cleared everywhere, otherwise the selector
            // slides in. Selector shown: the tap slides it out without picking anything.
            if (!isOptionsCollapsed()) {
                if (checkedListingType != null) {
                    reset();
                    optionsView.deselectAll();
                    notifyAllDeselected();

                } else {
                    animateDeselectedState();
                }
            } else {
                animateSelectedState();
            }
        }

        // Runs on every path with the current checked flag, which is false after the clearing
        // branch above.
        notifyListener(listingType);
    }

    private void toggleChecked() {
        checked = !checked;
        updateCheckboxVisibility();
    }

    private void updateCheckboxVisibility() {
        if (checked) {
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnInfoClickListener(OnClickListener listener) {
        infoIcon.setOnClickListener(listener);
    }

    public void setInfoVisible(boolean visible) {
        if (visible) {
            infoIcon.setVisibility(VISIBLE);
        } else {
            infoIcon.setVisibility(GONE);
        }
    }

    public void hideCheckbox() {
        // Unlike the unchecked state, GONE frees the space; a later setChecked shows the checkbox
        // again.
        checkbox.setVisibility(GONE);
    }

    protected void animateSelectedState() {
        // Offset 0 means the selector is shown: it slides off to the right while the row info
        // fades from transparent back to opaque.
        if (isOptionsCollapsed()) {
            animateOptionsOut();
            fadeOut();
        }
    }

    protected void animateDeselectedState() {
        // A non-zero offset means hidden: the selector slides in to 0 while the row info fades to
        // transparent.
        if (!isOptionsCollapsed()) {
            animateOptionsIn();
            fadeIn();
        }
    }

    public void setEnabledAdListingTypeView(boolean enabled) {
        final Resources resources = getResources();
        final int textColor;
        if (enabled) {
            // A custom text colour also tints the checkbox. Without one, the default colour is
            // used and the checkbox is made invisible.
            if(this.textColor != null) {
                textColor = this.textColor;
                checkbox.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                textColor = resources.getColor(R.color.promoteFeatureNameColor);
                checkbox.setVisibility(View.INVISIBLE);
            }

        } else {
            textColor = resources.getColor(R.color.textSecondaryLightBackground);
        }

        infoIcon.setEnabled(enabled);
        setEnabled(enabled);
        nameTextView.setTextColor(textColor);
        priceTextView.setTextColor(textColor);
        descriptionTextView.setTextColor(textColor);
        if(checkedColor != null) {
            featureInfoContainer.getBackground().setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void selectIfEnabled() {
        if (isEnabled()) {
            setChecked(true);
        }
    }

    private boolean isOptionsCollapsed() {
        // Exact comparison works because the animators end on exactly 0 or the screen width, so
        // mid-slide counts as hidden. Only valid when optionsView exists.
        return optionsView.getTranslationX() == 0.0f;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabled rows are drawn at 40% opacity.
        setAlpha(enabled ? 1.0f : 0.4f);
        super.setEnabled(enabled);
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setOnListingTypeCheckedChangedListener(OnListingTypeCheckedChangedListener listener) {
        this.listener = listener;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setTextColorValue(int textColor) {
        this.textColor = textColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    private void animateOptionsIn() {
        float screenWidth = MiscUtils.getScreenWidth(getContext());
        animateOptionsTranslation(screenWidth, 0.0f);
    }

    private void animateOptionsOut() {
        float screenWidth = MiscUtils.getScreenWidth(getContext());
        animateOptionsTranslation(0.0f, screenWidth);
    }

    private void animateOptionsTranslation(float startValue, float endValue) {
        // Starts from the given value rather than the current offset, so an interrupted slide
        // jumps back to its start point.
        ObjectAnimator animator = ObjectAnimator.ofFloat(optionsView, FeatureOptionSelectorView.TRANSLATION_X, startValue, endValue);
        animator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        animator.start();
    }

    private void fadeIn() {
        // Fades the row info from opaque to transparent as the selector slides over it; fadeOut
        // restores it.
        animateAlpha(1.0f, 0.0f);
    }

    private void fadeOut() {
        animateAlpha(0.0f, 1.0f);
    }

    private void animateAlpha(float startValue, float endValue) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(featureInfoContainer, View.ALPHA, startValue, endValue);
        animator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        animator.start();
    }
}
