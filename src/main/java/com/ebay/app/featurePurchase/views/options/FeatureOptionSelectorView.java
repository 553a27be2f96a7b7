/*
 * Shows a row of purchasable feature options with a delete button, and deselects every option
 * before selecting one. Options are added through addFeatureOption or addFeatureOptionWithCaption.
 * Both build a FeatureOptionView through addOption and keep it in an ordered list that
 * deselection, matching and enabling walk later. A click on an option, or a call to selectFeature,
 * selects that option and reports its feature to the listener. The delete button deselects all
 * options and reports onSelectionCleared instead. The listener is optional, and every callback
 * checks it for null first.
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
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.core.logging.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class FeatureOptionSelectorView extends FrameLayout {

    private ImageView deleteButton;
    private LinearLayout optionsContainer;

    /**
     * Holds every added option in insertion order for deselectAll, setEnabled and selectFeature;
     * nothing in this class removes entries.
     */
    private List<FeatureOptionView> options = new LinkedList<>();

    /**
     * Null until setOnOptionSelectedListener is called; while it is null, clicks still change
     * selection but no callback runs.
     */
    private OnOptionSelectedListener optionSelectedListener;

    public FeatureOptionSelectorView(Context context) {
        this(context, null);
    }

    public FeatureOptionSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureOptionSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true places the layout's children inside this FrameLayout,
        // so the lookups below search those children.
        View container = inflater.inflate(R.layout.feature_option_selector_view, this, true);

        deleteButton = (ImageView) container.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing reports onSelectionCleared rather than onFeatureSelected, so a listener
                // can tell a removal from a choice.
                deselectAll();
                if (optionSelectedListener != null) {
                    optionSelectedListener.onSelectionCleared();
                }
            }
        });
        optionsContainer = (LinearLayout) container.findViewById(R.id.options_container);
    }

    public void addFeatureOption(final PurchasableFeature feature) {
        Context context = getContext();

        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(context);
        // The price line comes from the feature's price and type, and the title comes from
        // formatPriceWithLabel with false. The caption is empty, so addOption sets none.
        String price = formatter.formatCurrency(feature.getPrice(), feature.getType());

        addOption(feature, formatter.formatPriceWithLabel(feature, false), price, "");
    }

    public void addFeatureOptionWithCaption(final PurchasableFeature feature) {
        Context context = getContext();

        PurchasableDisplayFormatter formatter = new PurchasableDisplayFormatter(context);

        // In this variant the caption is the feature's URL and the title is its SKU; a blank URL
        // leaves the caption unset.
        String caption = feature.getUrl();
        String title = feature.getSku();
        String price = formatter.formatCurrency(feature.getPrice(), feature.getType());

        addOption(feature, title, price, caption);
    }

    private void addOption(final PurchasableFeature feature, String title, String price, String caption) {
        Context context = getContext();

        final FeatureOptionView option = new FeatureOptionView(context);
        option.setFeature(feature);
        option.setTitle(title);
        option.setPrice(price);

        // A blank caption skips setCaption, so the caption view stays as inflated.
        if (!StringUtils.isBlank(caption)) {
            option.setCaption(caption);
        }
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because deselection comes first, clicking an option that is already selected
                // selects it again and notifies the listener again.
                deselectAll();
                selectOption(option, feature);
            }
        });
        // Zero width with weight 1 hands out space by weight, so options share it equally; for
        // example, three options each get a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        option.setLayoutParams(params);
        options.add(option);
        optionsContainer.addView(option);
    }

    /**
     * Marks the option and then notifies the listener; callers deselect the others before calling
     * this.
     */
    protected void selectOption(FeatureOptionView option, PurchasableFeature feature) {
        option.select();
        if (optionSelectedListener != null) {
            optionSelectedListener.onFeatureSelected(feature);
        }
    }

    public void deselectAll() {
        for (FeatureOptionView option : options) {
            option.deselect();
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        optionSelectedListener = listener;
    }

    /**
     * Applies the flag only to the delete button and to options already added; options added
     * afterwards are not changed by this call.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.deleteButton.setEnabled(enabled);

        for (FeatureOptionView option : this.options) {
            option.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Deselects everything, then selects only the first option whose feature equals the argument
     * and notifies the listener once. With no match, all options stay deselected and no callback
     * fires, not even onSelectionCleared.
     */
    public void selectFeature(PurchasableFeature feature) {
        this.deselectAll();
        for (final FeatureOptionView option : options) {
            if (option.matchesFeature(feature)) {
                this.selectOption(option, feature);
                break;
            }
        }
    }
}
