/*
 * Shows one group of purchasable features as a row with a name, price, description, info icon,
 * checkbox and discount area. Once setFeatureGroup binds a group, a single-feature group is
 * selected through its checkbox. A multi-feature group instead gets an option selector that is
 * parked one screen width to the right and slides over the row while the row's info fades out. Row
 * taps arrive through handleClick, which toggles, opens, closes or resets depending on group size,
 * panel position and the current selection. The chosen feature is kept in checkedFeature, and
 * selection changes are reported to the registered FeatureCheckedListener as unchecked events for
 * group members and a checked event for the chosen feature.
 */
package com.ebay.app.featurePurchase.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.ebay.app.R;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.featurePurchase.views.options.FeatureOptionSelectorView;
import com.ebay.app.featurePurchase.views.options.OnOptionSelectedListener;

public class PurchasableFeatureView extends FrameLayout {

    private TextView nameView;
    private TextView priceView;
    private TextView descriptionView;

    private ImageView infoIcon;
    private CheckBox checkBox;

    private FeatureCheckedListener checkedListener;
    private PurchasableFeatureGroup featureGroup;
    /**
     * Created only when a group with more than one feature is bound, so isOptionsVisible,
     * showOptions, hideOptions and selectOption need such a group to have been bound first.
     */
    private FeatureOptionSelectorView optionsView;
    /**
     * Currently selected feature of the group, or null when nothing is selected; handleClick uses
     * null to choose between opening the options and resetting.
     */
    private PurchasableFeature checkedFeature;
    private FrameLayout optionsContainer;
    /**
     * Holds the name, price, description, info icon and checkbox; it is faded out while the
     * options panel covers the row.
     */
    private View container;
    private View discountView;

