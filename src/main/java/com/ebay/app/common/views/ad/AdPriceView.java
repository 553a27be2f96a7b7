/*
 * Abstract LinearLayout that inflates a price layout chosen by getLayoutResource and exposes
 * setters for each part of the price display. Those parts are the price value, a superscript
 * currency symbol on either side, a struck-through earlier price with its own currency, and
 * secondary and tertiary notes. Subclasses supply the presenter through getPresenter, which the
 * constructor calls once outside edit mode. setAd and setPrice forward to that presenter, and the
 * presenter drives the setters. Most sub-views are null-checked so a layout may leave them out,
 * but the tertiary-text methods are not, so every layout must contain that view.
 */
package com.ebay.app.common.views.ad;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.ad.Ad;

public abstract class AdPriceView extends LinearLayout {
    /**
     * A single static span shared by all instances and attached again on every
     * setStrikeThroughPriceText call.
     */
    private static final StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();

    protected TextView currencyLeft;
    protected TextView currencyRight;
    protected TextView priceValue;
    protected TextView priceSecondary;
    protected TextView priceTertiary;
    protected View strikeThroughContainer;
    protected TextView strikeThroughCurrencyLeft;
    protected TextView strikeThroughCurrencyRight;
    protected TextView priceDropAsterisk;
    protected TextView strikeThroughPrice;

    /**
     * Stays null in the layout editor, where setAd and setPrice would therefore throw.
     */
    private AdPricePresenter presenter;

    public AdPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getLayoutResource is overridable but runs inside the superclass constructor, before any
        // subclass fields are initialized.
        LayoutInflater.from(getContext()).inflate(getLayoutResource(), this, true);
        currencyLeft = (TextView) findViewById(R.id.superscript_currency_left);
        currencyRight = (TextView) findViewById(R.id.superscript_currency_right);
        priceValue = (TextView) findViewById(R.id.price_value);
        strikeThroughContainer = findViewById(R.id.strike_through_container);
        strikeThroughCurrencyLeft = (TextView) findViewById(R.id.strike_through_superscript_currency_left);
        strikeThroughCurrencyRight = (TextView) findViewById(R.id.strike_through_superscript_currency_right);
        strikeThroughPrice = (TextView) findViewById(R.id.strike_through_price);
        priceSecondary = (TextView) findViewById(R.id.price_secondary_text);
        priceTertiary = (TextView) findViewById(R.id.price_tertiary_text);
        priceDropAsterisk = (TextView) findViewById(R.id.price_drop_asterisk);

