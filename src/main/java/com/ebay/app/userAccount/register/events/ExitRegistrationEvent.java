/*
 * Has no members; its type alone is what an instance conveys.
 */
package com.ebay.app.userAccount.register.events;

public class ExitRegistrationEvent {
}
