package com.ebay.app.common.push.events;

/**
 * Event posted whenever the stored FCM registration ID is saved or cleared.
 */
public class RegistrationChangedEvent {

}