    public PurchasableFeatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchasableFeatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A hidden panel sits at a translation equal to the screen width, which changes on
        // rotation, so the offset is recomputed to keep the panel off screen.
        updateOptionsOffset();
    }

    private void updateOptionsOffset() {
        if(optionsView != null && !isOptionsVisible()) {
            optionsView.setTranslationX(MiscUtils.getScreenWidth(getContext()));
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.promote_feature_item_view, this, true);

        container = view.findViewById(R.id.feature_info_container);

        optionsContainer = (FrameLayout) view.findViewById(R.id.options_stub);

        nameView = (TextView) container.findViewById(R.id.feature_name);
        priceView = (TextView) container.findViewById(R.id.feature_price);
        descriptionView = (TextView) container.findViewById(R.id.feature_description);

        infoIcon = (ImageView) container.findViewById(R.id.feature_info);

        discountView = view.findViewById(R.id.feature_discount);

        checkBox = (CheckBox) container.findViewById(R.id.feature_checkbox);
        // Taps on the checkbox itself are not handled; its state changes only through handleClick
        // or setChecked.
        checkBox.setClickable(false);
        Drawable boxDrawable = CompoundButtonCompat.getButtonDrawable(checkBox);
        // Tinting is applied to the button drawable, so it must be mutable whether it comes from
        // the theme or the fallback resource.
        if (boxDrawable != null) {
            // Mutate so tinting does not affect other users of the same drawable
            boxDrawable.mutate();
        } else {
            // No themed drawable, use the built-in default
            // and mutate it to make it safe for tinting
            boxDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_check_box_24dp).mutate();
        }
        checkBox.setButtonDrawable(boxDrawable);
        CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(getContext(),R.color.accent_primary_control_selector));
    }

    public void setFeatureGroup(PurchasableFeatureGroup group){
        featureGroup = group;
        bindFeatureGroup();
    }

    protected void bindFeatureGroup() {
        final Context context = getContext();

        // With exactly one feature the checkbox itself represents the selection, and any options
        // views from an earlier binding are removed.
        if (featureGroup.getFeatureCount() == 1) {
            final PurchasableFeature feature = featureGroup.getFeature(0);

            optionsContainer.removeAllViews();

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking reports every group feature as unchecked, while checking reports
                    // only this feature as checked.
                    checkedFeature = isChecked ? feature : null;
                    if (checkedFeature != null) {
                        notifyFeatureChecked(feature);
                    } else {
                        notifyFeaturesUnchecked();
                    }
                }
            });

        } else {
            optionsView = new FeatureOptionSelectorView(context);

            // Features with both a code and a period get a plain option; those lacking either but
            // having a group id get a captioned option; any others are left out of the selector.
            for (PurchasableFeature feature : featureGroup.getFeatures()) {
                if (feature.getCode() != null && feature.getPeriod() != null) {
                    optionsView.addFeatureOption(feature);
                } else if (feature.getGroupId() != null) {
                    optionsView.addFeatureOptionWithCaption(feature);
                }
            }

            optionsContainer.removeAllViews();
            optionsContainer.addView(optionsView);

            // Parks the panel off screen; isOptionsVisible treats only a translation of exactly 0
            // as shown.
            optionsView.setTranslationX(MiscUtils.getScreenWidth(context));

            setupClickListenerOnOptionsContainer(optionsView);
        }

    }

    private void setupClickListenerOnOptionsContainer(final FeatureOptionSelectorView optionsSelector) {
        optionsSelector.setOnOptionSelectedListener(new OnOptionSelectedListener() {

            @Override
            public void onFeatureSelected(final PurchasableFeature feature) {
                // The choice is stored before notifying, so getCheckedFeature already returns it
                // inside listener callbacks; all group features are then reported unchecked before
                // only this one is reported checked, after which the name and price switch to this
                // option and the panel closes.
                checkedFeature = feature;
                setChecked(true);
                notifyFeaturesUnchecked();
                notifyFeatureChecked(feature);
                updateNameFor(feature);
                showFeaturePrice(feature);
                hideOptions();
            }

            @Override
            public void onSelectionCleared() {
                hideOptions();
            }
        });
    }

    /**
     * Returns a multi-feature row to its unselected state, reporting every group feature unchecked
     * and restoring the first feature's name and the group's price range.
     */
    protected void resetSelection() {
        checkedFeature = null;
        setChecked(false);
        notifyFeaturesUnchecked();
        refreshName();
        updateGroupPrice();
    }

    private void showFeaturePrice(PurchasableFeature feature) {
        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(getContext());
        String price = formatter.formatPrice((PurchasableItem) feature);

        setPrice(price);
    }

    private void updateGroupPrice() {
        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(getContext());
        // Shows the price range across the whole group, used when no single option is selected.
        String price = formatter.formatPriceRange(featureGroup);

        setPrice(price);
    }

    public void setDiscountPrice(String price) {
        TextView textView = (TextView) discountView.findViewById(R.id.discount_price);
        textView.setText(price);
    }

    public void setDiscountPercentage(String percentage) {
        TextView textView = (TextView) discountView.findViewById(R.id.discount_percentage);
        textView.setText(percentage);
    }

    public void showDiscount() {
        discountView.setVisibility(View.VISIBLE);
    }

    public void hideDiscount() {
        discountView.setVisibility(View.GONE);
    }

    protected void hideOptions() {
        // The guard stops a repeated call from restarting the slide at 0 and the fade at 0, which
        // would flash the panel back into view.
        if(isOptionsVisible()) {
            slideOptionsOut();
            fadeInInfo();
        }
    }

    protected void showOptions() {
        if (!isOptionsVisible()) {
            slideOptionsIn();
            fadeOutInfo();
        }
    }

    private boolean isOptionsVisible() {
        // Exact float comparison: intermediate animation values count as hidden, so the panel is
        // only visible once slideOptionsIn has finished.
        return optionsView.getTranslationX() == 0;
    }

    private void slideOptionsIn() {
        animateOptionsTranslation(MiscUtils.getScreenWidth(getContext()), 0);
    }

    private void slideOptionsOut() {
        animateOptionsTranslation(0, MiscUtils.getScreenWidth(getContext()));
    }

    /**
     * Runs from the given start value rather than the current position; its duration resource is
     * shared with the info fade so both finish together.
     */
    private void animateOptionsTranslation(float startValue, float endValue) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(optionsView, FeatureOptionSelectorView.TRANSLATION_X, startValue, endValue);
        animator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        animator.start();
    }


    private void fadeOutInfo() {
        animateInfoAlpha(1.0f, 0f);
    }

    private void fadeInInfo() {
        animateInfoAlpha(0f, 1f);
    }

    private void animateInfoAlpha(float startValue, float endValue) {
        // Fades the whole info container, text and checkbox included, in step with the options
        // slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, ALPHA, startValue, endValue);
        animator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        animator.start();
    }

    private void refreshName() {
        // Uses the first feature as the group's representative name, with neither the product
        // label nor the period appended.
        setFeatureName(featureGroup.getFeature(0), false, false);
    }

    private void updateNameFor(PurchasableFeature feature) {
        // TextUtils.isEmpty covers both null and empty: features with a SKU get the period
        // appended, while the others get the product label.
        if (!TextUtils.isEmpty(feature.getSku())) {
            setFeatureName(feature, false, true);

        } else {
            setFeatureName(feature, true, false);
        }
    }

    private void setFeatureName(PurchasableFeature feature, boolean appendProductLabel, boolean appendPeriod) {
        FeatureEligibility eligibility = new FeatureEligibility();
        SupportedFeature supportedFeature = eligibility.findSupportedFeature(feature);

        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(getContext());
        String name = formatter.buildFeatureText(appendProductLabel, appendPeriod, feature, supportedFeature);

        setName(name);
    }

    private void notifyFeaturesUnchecked() {
        if (checkedListener != null) {
            // Reports every feature in the group as unchecked, not just the one that was checked;
            // nothing is sent when no listener is set.
            for (PurchasableFeature feature : getFeatureGroup().getFeatures()) {
                checkedListener.onFeatureCheckedChanged(feature, false);
            }
        }
    }

    private void notifyFeatureChecked(PurchasableFeature feature) {
        if (checkedListener != null) {
            checkedListener.onFeatureCheckedChanged(feature, true);
        }
    }

    public PurchasableFeatureGroup getFeatureGroup(){
        return featureGroup;
    }

    public PurchasableFeature getCheckedFeature() {
        return checkedFeature;
    }

    public void setName(String name) {
        // A colon is always appended, so "Name" is displayed as "Name:".
        nameView.setText(name + ":");
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Rows with one feature or no group just toggle the checkbox. For multi-feature rows, an open
     * panel closes; a closed panel with a selection resets it and clears the selector without
     * opening; a closed panel with nothing selected opens. So tapping a selected row deselects it
     * instead of showing the options.
     */
    public void handleClick() {
        if (featureGroup == null || featureGroup.getFeatureCount() == 1) {
            checkBox.toggle();
        } else {
            if(!isOptionsVisible()) {
                if (checkedFeature != null) {
                    resetSelection();
                    optionsView.deselectAll();
                } else {
                    showOptions();
                }
            } else {
                hideOptions();
            }
        }
    }

    public void setOnInfoClickListener(OnClickListener listener) {
        infoIcon.setOnClickListener(listener);
    }

    public void showInfoIcon() {
        infoIcon.setVisibility(VISIBLE);
    }

    public void hideInfoIcon() {
        infoIcon.setVisibility(GONE);
    }

    public void hideCheckBox() {
        checkBox.setVisibility(GONE);
    }

    /**
     * Name and price turn secondary-colored only when the row is disabled and its first feature is
     * unavailable; in every other case they use the primary color. A group must already be bound,
     * since its first feature is read.
     */
    public void setEnabledAdFeatureView(boolean enableAd) {
        Resources r = getResources();

        PurchasableFeatureGroup featureGroup  = getFeatureGroup();
        PurchasableFeature feature = featureGroup.getFeature(0);
        FeatureEligibility eligibility = new FeatureEligibility();

        int nameTextColor;
        int priceTextColor;
        if(!enableAd && !eligibility.isFeatureAvailable(feature)) {
            nameTextColor = r.getColor(R.color.textSecondaryLightBackground);
            priceTextColor = nameTextColor;
        } else {
            nameTextColor = r.getColor(R.color.textPrimaryLightBackground);
            priceTextColor = r.getColor(R.color.textPrimaryLightBackground);
        }

        checkBox.setEnabled(enableAd);
        infoIcon.setEnabled(enableAd);
        // Goes through the override below, so a disabled row is also dimmed.
        setEnabled(enableAd);
        nameView.setTextColor(nameTextColor);
        // A null typeface with BOLD gives the default font family in bold, whichever color branch
        // was taken.
        nameView.setTypeface(null, Typeface.BOLD);
        priceView.setTextColor(priceTextColor);
        if(optionsView != null) {
            optionsView.setEnabled(enableAd);
        }
    }

    /**
     * Checks the box only for an enabled row; a disabled row keeps its current state instead of
     * being unchecked.
     */
    public void checkIfEnabled() {
        if(this.isEnabled()){
            setChecked(true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabled rows draw at 40% opacity and enabled rows fully opaque, on top of the normal
        // enabled-state change.
        setAlpha(enabled ? 1.0f : 0.4f);
        super.setEnabled(enabled);
    }

    public void clearCheckedListener() {
        // After this, selection changes still update the row but are no longer reported.
        this.checkedListener = null;
    }

    public void setOnFeatureCheckedChangedListener(FeatureCheckedListener listener) {
        this.checkedListener = listener;
    }

    public void selectOption(PurchasableFeature feature) {
        // Needs a bound multi-feature group, since optionsView is created only for one.
        optionsView.selectFeature(feature);
    }

}
