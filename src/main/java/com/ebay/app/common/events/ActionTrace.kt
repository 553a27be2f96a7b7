/*
 * Wraps a single trace name string as an action-trace type.
 */
package com.ebay.app.common.events

class ActionTrace(val traceName: String)
