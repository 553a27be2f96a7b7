/*
 * Shows one horizontal search chip built from an inflated layout: a main label, a suffix label, a
 * plus icon and a cross icon over a fixed chip background. A tap on the whole chip calls
 * onChipClick and a tap on the cross calls onRemove, each handing back the key given to setKey.
 * Both key and listener are set after construction; while no listener is set, taps do nothing.
 */
package com.ebay.app.search.chips.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;

public class ChipView extends LinearLayout {

    /**
     * Interface to consume the callbacks when the chip is clicked or the cross to remove the chip is clicked
     */
    public interface OnChipInteractionListener {

        /**
         * Gets the key stored by setKey, which is null if setKey was never called.
         */
        void onRemove(String code);
        void onChipClick(String code);
    }

    protected TextView labelText;
    protected TextView labelSuffixText;
    protected ImageView crossIcon;
    protected ImageView plusIcon;
    /**
     * Returned unchanged to both listener callbacks and never read anywhere else.
     */
    private String key;
    private OnChipInteractionListener interactionListener;

    public ChipView(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr means no default style attribute is applied.
        this(context, attrs, 0);
    }

    public ChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setKey(String key) {
        this.key = key;
    }

    protected void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);

        // Because attachToRoot is true, inflate returns this ChipView itself, so the click
        // listener below is set on the whole chip rather than on a child.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.base_chip_view, this, true);

        //Make the entire chip clickable
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClicked();
            }
        });

        plusIcon = rootView.findViewById(R.id.chip_plus);

        crossIcon = rootView.findViewById(R.id.chip_cross);
        // The cross has its own listener, so a tap on it reports a removal and not a chip click.
        crossIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCrossClicked();
            }
        });

        labelText = rootView.findViewById(R.id.chip_text);
        labelSuffixText = rootView.findViewById(R.id.chip_text_suffix);
        // Set after inflation, so this drawable replaces any background given in XML attributes.
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_chip));
    }

    private void onCrossClicked() {
        if (interactionListener != null) {
            interactionListener.onRemove(key);
        }
    }

    private void onChipClicked() {
        if(interactionListener != null) {
            interactionListener.onChipClick(key);
        }
    }

    public void showCross() {
        crossIcon.setVisibility(VISIBLE);
    }

    public void hideCross() {
        // GONE frees the icon's space, so the label moves over instead of leaving a gap.
        crossIcon.setVisibility(GONE);
    }

    public void showPlus() {plusIcon.setVisibility(VISIBLE);}

    public void hidePlus() {plusIcon.setVisibility(GONE);}

    public void setLabel(CharSequence label) {
        labelText.setText(label);
        // Asks for a new layout pass so the chip can be resized to fit the new text.
        labelText.requestLayout();
    }

    public void setLabelSuffix(CharSequence label) {
        labelSuffixText.setText(label);
        labelSuffixText.requestLayout();
    }

    public void setOnChipInteractionListener(OnChipInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setTextColor(int color) {
        // Only the main label changes color; the suffix keeps its own color.
        labelText.setTextColor(color);
    }
}