        if (!isInEditMode()) {
            // getPresenter also runs before the subclass constructor body, so an implementation
            // must not rely on subclass state.
            presenter = getPresenter();
        }
    }

    public abstract AdPricePresenter getPresenter();

    public void setAd(Ad ad) {
        presenter.bindAd(ad);
    }

    /**
     * Set the current price to display. If the price has no value the view is Gone.
     */
    public void setPrice(AdPrice price) {
        presenter.bindPrice(price);
    }

    /**
     * Shows only the container and the struck-through number; the strike-through currency symbols
     * are shown separately by showStrikeThroughLeft or showStrikeThroughRight.
     */
    public void setStrikeThroughPriceText(String strikeThroughValue) {
        if (strikeThroughContainer != null) {
            strikeThroughContainer.setVisibility(VISIBLE);
        }
        if (strikeThroughPrice != null) {
            // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next
            // line needs. The span then covers the whole string, so "250" is struck from index 0
            // to 3.
            strikeThroughPrice.setText(strikeThroughValue, TextView.BufferType.SPANNABLE);
            ((Spannable) strikeThroughPrice.getText()).setSpan(strikeThroughSpan, 0, strikeThroughValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strikeThroughPrice.setVisibility(VISIBLE);
        }
    }

    public void hideStrikeThrough() {
        if (strikeThroughContainer != null) {
            strikeThroughContainer.setVisibility(GONE);
        }
        if (strikeThroughPrice != null) {
            strikeThroughPrice.setVisibility(GONE);
        }
        if (strikeThroughCurrencyLeft != null) {
            strikeThroughCurrencyLeft.setVisibility(GONE);
        }
        if (strikeThroughCurrencyRight != null) {
            strikeThroughCurrencyRight.setVisibility(GONE);
        }
        if (priceDropAsterisk != null) {
            priceDropAsterisk.setVisibility(GONE);
        }
    }

    /**
     * Set the relative text size of the numbers, in SP. The currency symbol will be 1/2 the size
     * of the numbers, and positioned as superscript.
     */
    public void setPriceValueFontSize(int fontSizeDP) {
        // Worked example for 24: the price is 24sp, the currency is 12sp raised 8sp, the struck
        // price is 12sp, and the struck currency is 6sp raised 4sp. Integer division truncates, so
        // 20 gives 10, 6, 5 and 3.
        int fontSize = fontSizeDP;
        int fontSizeCurrencySymbol = fontSizeDP / 2;
        int currencySymbolOffset = fontSizeDP / 3;
        int fontSizeStrikeThroughCurrency = fontSizeDP / 4;
        int strikeThroughCurrencySymbolOffset = fontSizeDP / 6;

        if (priceValue != null) {
            priceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        if (currencyLeft != null) {
            currencyLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeCurrencySymbol);
            setSuperscriptOffset(currencyLeft, currencySymbolOffset);
        }
        if (currencyRight != null) {
            currencyRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeCurrencySymbol);
            setSuperscriptOffset(currencyRight, currencySymbolOffset);
        }
        if (strikeThroughPrice != null) {
            strikeThroughPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeCurrencySymbol);
        }
        if (strikeThroughCurrencyLeft != null) {
            strikeThroughCurrencyLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeStrikeThroughCurrency);
            setSuperscriptOffset(strikeThroughCurrencyLeft, strikeThroughCurrencySymbolOffset);
        }
        if (strikeThroughCurrencyRight != null) {
            strikeThroughCurrencyRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeStrikeThroughCurrency);
            setSuperscriptOffset(strikeThroughCurrencyRight, strikeThroughCurrencySymbolOffset);
        }
    }

    private void setSuperscriptOffset(TextView view, int offsetDP) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        // The offset is converted with SP units, so it scales with the user's font scale, and the
        // cast to int truncates. The cast to LayoutParams requires a LinearLayout parent.
        int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, offsetDP, getResources().getDisplayMetrics());
        // A negative top margin lifts the symbol into superscript; the other three margins are
        // kept as they were.
        layoutParams.setMargins(layoutParams.leftMargin, -topMarginPx, layoutParams.rightMargin, layoutParams.bottomMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only the main price and its currency symbols are recoloured; the strike-through views keep
     * their own colour.
     */
    public void setPriceAndCurrencySymbolTextColor(int color) {
        if (priceValue != null) {
            priceValue.setTextColor(color);
        }
        if (currencyLeft != null) {
            currencyLeft.setTextColor(color);
        }
        if (currencyRight != null) {
            currencyRight.setTextColor(color);
        }
    }

    /**
     * Sets the price value shown by the view.
     */
    public void setPriceValueText(String value) {
        if (priceValue != null) {
            priceValue.setText(value);
        }
    }

    /**
     * Sets the currency symbol shown by the view.
     */
    public void setCurrencySymbolText(String symbol) {
        // The same symbol is written to all four currency views; the show and clear methods later
        // decide which of them stay visible. The asterisk text is set here as well.
        if (currencyLeft != null) {
            currencyLeft.setText(symbol);
        }
        if (currencyRight != null) {
            currencyRight.setText(symbol);
        }
        if (strikeThroughCurrencyLeft != null) {
            strikeThroughCurrencyLeft.setText(symbol);
        }
        if (strikeThroughCurrencyRight != null) {
            strikeThroughCurrencyRight.setText(symbol);
        }
        if (priceDropAsterisk != null) {
            priceDropAsterisk.setText("*");
        }
    }

    /**
     * Shows the currency symbol on the left.
     */
    public void showLeftCurrencySymbol() {
        if (currencyLeft != null) {
            currencyLeft.setVisibility(VISIBLE);
        }
        // Clear the currency symbol from the right side as it is not needed
        if (currencyRight != null) {
            // The text is cleared as well as hidden, so the unused side carries no stale symbol.
            currencyRight.setText("");
            currencyRight.setVisibility(GONE);
        }
    }

    /**
     * Shows the currency symbol on the right.
     */
    public void showRightCurrencySymbol() {
        if (currencyRight != null) {
            currencyRight.setVisibility(VISIBLE);
        }
        // Clear the currency symbol from the left side as it is not needed
        if (currencyLeft != null) {
            currencyLeft.setText("");
            currencyLeft.setVisibility(GONE);
        }
    }

    /**
     * Toggles only the strike-through currency symbols. The container's visibility belongs to
     * setStrikeThroughPriceText and hideStrikeThrough.
     */
    public void showStrikeThroughLeft() {
        if (strikeThroughCurrencyLeft != null) {
            strikeThroughCurrencyLeft.setVisibility(VISIBLE);
        }
        if (strikeThroughCurrencyRight != null) {
            strikeThroughCurrencyRight.setVisibility(GONE);
        }
    }

    public void showStrikeThroughRight() {
        if (strikeThroughCurrencyRight != null) {
            strikeThroughCurrencyRight.setVisibility(VISIBLE);
        }
        if (strikeThroughCurrencyLeft != null) {
            strikeThroughCurrencyLeft.setVisibility(GONE);
        }
    }

    /**
     * Clears all currency symbols
     */
    public void clearCurrencySymbols() {
        // Used when the price has no currency symbol, so neither side shows a leftover one.
        if (currencyLeft != null) {
            currencyLeft.setText("");
            currencyLeft.setVisibility(GONE);
        }

        if (currencyRight != null) {
            currencyRight.setText("");
            currencyRight.setVisibility(GONE);
        }
    }

    /**
     * Sets the text that shows below and left of the price.
     * Slightly smaller in size and gray in colour.
     */
    public void setPriceSecondaryText(String value) {
        if (priceSecondary != null) {
            priceSecondary.setVisibility(VISIBLE);
            priceSecondary.setText(value);
        }
    }

    /**
     * Same as the String overload, but it takes a string resource id.
     */
    public void setPriceSecondaryText(int valueResId) {
        if (priceSecondary != null) {
            priceSecondary.setVisibility(VISIBLE);
            priceSecondary.setText(valueResId);
        }
    }

    public void hidePriceSecondary() {
        if (priceSecondary != null) {
            priceSecondary.setVisibility(GONE);
        }
    }

    public void setPriceSecondaryTextFontSize(int size) {
        if (priceSecondary != null) {
            priceSecondary.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Sets the text that shows below and right of the price.
     * Slightly smaller in size and gray in colour.
     */
    public void setPriceTertiaryText(String value) {
        // Unlike the secondary setters this has no null check, so the layout must contain
        // price_tertiary_text.
        priceTertiary.setVisibility(VISIBLE);
        priceTertiary.setText(value);
    }

    /**
     * Null or empty existing text counts as "", so existing "A" plus "B" gives "AB". The line is
     * made visible even if it was hidden.
     */
    public void appendPriceSecondaryText(String value) {
        if (priceSecondary != null) {
            priceSecondary.setVisibility(VISIBLE);
            CharSequence text = priceSecondary.getText();
            String newValue = !TextUtils.isEmpty(text) ? text.toString() : "";
            priceSecondary.setText(newValue.concat(value));
        }
    }

    public void hidePriceTertiary() {
        priceTertiary.setVisibility(GONE);
    }

    public void setPriceTertiaryTextFontSize(int size) {
        priceTertiary.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Called after a price drop has been bound to the view.
     */
    public void onBindComplete() {

    }

    /**
     * Called from the constructor; overriding it swaps the whole inflated layout, which must use
     * the same view ids.
     */
    protected int getLayoutResource() {
        return R.layout.ad_price_view;
    }
}
