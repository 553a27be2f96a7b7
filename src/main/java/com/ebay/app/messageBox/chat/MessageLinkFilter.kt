package com.ebay.app.messageBox.chat

import android.text.TextUtils
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.messageBox.models.MBChatMessage

/**
 * Detects chat messages that carry links to the app's own site.
 */
internal object MessageLinkFilter {
    /**
     * Simplistic pattern for URLs of interest.
     */
    private val baseUrlPattern: String
    private val senderLinkPattern: String
    private val buyerLinkPattern: String
    private val ellipsisPattern: String
    private val linkFilterEnabled: Boolean

    /**
     * Patterns are built once, on first access to this object. Later changes to the endpoint host
     * or message box config are not picked up.
     */
    init {
        baseUrlPattern = "http[s]?://" + AppSettingsManager.getInstance().endpoint.deepLinkURL

        val config = AppConfig.instanceOf()
        val messageBoxConfig = config.messageBoxConfig
        val senderName = messageBoxConfig.pictureMessageText
        val buyerName = messageBoxConfig.anonymousName
        linkFilterEnabled = messageBoxConfig.isEmailPreferred

        // Names are concatenated raw into the regex. Example: name "Foo" gives
        // "Foo[\s]*:[\s]*http[s]?://host.*[\n]*.*", allowing one run of line breaks.
        senderLinkPattern = senderName + "[\\s]*:[\\s]*" + baseUrlPattern + ".*[\\n]*.*"
        buyerLinkPattern = buyerName + "[\\s]*:[\\s]*" + baseUrlPattern + ".*[\\n]*.*"
        ellipsisPattern = senderName + ".*[\\.\\.\\.]{1}.*"
    }

    fun isLinkMessage(chatMessage: MBChatMessage): Boolean {
        return matchesLinkPattern(chatMessage.message)
    }

    /**
     * Null or empty bodies never match. matches needs the whole body to fit a pattern. The buyer
     * pattern counts only when isEmailPreferred is set.
     */
    fun matchesLinkPattern(messageBody: String?): Boolean {
        if (messageBody == null || TextUtils.isEmpty(messageBody))
            return false
        else if (messageBody matches senderLinkPattern.toRegex() || linkFilterEnabled && messageBody matches buyerLinkPattern.toRegex() || messageBody matches ellipsisPattern.toRegex()) {
            // Remove any line-breaks from the URL
            messageBody.replace("\n", "")
            return true
        } else {
            return false
        }
    }

    /**
     * For re-writing the URL in a more friendly format.
     *
     * @param chatMessage containing a URL
     */
    fun extractLink(chatMessage: MBChatMessage): String {
        var messageBody = chatMessage.message

        if (TextUtils.isEmpty(messageBody)) {
            return ""
        }

        // Start at the first instance of "http"
        val startIdx = messageBody.indexOf("http", 0, false)

        if (startIdx >= 0) {
            messageBody = messageBody.substring(startIdx).replace("\n", "")

            // Returns the text from the first "http" onward, line breaks removed, only when it
            // starts with the base URL. Otherwise it returns an empty string.
            if (messageBody matches (baseUrlPattern + ".*").toRegex()) {
                return messageBody
            }
        }
        return ""
    }
}
