/*
 * Holds what TutorialView reads: the action button label, optional HTML sub text, the page items,
 * and whether next and previous buttons are shown.
 */
package com.ebay.app.common.tutorial;

import java.util.List;

public class TutorialContent {
    private String buttonText;
    private String subText;
    private List<TutorialItem> items;
    private boolean navigationEnabled;

    public String getButtonText() {
        return buttonText;
    }

    String getSubText() {
        return subText;
    }

    List<TutorialItem> getItems() {
        return items;
    }

    boolean isNavigationEnabled() {
        return navigationEnabled;
    }
}
