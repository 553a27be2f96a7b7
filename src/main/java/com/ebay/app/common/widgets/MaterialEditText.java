/*
 * Paints a floating label, an underline, a helper or error text and an optional character counter
 * by hand in onDraw, on top of an AppCompatEditText whose background is removed. Room for these is
 * reserved by updatePadding, which adds label and underline space to the inner padding the caller
 * asked for. Setters that change that space call updatePadding; setters that only change what is
 * drawn call invalidate. onDraw places everything relative to the padding updatePadding computed,
 * so the two must be changed together.
 */
package com.ebay.app.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with a floating label above the text (the hint, or a text of its own), an
 * underline, and a helper or error text below it.
 */
public class MaterialEditText extends AppCompatEditText {

    /** No floating label. */
    public static final int FLOATING_LABEL_NONE = 0;
    /** The label floats above the text once there is text. */
    public static final int FLOATING_LABEL_NORMAL = 1;
    /** As normal, drawn in the highlight colour while focused. */
    public static final int FLOATING_LABEL_HIGHLIGHT = 2;

    /**
     * Used for the underline while an error is set, for the error text and for a counter past its
     * maximum; getErrorColor also returns it.
     */
    private static final int ERROR_COLOR = 0xFFD32F2F;

    /** Told each time the error text is set or cleared (null). */
    public interface OnErrorListener {
        void onError(CharSequence error);
    }

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Holds one of the FLOATING_LABEL_ constants; any value other than NONE reserves room at the
     * top.
     */
    private int floatingLabel = FLOATING_LABEL_NONE;
    private CharSequence floatingLabelText;
    private CharSequence helperText;
    private boolean helperTextAlwaysShown;
    private boolean hideUnderline;
    private boolean hideErrorText;
    private boolean useCustomHintTextColor;
    private int baseHintTextColor;
    /**
     * Added to the top padding together with the label height, but only while a floating label is
     * on.
     */
    private int extraBottomPadding;
    /**
     * Zero or less hides the counter.
     */
    private int maxCharacters;
    private OnErrorListener onErrorListener;
    /**
     * Padding around the text alone, as the caller set it; the view's real padding is this plus
     * the room for the decorations.
     */
    private int innerPaddingLeft;
    private int innerPaddingTop;
    private int innerPaddingRight;
    private int innerPaddingBottom;
    /**
     * 12 sp in pixels. It sets the size of the label, helper, error and counter text, and the room
     * reserved for them.
     */
    private final int labelTextSize;
    /**
     * 1 dp in pixels; the underline is this thick, or twice as thick while the field is focused.
     */
    private final int lineHeight;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleAttr of 0 is replaced by the edit text style, so the base class still picks up
        // its theme defaults.
        super(context, attrs, defStyleAttr == 0 ? androidx.appcompat.R.attr.editTextStyle : defStyleAttr);
        labelTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        labelPaint.setTextSize(labelTextSize);
        baseHintTextColor = getCurrentHintTextColor();
        // The padding from XML or the style becomes the inner padding before updatePadding
        // replaces the real padding.
        innerPaddingLeft = getPaddingLeft();
        innerPaddingTop = getPaddingTop();
        innerPaddingRight = getPaddingRight();
        innerPaddingBottom = getPaddingBottom();
        // Removing the background also removes its own underline, so only the one drawn in onDraw
        // shows.
        setBackground(null);
        updatePadding();
    }

    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
        updatePadding();
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    public CharSequence getFloatingLabelText() {
        // Falls back to the hint, so with no label text of its own the label repeats the hint.
        return floatingLabelText != null ? floatingLabelText : getHint();
    }

    public void setHelperText(CharSequence text) {
        helperText = text;
        invalidate();
    }

    public CharSequence getHelperText() {
        return helperText;
    }

    public void setHelperTextAlwaysShown(boolean alwaysShown) {
        helperTextAlwaysShown = alwaysShown;
        invalidate();
    }

    public void setExtraBottomPaddingForFloatingLabel(int padding) {
        extraBottomPadding = padding;
        updatePadding();
    }

    public void setHideUnderline(boolean hide) {
        hideUnderline = hide;
        invalidate();
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        // The listener runs after super, so hasError and getError already reflect the new error
        // when it is told.
        super.setError(error, icon);
        if (onErrorListener != null) {
            onErrorListener.onError(error);
        }
    }

    public boolean hasError() {
        return getError() != null;
    }

    public int getErrorColor() {
        return ERROR_COLOR;
    }

    /**
     * Shows a "count / max" counter below the text, in the error colour past the maximum; the
     * text itself is not cut.
     */
    public void setMaxCharacters(int max) {
        maxCharacters = max;
        invalidate();
    }

    /** Lets the text wrap onto more lines instead of scrolling sideways. */
    public void becomeMultiLine() {
        // Or-ing keeps the existing input class and flags and adds only the multi-line flag.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setSingleLine(false);
    }

    public void setHideErrorText(boolean hide) {
        hideErrorText = hide;
        invalidate();
    }

    public void setBaseHintTextColor(int color) {
        baseHintTextColor = color;
        // The colour reaches the hint only while custom hint colours are on; either way it is
        // still used for the label, underline, helper text and counter.
        if (useCustomHintTextColor) {
            setHintTextColor(color);
        }
        invalidate();
    }

    public void setUseCustomHintTextColor(boolean use) {
        useCustomHintTextColor = use;
        // Turning this off leaves the hint colour as it was last set.
        if (use) {
            setHintTextColor(baseHintTextColor);
        }
    }

    public void setAccentTypeface(Typeface typeface) {
        labelPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Padding around the text itself; room for the label and the helper text is added to it.
     */
    public void setInputPadding(int left, int top, int right, int bottom) {
        innerPaddingLeft = left;
        innerPaddingTop = top;
        innerPaddingRight = right;
        innerPaddingBottom = bottom;
        updatePadding();
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        setInputPadding(left, top, right, bottom);
    }

    private void updatePadding() {
        // Example with a display scale of 2: labelTextSize is 24 and lineHeight is 2, so an inner
        // top of 8 with a floating label and no extra padding gives 32, and 8 without a label.
        int top = innerPaddingTop + (floatingLabel != FLOATING_LABEL_NONE ? labelTextSize + extraBottomPadding : 0);
        // The bottom room is always reserved, two line heights for the underline plus one and a
        // half label heights for the text below it, so showing or hiding that text never changes
        // the view's height; an inner bottom of 8 at scale 2 gives 8 + 4 + 24 + 12 = 48.
        int bottom = innerPaddingBottom + lineHeight * 2 + labelTextSize + labelTextSize / 2;
        super.setPadding(innerPaddingLeft, top, innerPaddingRight, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is shifted by the scroll offsets before onDraw, so adding them back keeps the
        // decorations fixed in the view while the text scrolls.
        int left = getScrollX() + innerPaddingLeft;
        int right = getScrollX() + getWidth() - innerPaddingRight;
        // The top of the underline sits two line heights below the bottom of the text area, inside
        // the reserved bottom room.
        int lineY = getScrollY() + getHeight() - getPaddingBottom() + lineHeight * 2;

        CharSequence label = getFloatingLabelText();
        // The label shows only once there is text; an empty field shows its hint instead.
        if (floatingLabel != FLOATING_LABEL_NONE && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(getText())) {
            boolean highlight = floatingLabel == FLOATING_LABEL_HIGHLIGHT && hasFocus();
            // A focused highlight label reuses the current text colour.
            labelPaint.setColor(highlight ? getCurrentTextColor() : baseHintTextColor);
            canvas.drawText(label.toString(), left, getScrollY() + innerPaddingTop + labelTextSize, labelPaint);
        }

        CharSequence error = getError();
        if (!hideUnderline) {
            // Colour priority: the error colour first, then the text colour while focused, then
            // the base hint colour.
            linePaint.setColor(error != null ? ERROR_COLOR : (hasFocus() ? getCurrentTextColor() : baseHintTextColor));
            canvas.drawRect(left, lineY, right, lineY + (hasFocus() ? lineHeight * 2 : lineHeight), linePaint);
        }

        // An error outranks the helper text unless error text is hidden; the helper text shows
        // only while focused or when set to always show.
        CharSequence below = null;
        if (error != null && !hideErrorText) {
            below = error;
            // labelPaint is shared by the label, the text below the underline and the counter, so
            // its colour is set right before each draw.
            labelPaint.setColor(ERROR_COLOR);
        } else if (!TextUtils.isEmpty(helperText) && (helperTextAlwaysShown || hasFocus())) {
            below = helperText;
            labelPaint.setColor(baseHintTextColor);
        }
        if (below != null) {
            // The baseline sits one label height below the room for the thickest underline, within
            // the one and a half label heights reserved.
            canvas.drawText(below.toString(), left, lineY + lineHeight * 2 + labelTextSize, labelPaint);
        }
        if (maxCharacters > 0) {
            // For example, 12 characters with a maximum of 10 draws "12 / 10" in the error colour.
            int count = getText() == null ? 0 : getText().length();
            String counter = count + " / " + maxCharacters;
            labelPaint.setColor(count > maxCharacters ? ERROR_COLOR : baseHintTextColor);
            // Right-aligned by subtracting the measured width from the right edge; it shares the
            // baseline of the helper or error text.
            canvas.drawText(counter, right - labelPaint.measureText(counter), lineY + lineHeight * 2 + labelTextSize, labelPaint);
        }
    }
}
