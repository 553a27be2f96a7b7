/*
 * Turns the time since a date into a localized relative label, choosing the largest unit up to
 * weeks. formatShort and formatAgo both go through formatWith, which picks the unit and count;
 * they differ only in which plural resources their UnitFormatter reads. The current time comes
 * from the injected Clock.
 */
package com.ebay.app.messageBox;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.Clock;

import java.util.Date;

public class TimeFormatter {


    private interface UnitFormatter {
        String format(DateType dateType, int value);
    }

    private enum DateType {
        Minute,
        Hour,
        Day,
        Week
    }

    /**
     * Each unit's count reads clock.now() again, so a test clock gives fixed, repeatable results.
     */
    Clock clock;

    public TimeFormatter() {
        this(Clock.SystemClock.getInstance());
    }

    public TimeFormatter(Clock clock) {
        this.clock = clock;
    }

    public String formatShort(Date mostRecentDate) {
        return formatWith(mostRecentDate, new ShortFormatter());
    }

    public String formatAgo(Date mostRecentDate) {
        return formatWith(mostRecentDate, new AgoFormatter());
    }

    private String formatWith(Date mostRecentDate, UnitFormatter formatter) {
        // A null date, a non-positive timestamp, or a date after now all give an empty string.
        if (mostRecentDate == null) return "";

        long timeStamp = mostRecentDate.getTime();
        if (timeStamp <= 0) return "";

        int minutes = minutesSince(timeStamp);

        if (minutes < 0)
            return "";
        else if (minutes < 60)
            return formatter.format(DateType.Minute, minutes);

        // Each count is found by long division, which truncates before Math.round sees it; 90
        // minutes fails the minute check and gives hours = 1, shown as one hour.
        int hours = hoursSince(timeStamp);

        if (hours < 24)
            return formatter.format(DateType.Hour, hours);

        int days = daysSince(timeStamp);

        // Below seven days the count is in days, so 6 days 23 hours shows as 6 days and 10 days
        // falls through to 1 week.
        if (days < 7)
            return formatter.format(DateType.Day, days);

        int weeks = weeksSince(timeStamp);

        // Weeks is the last unit, so the count is not capped; 70 days shows as 10 weeks.
        return formatter.format(DateType.Week, weeks);
    }

    private int minutesSince(long timeStamp) {
        return Math.round((clock.now().getTime() - timeStamp) / 1000 / 60);
    }

    private int hoursSince(long timeStamp) {
        return Math.round((clock.now().getTime() - timeStamp) / 1000 / 60 / 60);
    }

    private int daysSince(long timeStamp) {
        return Math.round((clock.now().getTime() - timeStamp) / 1000 / 60 / 60 / 24);
    }

    private int weeksSince(long timeStamp) {
        return Math.round((clock.now().getTime() - timeStamp) / 1000 / 60 / 60 / 24 / 7);
    }

    private class ShortFormatter implements UnitFormatter {
        @Override
        public String format(DateType dateType, int value) {
            Context context = AppInstance.getInstance();
            // A count of 0, such as a date 30 seconds ago, is shown as 1.
            int tempValue = value > 0 ? value : 1;
            switch (dateType) {
                case Minute:
                    // The same count picks the plural form and fills the string's format argument.
                    return context.getResources().getQuantityString(R.plurals.short_date_format_mins, tempValue, tempValue);
                case Hour:
                    return context.getResources().getQuantityString(R.plurals.short_date_format_hours, tempValue, tempValue);
                case Day:
                    return context.getResources().getQuantityString(R.plurals.short_date_format_days, tempValue, tempValue);
                // Only Week reaches default, since formatWith passes no other unit here.
                default:
                    return context.getResources().getQuantityString(R.plurals.short_date_format_weeks, tempValue, tempValue);
            }
        }
    }

    private class AgoFormatter implements UnitFormatter {
        @Override
        public String format(DateType dateType, int value) {
            Context context = AppInstance.getInstance();
            int tempValue = value > 0 ? value : 1;
            switch (dateType) {
                case Minute:
                    return context.getResources().getQuantityString(R.plurals.minutesAgo, tempValue, tempValue);
                case Hour:
                    return context.getResources().getQuantityString(R.plurals.hoursAgo, tempValue, tempValue);
                case Day:
                    return context.getResources().getQuantityString(R.plurals.daysAgo, tempValue, tempValue);
                // Reached only for Week, giving the weeks-ago plural.
                default:
                    return context.getResources().getQuantityString(R.plurals.weeksAgo, tempValue, tempValue);
            }
        }

    }
}
