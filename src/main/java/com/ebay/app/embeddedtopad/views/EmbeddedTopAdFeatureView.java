/*
 * Builds a compound view that shows a feature's description, an info icon and a label, plus a
 * selector of purchasable options that slides in over them. setFeatureGroup fills the selector
 * from a feature group and parks it one screen width to the right. showOptions, refresh and
 * toggleOptions slide the selector in or out while fading the info container. Whether options are
 * shown is read only from the selector's translationX being exactly 0, so that value is the state
 * that animations, configuration changes and toggling share. Picking or clearing an option is
 * passed to OnEmbeddedFeatureClickListener and slides the selector back out.
 */
package com.ebay.app.embeddedtopad.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.views.options.FeatureOptionSelectorView;
import com.ebay.app.featurePurchase.views.options.OnOptionSelectedListener;

import java.util.List;

public class EmbeddedTopAdFeatureView extends FrameLayout {

    /**
     * May stay null; a selection is then only animated, not reported.
     */
    private OnEmbeddedFeatureClickListener mFeatureClickListener;

    /**
     * Null until setFeatureGroup runs, and every method that touches it checks for null or runs
     * after it is built.
     */
    private FeatureOptionSelectorView mFeatureOptions;
    private PurchasableFeatureGroup mFeatureGroup;
    /**
     * Receives a new selector on every populateOptions call.
     */
    private FrameLayout mOptionsContainer;
    private TextView mDescriptionView;
    private ImageView mInfoIcon;

    private View mFeatureInfoContainer;
    private TextView mTryTopAdView;


    public EmbeddedTopAdFeatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmbeddedTopAdFeatureView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating here means all child fields are set before the first measure or listener call.
        initViews(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so the children below have measured widths to compare.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mTryTopAdView != null && mDescriptionView != null && mInfoIcon != null) {
            int measuredTextWidth = mDescriptionView.getMeasuredWidth() + mInfoIcon.getMeasuredWidth();
            // Uses the full display width, not this view's own measured width.
            int width = getResources().getDisplayMetrics().widthPixels;
            int sideMargin = dpToPx(16);
            // Example: a 1080px display, a 16dp margin of 32px and a 310px label give a 738px
            // line.
            int lineWidth = width - sideMargin - mTryTopAdView.getMeasuredWidth();

            // The overflow is subtracted once. Example: 800px of text on a 738px line lowers the
            // description's max width by 62px.
            if (measuredTextWidth >= lineWidth) {
                // Describing text does not fit into 1 line. Shrink the description's width
                mDescriptionView.setMaxWidth(mDescriptionView.getMeasuredWidth() - (measuredTextWidth - lineWidth));
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width changes on rotation, so a hidden selector's off-screen offset is
        // recomputed.
        updateSelectorPosition();
    }

    private void updateSelectorPosition() {
        // A shown selector sits at 0 and is left in place.
        if (mFeatureOptions != null && !isOptionsShown()) {
            mFeatureOptions.setTranslationX(MiscUtils.getScreenWidth(getContext()));
        }
    }

    private void initViews(Context c) {
        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the returned view is this layout and the lookups search its new
        // children.
        final View view = inflater.inflate(R.layout.embedded_top_ad_feature_item_view, this, true);
        mFeatureInfoContainer = view.findViewById(R.id.feature_info_container);
        mOptionsContainer = (FrameLayout) view.findViewById(R.id.options_stub);

        mDescriptionView = (TextView) mFeatureInfoContainer.findViewById(R.id.feature_description);
        mInfoIcon = (ImageView) mFeatureInfoContainer.findViewById(R.id.feature_info);
        mTryTopAdView = (TextView) mFeatureInfoContainer.findViewById(R.id.try_top_ad);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over 160 rather than by the logical density; for
        // example, an xdpi of 320 turns 16dp into 32px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setFeatureGroup(PurchasableFeatureGroup featureGroup) {
        mFeatureGroup = featureGroup;
        populateOptions();
    }

    /**
     * mFeatureGroup must be set first. Each call adds a new selector to the container and keeps
     * only the latest in mFeatureOptions. A feature with a code and a period is added in that form,
     * even when it also has a group id.
     */
    protected void populateOptions() {
        Context context = getContext();
        mFeatureOptions = new FeatureOptionSelectorView(context);

        List<PurchasableFeature> features = mFeatureGroup.getFeatures();
        for (PurchasableFeature feature : features) {
            // A feature with neither a code and period nor a group id is skipped.
            if (feature.getCode() != null && feature.getPeriod() != null) {
                mFeatureOptions.addFeatureOption(feature);
            } else if (feature.getGroupId() != null) {
                mFeatureOptions.addFeatureOptionWithCaption(feature);
            }
        }

        mOptionsContainer.addView(mFeatureOptions);
        // Starting one screen width to the right keeps the selector hidden until showOptions.
        mFeatureOptions.setTranslationX(MiscUtils.getScreenWidth(context));

        setupClickListenerOnOptionsContainer(mFeatureOptions);
    }

    public FrameLayout getOptionContainer() {
        return mOptionsContainer;
    }

    private void setupClickListenerOnOptionsContainer(FeatureOptionSelectorView options) {
        // Hide the options view once a selection is made or cleared.
        options.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onFeatureSelected(PurchasableFeature feature) {
                if (mFeatureClickListener != null) {
                    mFeatureClickListener.onFeatureSelected(feature);
                }
                // Hides the selector only if it is fully shown.
                refresh();
            }

            @Override
            public void onSelectionCleared() {
                refresh();
            }
        });
    }

    /**
     * Slides the selector to the right and animates the info container's alpha from 0 to 1.
     */
    public void refresh() {
        if (isOptionsShown()) {
            slideOptionsOut();
            fadeOutInfo();
        }
    }

    /**
     * Slides the selector in and animates the info container's alpha from 1 to 0.
     */
    public void showOptions() {
        if (!isOptionsShown()) {
            slideOptionsIn();
            fadeInInfo();
        }
    }

    public boolean isOptionsShown() {
        // While a slide is still running, translationX lies between the ends, so this reports
        // false.
        return mFeatureOptions != null && mFeatureOptions.getTranslationX() == 0;
    }

    private void slideOptionsIn() {
        animateTranslation(MiscUtils.getScreenWidth(getContext()), 0);
    }

    private void slideOptionsOut() {
        animateTranslation(0, MiscUtils.getScreenWidth(getContext()));
    }

    private void animateTranslation(float from, float to) {
        // The animation starts from the given value rather than the current one, so a slide that
        // is already running jumps to its start.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFeatureOptions,
                FeatureOptionSelectorView.TRANSLATION_X, from, to);
        objectAnimator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        objectAnimator.start();
    }

    private void fadeInInfo() {
        // Takes the info container from opaque to transparent.
        animateAlpha(1f, 0f);
    }

    private void fadeOutInfo() {
        // Takes the info container from transparent to opaque.
        animateAlpha(0f, 1f);
    }

    private void animateAlpha(float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFeatureInfoContainer,
                View.ALPHA, from, to);
        objectAnimator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        objectAnimator.start();
    }

    public void setDescription(String description) {
        mDescriptionView.setText(description);
    }

    public void toggleOptions() {
        if (!isOptionsShown()) {
            showOptions();
        } else {
            refresh();
        }
    }

    public void setOnInfoClickListener(OnClickListener listener) {
        mInfoIcon.setOnClickListener(listener);
    }

    public void setOnEmbeddedFeatureClickListener(OnEmbeddedFeatureClickListener listener) {
        mFeatureClickListener = listener;
    }

    public void showInfoIcon() {
        mInfoIcon.setVisibility(VISIBLE);
    }

    public void hideInfoIcon() {
        mInfoIcon.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled view is drawn at 40% opacity.
        setAlpha(enabled ? 1.0f : 0.4f);
        super.setEnabled(enabled);
    }

}
