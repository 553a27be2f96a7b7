package com.ebay.app.userAccount.register.events;

/**
 * Asks the registration screens to hide their progress indicator.
 */
public class HideProgressEvent {
}
