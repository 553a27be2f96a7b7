package com.ebay.app.common.tutorial;

/**
 * One tutorial page: its image and its two lines of text. Like TutorialContent, it has no
 * setters and package-private getters.
 */
public class TutorialItem {
    private int imageResource;
    private String primaryText;
    private String secondaryText;

    int getImageResource() {
        return imageResource;
    }

    String getPrimaryText() {
        return primaryText;
    }

    String getSecondaryText() {
        return secondaryText;
    }
}
