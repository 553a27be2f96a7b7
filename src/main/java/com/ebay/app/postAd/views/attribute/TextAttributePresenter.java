/*
 * Presenter for free-text attributes. It copies typed text into the AttributeData tagged on the
 * EditText, fills the field from a stored value and colours the hint of required fields. It also
 * shows an info button when the config holds a dialog for the attribute's tag. The config comes
 * from its singleton unless passed to the package-private constructor.
 */
package com.ebay.app.postAd.views.attribute;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.views.AttributeContracts;
import com.ebay.app.xpromo.dialogs.PostAttributeExplanationDialog;
import com.ebay.app.xpromo.layout.XPromoDialogView;

public class TextAttributePresenter extends BaseAttributePresenter<AttributeContracts.TextAttributeContract> {

    PostAdConfig2 config;

    public TextAttributePresenter(AttributeContracts.TextAttributeContract view) {
        this(view, AttributeFilter.getInstance(), PostAdConfig2.getInstance());
    }

    TextAttributePresenter(AttributeContracts.TextAttributeContract view, AttributeFilter attributeHelper, PostAdConfig2 config) {
        super(view, attributeHelper);
        this.config = config;
    }

    public void updateRequiredHint(AttributeData attribute, boolean showTitleAndData, String defaultHint) {
        // Only required attributes change hint colour: red when shown with an empty selection, the
        // normal colour otherwise.
        if(attribute.isRequiredToPost()) {
            boolean shouldDisplayError = showTitleAndData && TextUtils.isEmpty(attribute.getSelectedOption());
            setHintError(shouldDisplayError);
        }
    }

    private void setHintError(boolean isError) {
        // Passes the colour resource id to setHintColor rather than a resolved colour value.
        final int color = isError ? R.color.errorRed : R.color.textSecondaryLightBackground;

        getView().setHintColor(color);
    }

    public void updateText(AttributeData attribute, boolean showTitleAndData, String defaultRequired) {
        if(showTitleAndData) {
            String value = attribute.getSelectedOption();

            // The field text is set only for a real value. showHint still receives the raw value,
            // even when it is blank or the placeholder.
            if(!isBlankValue(value) && !value.equals(defaultRequired)) {
                getView().setText(value);
            }
            getView().showHint(value);
        }
    }

    /**
     * Runs on key up, after the EditText has handled the key down, so the stored text includes the
     * key just pressed. Returning false lets the EditText still process it.
     */
    public boolean onKeyInput(View view, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {

            EditText input = (EditText) view;
            AttributeData attrib = (AttributeData)input.getTag();
            boolean isRequired = attrib.isRequiredToPost();
            // Stores the whole current text rather than the key alone, so after each key release
            // the model matches the field. Then it tells the view whether the attribute is
            // required.
            attrib.setSelectedOption(input.getEditableText().toString());
            getView().setRequiredAttributes(isRequired);
        }

        return false;
    }

    public void setInfoButton(Context context, String tag) {
        // The tag keys the config's map of info dialogs; with no entry, the button is hidden.
        XPromoDialogView dialogView = config.getInfoDialogViews().get(tag);

        if (dialogView != null) {
            getView().setInfoButtonVisibility(true);
            getView().setInfoButtonClickListener(view -> TextAttributePresenter.openInfoDialog(context, dialogView, view));
        } else {
            getView().setInfoButtonVisibility(false);
        }
    }

    private static void openInfoDialog(Context context, XPromoDialogView dialogView, View infoButton) {
        PostAttributeExplanationDialog.show(context, dialogView);
    }
}
