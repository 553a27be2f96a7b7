package com.ebay.app.common.utils;

import com.ebay.app.common.config.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the market shows them.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The day of date in the market's date format. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(AppConfig.instanceOf().getDateFormat(), Locale.getDefault()).format(date);
    }

    /**
     * A date and time from the API (ISO form) in the market's date-time format; the text as given
     * when it is not such a date.
     */
    public static String formatDateString(String isoDateTime) {
        if (isoDateTime == null || isoDateTime.isEmpty()) {
            return isoDateTime;
        }
        try {
            Date date = new SimpleDateFormat(AppConfig.instanceOf().getIsoDateTimeFormat(), Locale.US).parse(isoDateTime);
            return new SimpleDateFormat(AppConfig.instanceOf().getDateTimeFormat(), Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return isoDateTime;
        }
    }
}
