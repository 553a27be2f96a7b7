/*
 * An empty marker type: posting an instance is the timeout signal by itself.
 */
package com.ebay.app.common.apptentive;

public class SessionTimeoutEvent {
}
