/*
 * A composite search box that wraps an EditText with a tinted search icon and a clear button,
 * inflated from a layout that subclasses can replace. The field starts non-focusable. A tap makes
 * it focusable, focuses it and toggles the keyboard. Losing focus makes it non-focusable again and
 * posts a FlagState on the default EventBus. All text changes pass through one internal
 * TextWatcher, which toggles the clear button and forwards to added watchers unless
 * setTextWithoutTriggeringChangeListeners has suspended forwarding.
 */
package com.ebay.app.search.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.widgets.event.FlagState;
import com.ebay.vivanuncios.mx.R;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class QuickFilterEditText extends FrameLayout {
    protected EditText editText;
    private ImageView cancelButton;
    private boolean listenersEnabled = true;
    /**
     * As a HashSet, a watcher added twice is notified once, and the notification order is not
     * defined.
     */
    private Set<TextWatcher> textWatchers = new HashSet<TextWatcher>();

    public QuickFilterEditText(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickFilterEditText(Context context, final AttributeSet attrs,
        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from the constructor, so subclass overrides run before the subclass's own field
     * initializers. getViewId and getSearchIconResId are read here.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(getViewId(), this, true);
        editText = (EditText) findViewById(R.id.quick_filter_edit_text);
        // Starting non-focusable means the first tap goes through the click handler, which enables
        // focus.
        editText.setFocusable(false);

        cancelButton = (ImageView) findViewById(R.id.location_search_cancel);

        editText.setHint(getResources().getText(com.ebay.app.R.string.SearchByLocationName));
        editText.setCompoundDrawablesWithIntrinsicBounds(
                ViewUtils.getTintedDrawable(getSearchIconResId(), com.ebay.app.R.color.textHintLightBackground),
                null,
                null,
                null);
        editText.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 5));
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearText();
            }
        });
        // Hidden until afterTextChanged sees some text.
        cancelButton.setVisibility(View.GONE);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Routes focus through the overridable onFocusChanged. setTextFocusChangeListener
                // replaces this listener.
                onFocusChanged(hasFocus);
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Runs only while the field is non-focusable. Taps on an already focusable field
                // are left to the EditText.
                if (!editText.isFocusable()) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start,
                final int count, final int after) {
                if (listenersEnabled) {
                    for (TextWatcher textWatcher : textWatchers) {
                        textWatcher.beforeTextChanged(charSequence, start, count, after);
                    }
                }
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start,
                final int before, final int count) {
                if (listenersEnabled) {
                    for (TextWatcher textWatcher : textWatchers) {
                        textWatcher.onTextChanged(charSequence, start, before, count);
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The clear button follows the text on every change, including changes made while
                // forwarding is off.
                if (editText.getText().length() > 0) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }

                // listenersEnabled gates forwarding in all three callbacks, not the button update.
                if (listenersEnabled) {
                    for (TextWatcher textWatcher : textWatchers) {
                        textWatcher.afterTextChanged(editable);
                    }
                }
            }
        });
    }

    protected void onFocusChanged(boolean isFocused) {
        if (!isFocused) {
            // Returning to non-focusable makes the next tap go through the click handler again.
            editText.setFocusable(false);
        }
        EventBus.getDefault().post(new FlagState(isFocused));
    }

    public void setTextFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Replaces the internal listener, so onFocusChanged is no longer called and no FlagState
        // is posted.
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setTextFocusable(boolean focusible) {
        editText.setFocusable(focusible);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setContentDescriptionForEditText(CharSequence description) {
        editText.setContentDescription(description);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        this.textWatchers.add(textWatcher);
    }

    public String getText() {
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    public void setText(final String text) {
        editText.setText(text);
    }

    public void setTextWithoutTriggeringChangeListeners(final String text) {
        // setText fires the text watchers before returning, so forwarding only needs to be off
        // around that call.
        listenersEnabled = false;
        editText.setText(text);
        listenersEnabled = true;
    }

    public void clearText() {
        // Uses the normal setText, so added watchers are notified of the clear.
        editText.setText("");
    }

    public void hideKeyboard() {
        // The field is made non-focusable as well, so a later tap enables focus and toggles the
        // keyboard again.
        editText.setFocusable(false);
        editText.clearFocus();

        InputMethodManager imm = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public boolean isValidQuery() {
        // Needs at least two characters after trimming. For example, " a " is rejected and "ab" is
        // accepted.
        return (getText().trim().length() >= 2);
    }

    @Override
    public boolean hasFocus() {
        // Reports the inner field's focus, and false before editText is assigned.
        return editText != null && editText.hasFocus();
    }

    protected int getSearchIconResId() {
        return com.ebay.app.R.drawable.ic_edittext_search;
    }

    protected int getViewId() {
        return com.ebay.app.R.layout.quick_filter_edit_text;
    }
}
