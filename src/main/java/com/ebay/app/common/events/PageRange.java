package com.ebay.app.common.events;

/**
 * Message type to define a range with a start, an end and an inclusive flag.
 */
public class PageRange {
    public final int start;
    public final int end;
    public final boolean inclusive;

    /**
     * The two-argument form is inclusive, so PageRange(1, 5) matches PageRange(1, 5, true) but not
     * PageRange(1, 5, false).
     */
    public PageRange(int start, int end) {
        this(start, end, true);
    }

    public PageRange(int start, int end, boolean inclusive) {
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }

    /**
     * This is a value comparison on all three fields, since equals is not overridden. A null
     * argument is false.
     */
    public boolean matches(PageRange other) {
        return (other != null && other.start == this.start && other.end == this.end && other.inclusive == this.inclusive);
    }
}
