package com.ebay.app.userAccount.register.events;

/**
 * Asks the registration screens to show their progress indicator.
 */
public class ShowProgressEvent {
}
