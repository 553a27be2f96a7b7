package com.ebay.app.postAd.events;

/**
 * A date picked in a date picker opened for a view; the month is one-based. attributePosition is
 * the attribute the date is for, or, in a date range dialog, 0 for the start and 1 for the end.
 */
public class DatePickedEvent extends ViewEvent {
    private final int attributePosition;
    private final int year;
    private final int month;
    private final int day;

    public DatePickedEvent(int viewId, int attributePosition, int year, int month, int day) {
        super(viewId);
        this.attributePosition = attributePosition;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getAttributePosition() {
        return attributePosition;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
