package com.belrevex.messageBox.analytics

import com.belrevex.messageBox.models.Conversation2

/**
 * Sink for host analytics; through AnalyticsHelper, both calls get Conversation2.EMPTY when no
 * conversation content is current.
 */
interface AnalyticsReceiver {
  /**
   * Called when a screen is viewed.
   * @param screenName The name of the screen that was opened.
   * @param conversation the current conversation information.
   */
  fun onScreenView(screenName: String, conversation: Conversation2)

  /**
   * Called for an analytics event.
   * @param action The name of the event.
   * @param label Additional details describing the event.
   * @param conversation the current conversation information.
   */
  fun onEvent(action: String, label: String, conversation: Conversation2)
}
