/*
 * Carries a date range picked for one attribute of a view, as separate year, month and day values
 * for its start and end, plus a flag marking the range invalid. It performs no checks of its own.
 */
package com.ebay.app.postAd.events;

/**
 * A date range chosen for the attribute at attributePos of a view; months are one-based.
 */
public class DateRangeSelectedEvent extends ViewEvent {
    private final int attributePos;
    private final int startYear;
    private final int startMonth;
    private final int startDay;
    private final int endYear;
    private final int endMonth;
    private final int endDay;
    /**
     * Set by whoever builds the event; the start and end fields are stored as given, whatever its
     * value.
     */
    private final boolean invalidRange;

    public DateRangeSelectedEvent(int viewId, int attributePos, int startYear, int startMonth, int startDay,
                                  int endYear, int endMonth, int endDay, boolean invalidRange) {
        // viewId is kept by ViewEvent; only the attribute position and the dates are held here.
        super(viewId);
        this.attributePos = attributePos;
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.invalidRange = invalidRange;
    }

    public int getAttributePos() {
        return attributePos;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getEndYear() {
        return endYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public int getEndDay() {
        return endDay;
    }

    public boolean isInvalidRange() {
        return invalidRange;
    }
}
