/*
 * Wraps the add-credit-card form in one FrameLayout: the constructor inflates the layout and binds
 * the name, number, expiry and security code fields, the save-card checkbox with its title and
 * container, the card preview and the lock icon. The view keeps only these view references; owners
 * attach focus listeners and one shared text watcher, push errors, hints, filters and preview
 * images in, and read the entered strings back through the getters.
 */
package com.ebay.app.featurePurchase.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.ebay.app.R;
import com.ebay.app.common.widgets.MaterialEditText;

public class AddCreditCardView extends FrameLayout {

    private MaterialEditText cardHoldersNameField;
    private MaterialEditText cardNumberField;
    private MaterialEditText expirationDateField;
    private MaterialEditText securityCodeField;
    private CheckBox saveCardCheckBox;
    private ImageView cardPreview;
    private ImageView securityLockIcon;
    private View saveCardContainer;
    private View saveCardTitle;

    public AddCreditCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddCreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates straight into this view (attachToRoot true), so bindViews can find every child
        // with findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.add_credit_card_layout, this, true);
        bindViews();
    }

    private void bindViews() {
        cardHoldersNameField = findViewById(R.id.card_holders_name);
        saveCardContainer = findViewById(R.id.save_card_layout);
        saveCardTitle = findViewById(R.id.save_card_title);
        securityLockIcon = findViewById(R.id.security_message_lock);
        cardPreview = findViewById(R.id.card_preview);
        cardNumberField = findViewById(R.id.card_number);
        securityCodeField = findViewById(R.id.security_code);
        expirationDateField = findViewById(R.id.expiration_date);
        saveCardCheckBox = findViewById(R.id.save_card_checkbox);

        // The checkbox drawable is mutated, or loaded from ic_check_box_24dp when the checkbox has
        // none, before tinting, so the tint list changes only this checkbox's copy and not other
        // views sharing the same drawable state.
        Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(saveCardCheckBox);

        if (buttonDrawable != null) {
            buttonDrawable.mutate();
        } else {
            buttonDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_check_box_24dp).mutate();
        }
        saveCardCheckBox.setButtonDrawable(buttonDrawable);
        CompoundButtonCompat.setButtonTintList(saveCardCheckBox, ContextCompat.getColorStateList(getContext(), R.color.accent_primary_control_selector));
    }

    public void setCardNumberFocusChangeListener(View.OnFocusChangeListener listener) {
        cardNumberField.setOnFocusChangeListener(listener);
    }

    public void setSecurityCodeFocusChangeListener(View.OnFocusChangeListener listener) {
        securityCodeField.setOnFocusChangeListener(listener);
    }

    public void setExpirationDateFocusChangeListener(View.OnFocusChangeListener listener) {
        expirationDateField.setOnFocusChangeListener(listener);
    }

    /**
     * One watcher is added to all four fields, so it fires for edits in any of them;
     * addTextChangedListener adds rather than replaces, so calling this twice registers the
     * watcher twice on each field.
     */
    public void setInputFieldsTextWatchers(TextWatcher textWatcher) {
        cardHoldersNameField.addTextChangedListener(textWatcher);
        cardNumberField.addTextChangedListener(textWatcher);
        expirationDateField.addTextChangedListener(textWatcher);
        securityCodeField.addTextChangedListener(textWatcher);
    }

    /**
     * Lets a tap on the title toggle the checkbox, since performClick changes the checked state
     * and runs its click listener as a direct tap would.
     */
    public void enableSaveCardTitleClick() {
        saveCardTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCardCheckBox.performClick();
            }
        });
    }

    /**
     * Removes the title's click listener so taps on the title no longer toggle the checkbox.
     */
    public void disableSaveCardTitleClick() {
        saveCardTitle.setOnClickListener(null);
    }

    public void setSaveCardEnabled(boolean enabled) {
        saveCardCheckBox.setEnabled(enabled);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setSaveCardContainerVisibility(int visibility) {
        saveCardContainer.setVisibility(visibility);
    }

    public void setSaveCardChecked(boolean checked) {
        saveCardCheckBox.setChecked(checked);
    }

    public void setLockIconColorFilter(int color) {
        securityLockIcon.setColorFilter(color);
    }

    /**
     * Each text getter returns null when the field was not found in the layout or has no text,
     * otherwise its current text, which is an empty string for an empty field.
     */
    public String getCardHoldersName() {
        return (cardHoldersNameField != null && cardHoldersNameField.getText() != null) ? cardHoldersNameField.getText().toString() : null;
    }

    public String getCardNumber() {
        return (cardNumberField != null && cardNumberField.getText() != null) ? cardNumberField.getText().toString() : null;
    }

    public String getExpirationDate() {
        return (expirationDateField != null && expirationDateField.getText() != null) ? expirationDateField.getText().toString() : null;
    }

    public String getSecurityCode() {
        return (securityCodeField != null && securityCodeField.getText() != null) ? securityCodeField.getText().toString() : null;
    }

    /**
     * Unlike the text getters, this and the setters assume the view was bound and pass straight
     * through to it.
     */
    public boolean isSaveCardChecked() {
        return saveCardCheckBox.isChecked();
    }

    public void setCardNumberText(String text) {
        cardNumberField.setText(text);
    }

    public void setErrorOnCardNumber(String error) {
        cardNumberField.setError(error);
    }

    public void setErrorOnSecurityCode(String error) {
        securityCodeField.setError(error);
    }

    public void setFloatingLabelOnSecurityCode(String title) {
        securityCodeField.setFloatingLabelText(title);
    }

    public void setHintOnSecurityCode(String hintText) {
        securityCodeField.setHint(hintText);
    }

    public void setExpirationDate(String date) {
        expirationDateField.setText(date);
    }

    public void setErrorOnExpirationDate(String error) {
        expirationDateField.setError(error);
    }

    public void setCardPreviewVisibility(int visibility) {
        cardPreview.setVisibility(visibility);
    }

    public void setCardPreviewResource(int resource) {
        cardPreview.setImageResource(resource);
    }

    public void setCardPreviewDrawable(Drawable drawable) {
        cardPreview.setImageDrawable(drawable);
    }

    public void setErrorOnCardHoldersName(String error) {
        cardHoldersNameField.setError(error);
    }

    /**
     * The given array replaces any filters already on the field, since setFilters sets the whole
     * set.
     */
    public void setFiltersOnExpirationDate(InputFilter[] filters) {
        expirationDateField.setFilters(filters);
    }

    public void setFiltersOnSecurityCode(InputFilter[] filters) {
        securityCodeField.setFilters(filters);
    }
}
