package com.belrevex.messageBox.analytics

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationState
import com.belrevex.messageBox.repositories.CurrentConversationManager

/**
 * This singleton contains methods that provide a shorthand for forwarding analytics provided by
 * [AnalyticsReceiver] and accessible via [Provider.analyticsReceiver] to the host application.
 *
 * It will automatically include the current conversation info to the [AnalyticsReceiver]
 * implementation.
 */
class AnalyticsHelper(
  private val currentConversationSupplier: CurrentConversationManager = CurrentConversationManager.instance,
  private val analyticsReceiver: AnalyticsReceiver = MessageBox.instance.provider.analyticsReceiver
) {

  companion object {
    /**
     * Lazy, so the default helper and its MessageBox provider lookup are created on first access
     * of instance, not at class load.
     */
    private val lazyInstance = lazy { DefaultHolder.get() }

    val instance: AnalyticsHelper get() {
      return lazyInstance.value
    }
  }

  private object DefaultHolder {
    private val helper = AnalyticsHelper()
    fun get(): AnalyticsHelper {
      return helper
    }
  }

  /**
   * Any state other than Content passes Conversation2.EMPTY, so receivers always get a
   * conversation object.
   */
  private fun withCurrentConversation(block: (Conversation2) -> Unit) {
    when (val currentConversation = currentConversationSupplier.getCurrentConversation()) {
      is ConversationState.Content -> block(currentConversation.conversation)
      else -> block(Conversation2.EMPTY)
    }
  }

  fun trackEvent(eventName : String) {
    withCurrentConversation { conversation ->
      sendEvent(eventName, conversation)
    }
  }

  fun trackScreen(screenName : String) {
    withCurrentConversation { conversation ->
      trackScreenView(screenName, conversation)
    }
  }

  private fun sendEvent(eventName: String, conversation: Conversation2) {
    // Events sent through this helper always carry an empty label.
    analyticsReceiver.onEvent(eventName, "", conversation)
  }

  /**
   * Takes the conversation explicitly and never consults the current conversation.
   */
  fun trackScreenView(screenName: String, conversation: Conversation2) {
    analyticsReceiver.onScreenView(screenName, conversation)
  }
}
