package com.ebay.app.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;

/**
 * Contact button view. It holds an image and a text view along with a progress bar that hides them while shown, so
 * that the progress appears in the exact position of the button.
 *
 */
public class ContactButton extends LinearLayout {

    private TextView labelView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private int iconMargin;

    public ContactButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ContactButton);
        // Index 0 is the first ContactButton styleable attribute, the icon–label gap, with a
        // default of 0. TypedArray must be recycled after reading.
        iconMargin = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();


        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // attachToRoot is true, so the layout's children join this LinearLayout and the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.contact_button, this, true);

        iconView = (ImageView) findViewById(android.R.id.icon);
        labelView = (TextView) findViewById(android.R.id.title);
        // The label stays hidden until setText supplies non-empty text.
        labelView.setVisibility(GONE);
        progressBar = (ProgressBar) findViewById(R.id.contact_button_progress_bar);
    }

    public void setColor(int textAndIconColor) {
        iconView.setColorFilter(textAndIconColor);
        labelView.setTextColor(textAndIconColor);
        setBarColor(textAndIconColor);
    }

    /**
     * The bar's visibility must change before the updates, because both of them read
     * progressBar.getVisibility().
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        updateIconVisibility();
        updateLabelVisibility();
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        updateIconVisibility();
        updateLabelVisibility();
    }
    
    /**
     * NewApi is suppressed for Drawable.setTint. Nothing is tinted when the bar has no
     * indeterminate drawable.
     */
    @SuppressLint("NewApi")
    private void setBarColor(int barColor) {
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        if (progressDrawable != null) {
            progressDrawable.setTint(barColor);
        }
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
        // Once an image is set, the label keeps a left margin of iconMargin.
        LayoutParams params = (LayoutParams) labelView.getLayoutParams();
        params.setMargins(iconMargin, 0, 0, 0);

        updateIconVisibility();
    }

    public void setImageDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        LayoutParams params = (LayoutParams) labelView.getLayoutParams();
        params.setMargins(iconMargin, 0, 0, 0);

        updateIconVisibility();
    }

    /**
     * Sets progress bar color
     *
     * @param colorResId color resource id to be set
     */
    public void setProgressBarColorRes(int colorResId){
        setProgressBarColor(ContextCompat.getColor(getContext(), colorResId));
    }
    
    public void setProgressBarColor(int color) {
        setBarColor(color);
    }
    
    public void setText(int resId) {
        labelView.setText(resId);
        updateLabelVisibility();
    }

    private void updateLabelVisibility() {
        // The bar's own visibility is read, so this holds even while this button is hidden or
        // not yet attached.
        labelView.setVisibility((TextUtils.isEmpty(labelView.getText()) || progressBar.getVisibility() == VISIBLE) ? GONE : VISIBLE);
    }

    private void updateIconVisibility() {
        iconView.setVisibility(iconView.getDrawable() == null || progressBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

}
