/*
 * Declares an empty class with no members.
 */
package com.ebay.app.userAccount.register.events

class RegistrationEvents
