package com.ebay.app.userAccount.register.events;

/**
 * Posted when an account activation request is sent.
 */
public class AccountActivationStartedEvent {
}
