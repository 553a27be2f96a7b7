package com.ebay.app.messageBox.models;

/**
 * A tappable part of a chat message: where it starts and ends in the text, and where it leads
 * (an "EXTERNAL" address or a "SEARCH" with its parameters).
 */
public class MBMessageNavigationLink {

    private final int clickableSpanStart;
    private final int clickableSpanEnd;
    private final String clickableDestinationType;
    private final String clickableParameters;

    public MBMessageNavigationLink(int clickableSpanStart, int clickableSpanEnd,
                                   String clickableDestinationType, String clickableParameters) {
        this.clickableSpanStart = clickableSpanStart;
        this.clickableSpanEnd = clickableSpanEnd;
        this.clickableDestinationType = clickableDestinationType;
        this.clickableParameters = clickableParameters;
    }

    public int getClickableSpanStart() {
        return clickableSpanStart;
    }

    public int getClickableSpanEnd() {
        return clickableSpanEnd;
    }

    public String getClickableDestinationType() {
        return clickableDestinationType;
    }

    public String getClickableParameters() {
        return clickableParameters;
    }
}
