package com.ebay.app.postAd.views;

import android.view.View;
import android.widget.TextView;

import com.ebay.app.common.models.AttributeData;

/**
 * Handles callbacks for attribute views
 */

public class AttributeContracts {

    /**
     * Implemented by enum attribute views. attrIndex in setItemTag is used as a View tag key in
     * EnumAttributeView, so it must be a resource id.
     */
    public interface EnumAttributeContract extends AttributeContract {
        void setItemTag(int attrIndex, Object attr);

        void linkParentValue(AttributeData attrData, AttributeData parentData);

        void selectChoice(int pos);

        void setChoiceVisible(int pos);
        TextView getChoiceText();
        void setTitleColor(int color);
    }

    public interface BooleanAttributeContract extends AttributeContract {
        void bindCheckBox();
    }

    public interface DateRangeContract extends AttributeContract {

        /**
         * Turns a color resource id into a color value that setTitleColor can take.
         */
        int resolveColor(int colorId);

        void showDatePicker(int attrIndex, int minYear, int maxYear, int minMonth, int maxMonth);

        /**
         * The range variant of the date picker. DateAttributeView shifts minMonth and maxDay by
         * one before building the dialog.
         */
        void showNumberPicker(int attrIndex, String attrdata, int minYear, int maxYear, int minMonth, int maxMonth, int minDay, int maxDay, int rangeMonth);

        void setTitleColor(int color);
        TextView getChoiceText();
    }

    public interface TextAttributeContract extends AttributeContract {
        void setText(String display_value);
        void setRequiredAttributes(boolean editable);

        void setInfoButtonVisibility(boolean visibility);

        void setInfoButtonClickListener(View.OnClickListener listener);

        void setHintColor(int color);

        /**
         * Show text attribute hint
         * @param hint -string, value of the hint
         */
        void showHint(String hint);
    }

    /**
     * In AttributeSectionView, refresh validates with errors shown and then calls onChanged, which
     * refreshes the activity.
     */
    public interface SectionContract {
        /**
         * Refresh activity and validate
         */
        void refresh();

        void onChanged();
    }

    /**
     * The base contract every attribute view implements, through BaseAttributeView.
     */
    public interface AttributeContract {
        void showErrorMessage(int messageid);
        void hide();
    }
}
