package com.ebay.app.userAccount.register.events;

/**
 * Posted when the account is registered and waits for activation from the e-mail sent to the user.
 */
public class RegistrationActivationRequiredEvent {
}
