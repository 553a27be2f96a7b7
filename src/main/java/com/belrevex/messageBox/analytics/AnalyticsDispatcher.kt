/*
 * Wraps two replaceable callbacks as an AnalyticsReceiver; until they are replaced, each callback
 * only logs a debug line under the MessageBox tag that names the conversation identifier.
 */
package com.belrevex.messageBox.analytics

import android.util.Log
import com.belrevex.messageBox.models.Conversation2

class AnalyticsDispatcher {
  var eventCallback: (String, String, Conversation2) -> Unit = { action, label, conversation ->
    Log.d(
        "MessageBox", "Analytic Event {action: $action, label: $label for conversation: ${conversation.identifier}} " +
          "was not received. Supply an AnalyticsReceiver to receive this event."
    )
  }
    /**
     * The private setter means only this class can assign a new callback.
     */
    private set

  var screenCallback: (String, Conversation2) -> Unit = { screenName, conversation ->
    Log.d(
        "MessageBox", "Analytic Screen View {screenName: $screenName for conversation: ${conversation.identifier}} " +
      "was not received. Supply an AnalyticsReceiver to receive this screen view."
    )
  }
    private set

  fun asReceiver(): AnalyticsReceiver {
    return object : AnalyticsReceiver {
      override fun onEvent(action: String, label: String, conversation: Conversation2) {
        // Reads the property on every call, so the receiver forwards to the current callback
        // rather than the one set when asReceiver ran.
        return eventCallback(action, label, conversation)
      }

      override fun onScreenView(screenName: String, conversation: Conversation2) {
        return screenCallback(screenName, conversation)
      }
    }
  }
}
