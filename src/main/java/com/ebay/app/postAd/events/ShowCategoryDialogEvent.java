package com.ebay.app.postAd.events;

/**
 * Asks the post form to open the category dialog.
 */
public class ShowCategoryDialogEvent {
}
