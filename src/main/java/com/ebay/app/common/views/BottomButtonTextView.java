/*
 * Inflates a layout holding a text view and a button into this LinearLayout, applies a line limit
 * and the app's regular font to the text, and sends button clicks to the subclass's onClick. The
 * three-argument constructor reads the line limit and button label from styled attributes before
 * inflating, so initViews sees them. The two-argument constructor keeps no line limit and an empty
 * label. setText hides the whole view, button included, when the text is empty.
 */
package com.ebay.app.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;

/**
 * A custom view that contains a text view and a styled button at the bottom.
 * Subclasses implement onClick(). The text view starts with max lines of Integer.MAX_VALUE,
 * which the style attributes can override.
 */
public abstract class BottomButtonTextView extends LinearLayout implements View.OnClickListener{

    /**
     * Line limit for the text view; Integer.MAX_VALUE means no limit until a style attribute or
     * setMaxLines changes it.
     */
    private int maxLines;
    protected TextView textView;
    protected Button button;
    private String buttonText = "";

    public BottomButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initViews runs, because initViews copies this value onto the text
        // view.
        maxLines = Integer.MAX_VALUE;
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_button_text_view, this, true);
        initViews();
    }

    public BottomButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomButtonTextView);

        // styleable attribute indices
        maxLines = a.getInteger(1, Integer.MAX_VALUE);
        buttonText = a.getString(0);
        // The TypedArray is recycled only after both values have been read out of it.
        a.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.bottom_button_text_view, this, true);
        initViews();
    }

    private void initViews() {

        // initiate text view
        textView = (TextView) findViewById(R.id.bottom_button_text);
        textView.setText(textView.getText());
        textView.setMaxLines(maxLines);
        textView.setTypeface(ResourcesCompat.getFont(getContext(), AppInstance.getInstance().getRegularFontResId()));

        // initiate button
        button = (Button) findViewById(R.id.bottom_button);
        button.setOnClickListener(this);
        // Goes through the overridable getter, but this runs inside the constructor, so an
        // override sees subclass fields before they are initialized.
        button.setText(getButtonText());
    }

    /**
     * Updates the field and the view together, so getMaxLines always reports the limit actually
     * applied.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        textView.setMaxLines(maxLines);
    }

    protected int getMaxLines() {
        return maxLines;
    }

    protected String getButtonText() {
        return buttonText;
    }

    /**
     * Visibility follows the text length: "" gives GONE, and any non-empty text makes the view
     * VISIBLE again. A null argument throws on length().
     */
    public void setText(Spanned spannedString) {
        textView.setText(spannedString);
        setVisibility(spannedString.length() == 0? GONE:VISIBLE);
    }
}
