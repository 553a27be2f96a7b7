/*
 * Presenter for date and date-range attributes. Clicks read the AttributeData at the position
 * stored in the view's tag, parse its API date strings into Calendar fields and ask the view to
 * open a single-date or range picker. updateState is the entry point for refreshing the display.
 * It colours the title depending on whether the attribute is required and in error, and sets the
 * choice text only for a real selected value.
 */
package com.ebay.app.postAd.views.attribute;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.postAd.views.AttributeContracts;

import java.util.Calendar;
import java.util.List;

public class DateAttributePresenter extends BaseAttributePresenter<AttributeContracts.DateRangeContract> {

    public DateAttributePresenter(AttributeContracts.DateRangeContract view) {
        super(view);
    }

    /**
     * The clicked view's tag must hold the list position as an Integer. The picker gets year,
     * zero-based Calendar month and day for both range bounds.
     */
    public void onDateRangeSelected(View view, List<AttributeData> attributes, int pickerId) {
        int position = (Integer) view.getTag();

        // A null list or a null entry at that position opens no picker.
        if(attributes != null && attributes.get(position) != null) {
            AttributeData attributeData = attributes.get(position);
            String xmlName = attributeData.getDisplayString();
            String rangeStart = attributeData.getRangeStart();
            String rangeEnd = attributeData.getRangeEnd();

            Calendar calendarStart = MiscUtils.parseApiDateToCalendar(rangeStart);
            int startYear = calendarStart.get(Calendar.YEAR);
            int startMonth = calendarStart.get(Calendar.MONTH);
            int startDayOfMonth = calendarStart.get(Calendar.DAY_OF_MONTH);

            Calendar calendarEnd = MiscUtils.parseApiDateToCalendar(rangeEnd);
            int endYear = calendarEnd.get(Calendar.YEAR);
            int endMonth = calendarEnd.get(Calendar.MONTH);
            int endDayOfMonth = calendarEnd.get(Calendar.DAY_OF_MONTH);

            getView().showNumberPicker(pickerId, xmlName, position, startYear, startMonth, startDayOfMonth, endYear, endMonth, endDayOfMonth);
        }
    }

    /**
     * Uses the same position lookup as onDateRangeSelected, but parses the single selected option
     * to prefill one date picker.
     */
    public void onDateSelected(View view, List<AttributeData> attributes, int pickerId) {
        int position = (Integer) view.getTag();

        if(attributes != null && attributes.get(position) != null) {
            AttributeData attributeData = attributes.get(position);
            String value = attributeData.getSelectedOption();

            Calendar c = MiscUtils.parseApiDateToCalendar(value);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            getView().showDatePicker(pickerId, position, year, month, day);
        }
    }

    private void setErrorTitle() {
        // resolveColor turns the colour resource into a colour value before the title is
        // recoloured.
        int errorColor = getView().resolveColor(R.color.errorRed);

        getView().setTitleColor(errorColor);
    }

    private void setNormalTitle() {
        int normalColor = getView().resolveColor(R.color.textSecondaryLightBackground);
        getView().setTitleColor(normalColor);
    }

    /**
     * A value counts as chosen only when it is not blank and differs from both placeholder
     * strings. Otherwise only the title colour changes and the choice text is left as it was.
     */
    private void updateDisplay(AttributeData currentAttributeData, String type, String defaultRequired, String defaultOptional, boolean isError) {
        String value = currentAttributeData.getSelectedOption();

        if(!isBlankValue(value) && !value.equals(defaultRequired) && !value.equals(defaultOptional)) {
            setNormalTitle();
            if("RANGE".equals(type)) {
                // A range is stored as "from,to". For example, "a,b" shows as reformatDate(a) + "
                // - " + reformatDate(b). Parts past the second are ignored, and fewer than two
                // parts leave the text unchanged.
                final String[] split = value.split(",");
                if(split.length >= 2) {
                    String from = split[0];
                    String to = split[1];

                    String fromReformatDate = MiscUtils.reformatDate(from);
                    String toReformatDate = MiscUtils.reformatDate(to);

                    getView().getChoiceText().setText(fromReformatDate + " - " + toReformatDate);
                }
            } else {
                getView().getChoiceText().setText(MiscUtils.reformatDate(value));
            }
        } else {
            // requiredAttr is true when the required placeholder was picked. Among unchosen
            // values, only a required attribute in error gets the red title.
            String defaultValue = currentAttributeData.isRequiredToPost() ? defaultRequired : defaultOptional;
            boolean requiredAttr = defaultValue.equals(defaultRequired);

            if(requiredAttr) {
                if(isError) {
                    setErrorTitle();
                } else {
                    setNormalTitle();
                }
            } else {
                setNormalTitle();
            }
        }
    }

    /**
     * With title and data hidden, only the title colour is set: red when the attribute is required
     * and in error, the normal colour in every other case.
     */
    public void updateState(AttributeData currentAttributeData, String type, boolean showTitleAndData, String defaultRequired, String defaultOptional, boolean isError){
        if(showTitleAndData) {
            updateDisplay(currentAttributeData, type, defaultRequired, defaultOptional, isError);
        } else if(currentAttributeData.isRequiredToPost()){
            if(isError) {
                setErrorTitle();
            } else {
                setNormalTitle();
            }
        } else {
            setNormalTitle();
        }
    }
}
