/*
 * Declares an empty final class with no fields or methods.
 */
package com.ebay.app.common.push;

public final class NotificationTypeSwitchMaps {

}
