package com.ebay.app.userAccount.register.events;

/**
 * Posted when a registration request is sent.
 */
public class RegistrationStartedEvent {
}
