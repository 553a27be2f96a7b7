package com.ebay.app.userAccount.register.events;

/**
 * Posted when a registration request has been answered, whatever the answer.
 */
public class RegistrationFinishedEvent {
}
