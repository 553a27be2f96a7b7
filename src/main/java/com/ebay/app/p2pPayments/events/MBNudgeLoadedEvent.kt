/*
 * Event wrapping a single loaded nudge message.
 */
package com.ebay.app.p2pPayments.events

import com.ebay.app.messageBox.models.MBNudgeMessage

data class MBNudgeLoadedEvent(val nudgeMessage: MBNudgeMessage) {

}
