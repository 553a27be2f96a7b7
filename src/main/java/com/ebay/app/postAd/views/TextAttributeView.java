/*
 * Shows a free-text attribute of a post-ad form as a titled EditText backed by a
 * TextAttributePresenter. bindData fills the title, hint and tag from the attribute and picks an
 * input type from the attribute's data type. The presenter then sets the required state, current
 * text and info button before a key listener and a text watcher are attached. On each edit the
 * watcher writes the text into the AttributeData, toggles the title, recolours hint and title,
 * saves the draft and posts an AttributesChangedEvent. The presenter calls back through contract
 * methods such as setText, showHint and setHintColor.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.postAd.activities.PostAdBaseActivity;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.TextWatcherAdapter;
import com.ebay.app.postAd.events.AttributesChangedEvent;
import com.ebay.app.postAd.views.attribute.TextAttributePresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * View that represents the view for attribute that requires the
 * data to be entered as text
 */
public class TextAttributeView extends BaseAttributeView<TextAttributePresenter> implements AttributeContracts.TextAttributeContract {

    protected EditText editText;
    protected TextView titleView;
    protected ImageView infoButton;

    public TextAttributeView(Context context, int position, AttributeData attributeData,
                             List<AttributeData> attributeList, boolean required, boolean editList, int mode) {
        super(context, position, attributeData, attributeList, required, editList, mode);

    }

    @Override
    protected TextAttributePresenter getPresenterInstance() {
        return new TextAttributePresenter(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.postad_text_attribute_item;
    }

    @Override
    protected void initViews() {
        editText = (EditText) findViewById(R.id.attribute_text);
        titleView = (TextView) findViewById(R.id.attribute_title);
        infoButton = (ImageView) findViewById(R.id.info_button);
    }

    @Override
    public void setHintColor(int hintColor) {
        // The argument is a color resource id, resolved here and applied to the title, the
        // selection highlight and the edit text's hint.
        int color = getResources().getColor(hintColor);
        titleView.setTextColor(color);
        editText.setHighlightColor(color);
        editText.setHintTextColor(color);
    }

    @Override
    public void showHint(String hint) {
        // The title stays hidden while the text is empty, where the edit text's own hint already
        // shows displayValue; typing "abc", for example, makes the title visible above the field.
        titleView.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
    }

    @Override
    public void setInfoButtonVisibility(boolean visible) {
        infoButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setInfoButtonClickListener(OnClickListener listener) {
        infoButton.setOnClickListener(listener);
    }

    @Override
    public void setText(String text) {
        editText.setText(text);
    }

    @Override
    protected void bindData() {
        editText.setHint(displayValue);
        titleView.setText(displayValue);
        // The attribute is stored as the tag, so code holding only the EditText can tell which
        // attribute it edits.
        editText.setTag(attributeData);

        applyInputType();

        getPresenter().updateRequiredHint(attributeData, required, requiredText);
        getPresenter().updateText(attributeData, editable, optionalText);
        getPresenter().setInfoButton(getContext(), attributeData.getName());

        editText.setOnKeyListener(keyListener);
        // The watcher is added after the presenter has set the initial text, so that text is not
        // handled as a user edit.
        editText.addTextChangedListener(new AttributeTextWatcher(this, required, attributeData));
    }

    /**
     * Apply inputType depending on the attribute type
     */
    private void applyInputType() {
        // Types other than those listed keep the layout's input type; STRING capitalises words,
        // the integer types allow digits only and FLOAT also allows a decimal point.
        switch (attributeData.getType()) {
            case STRING:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case LONG:
            case SHORT:
            case INTEGER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case FLOAT:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    @Override
    public void setRequiredAttributes(boolean needToRefresh) {
        // Only a context implementing SectionContract is notified; needToRefresh chooses a full
        // refresh over a plain change notice.
        if (context != null && context instanceof AttributeContracts.SectionContract) {
            if (needToRefresh) {
                ((AttributeContracts.SectionContract) context).refresh();
            } else {
                ((AttributeContracts.SectionContract) context).onChanged();
            }
        }
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * TextWatcher that stores the entered text in the attribute and updates the hint
     */
    /**
     * Saves the draft through the posting screen, so a typed value survives leaving it.
     */
    private void saveDraft() {
        PostAdBaseActivity activity = getActivity();
        if (activity != null) {
            activity.saveDraft();
        }
    }

    /**
     * The required flag is passed in as hasAttributes, so emptying a required field turns the
     * title and hint red.
     */
    private class AttributeTextWatcher extends TextWatcherAdapter {

        private TextAttributeView textAttributeView;
        private boolean hasAttributes;
        private AttributeData attributeData;

        AttributeTextWatcher(TextAttributeView textView, boolean hasAttributes, AttributeData attributeData) {
            this.textAttributeView = textView;
            this.hasAttributes = hasAttributes;
            this.attributeData = attributeData;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // On every edit the text is stored in the attribute before saveDraft(). The
            // draft saved there then includes the new value.
            attributeData.setSelectedOption(text);
            textAttributeView.showHint(text);
            // Example: clearing a required field gives errorRed; clearing an optional field, or
            // typing into either, gives the secondary text color.
            textAttributeView.setHintColor(TextUtils.isEmpty(editable) && hasAttributes ? R.color.errorRed : R.color.textSecondaryLightBackground);
            saveDraft();
            EventBus.getDefault().post(new AttributesChangedEvent());
        }
    }

    //Forwards key events to the presenter
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Whether the key event is consumed depends on the presenter's return value.
            return getPresenter().onKeyInput(view, keyEvent);
        }
    };
}
