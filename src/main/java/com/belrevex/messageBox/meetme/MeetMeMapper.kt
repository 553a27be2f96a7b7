/*
 * Builds and parses meet-me request texts shaped as "<question key> <address> <separator>
 * <formatted time><placeholder>", recognises answer texts, and derives a request's status from its
 * proposal and answers. Everything is driven by `meetMeConfig.localeConfig`: `questions` maps each
 * key prefix to a Locale, `localizedDelimiter` maps that Locale to its separator, and
 * `placeholder` ends every request. `formatRequest` writes a request in the configured locale.
 * `formatMessagePair` reads one back, converting its time into the configured locale when the
 * sender used another. The shared `instance` uses the default config from `MessageBox`.
 */
package com.belrevex.messageBox.meetme

import com.belrevex.messageBox.MeetMeConfig
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.adapters.viewHolders.MeetMeMessageStatus
import com.belrevex.messageBox.meetme.hub.SavedState
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.MeetMeMessage
import com.belrevex.messageBox.models.State
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MeetMeMapper(private val meetMeConfig: MeetMeConfig = MessageBox.instance.provider.config.meetMeConfig) {

    private object InstanceHolder {
        val instance = MeetMeMapper()
    }

    /**
     * Pattern is 12-hour time with an AM/PM marker, full month name, day and year. It is built
     * lazily, so the configured locale is read on first use rather than at construction.
     */
    private val defaultDateFormat by lazy { SimpleDateFormat("hh:mm a, MMMM dd, yyyy", meetMeConfig.localeConfig.locale) }

    fun isMeetMeText(text: String): Boolean = matchLocale(text).first

    // A meet-me text starts with a locale name, contains that locale's separator and ends with the suffix
    private fun matchLocale(text: String): Pair<Boolean, Locale> {
        val localeConfig = meetMeConfig.localeConfig
        // Entries are tried in map order and the first match wins. With no match the result is
        // false with `Locale.ENGLISH`. Every Locale in `questions` needs a `localizedDelimiter`
        // entry, or the `!!` throws.
        return localeConfig.questions.entries.firstOrNull {
            text.startsWith(it.key, ignoreCase = true) &&
                text.contains(localeConfig.localizedDelimiter[it.value]!!) &&
                text.endsWith(localeConfig.placeholder)
        }?.let { return true to it.value } ?: (false to Locale.ENGLISH)
    }

    /**
     * Gives the answer text for the configured locale only, while `isPositiveAnswer` accepts the
     * answer of any locale.
     */
    fun getPositiveAnswer() = meetMeConfig.localeConfig.positiveAnswers.get(meetMeConfig.localeConfig.locale)
        ?: throw Exception("Incorrect meetme configuration within positiveAnswers")

    fun getNegativeAnswer() = meetMeConfig.localeConfig.negativeAnswers.get(meetMeConfig.localeConfig.locale)
        ?: throw Exception("Incorrect meetme configuration within negativeAnswer")

    private fun isMeetMeAnswer(text: String) = isPositiveAnswer(text) || isNegativeAnswer(text)

    private fun isPositiveAnswer(text: String) = meetMeConfig.localeConfig.positiveAnswers.values.any { it.equals(text, true) }

    private fun isNegativeAnswer(text: String) = meetMeConfig.localeConfig.negativeAnswers.values.any { it.equals(text, true) }

    /**
     * Failed answers are ignored, so an answer whose sending failed never changes the status.
     */
    private fun hasDeclinedMessage(meetMeMessage: MeetMeMessage): Boolean = meetMeMessage.answers.any { isNegativeAnswer(it.text) && it.state != State.FAILED }

    private fun hasAcceptedMessage(meetMeMessage: MeetMeMessage): Boolean =
        meetMeMessage.answers.any { isPositiveAnswer(it.text) && it.state != State.FAILED } && !hasDeclinedMessage(meetMeMessage)

    fun getMessageStatus(meetMeMessage: MeetMeMessage) =
        when {
            meetMeMessage.proposal.state == State.PENDING -> MeetMeMessageStatus.PENDING
            meetMeMessage.proposal.state == State.FAILED -> MeetMeMessageStatus.FAILED
            hasDeclinedMessage(meetMeMessage) -> MeetMeMessageStatus.DECLINED
            hasAcceptedMessage(meetMeMessage) -> MeetMeMessageStatus.ACCEPTED
            else -> MeetMeMessageStatus.PROPOSED
        }

    fun isMeetMeMessage(message: ConversationMessage): Boolean = isMeetMeAnswer(message.text) || matchLocale(message.text).first

    fun formatRequest(meetMeRequest: SavedState): String {
        val formattedDateTime = formatTime(meetMeRequest.timestamp)
        // Reverse lookup from the configured Locale to its question key, which becomes the text's
        // prefix.
        val localeName = meetMeConfig.localeConfig.questions.entries.firstOrNull { it.value == meetMeConfig.localeConfig.locale }?.key
        val separator = meetMeConfig.localeConfig.localizedDelimiter[meetMeConfig.localeConfig.locale]
        return "$localeName ${meetMeRequest.address} $separator $formattedDateTime${meetMeConfig.localeConfig.placeholder}"
    }

    private fun formatTime(timeInMillisLocal: Long) = defaultDateFormat.format(Date(timeInMillisLocal)).trim()

    fun formatMessagePair(message: ConversationMessage): Pair<String, String> {
        val isoLocale = getLocaleFor(message.text)
        val dateTimeText = extractTimeText(message.text, isoLocale)
        val answerText = extractAnswerText(message.text, isoLocale)

        // Same locale: the time text already matches `defaultDateFormat`. Otherwise it is parsed
        // with the sender's locale, which throws `ParseException` if the text does not fit the
        // pattern, and reformatted in the configured one.
        return if (isoLocale == meetMeConfig.localeConfig.locale) {
            dateTimeText to answerText
        } else {
            val time = SimpleDateFormat("hh:mm a, MMMM dd, yyyy", isoLocale).parse(dateTimeText)
            defaultDateFormat.format(time) to answerText
        }
    }

    /**
     * Case-insensitive prefix match, falling back to English like `matchLocale`.
     */
    private fun getLocaleFor(text: String): Locale = meetMeConfig.localeConfig.questions.entries.firstOrNull { text.startsWith(it.key, true) }?.value ?: Locale.ENGLISH

    private fun extractTimeText(text: String, locale: Locale): String {
        // Drops the trailing placeholder, and the text after the last separator is the time. For
        // "<key> <addr> <sep> <time><placeholder>" this yields "<time>".
        val dateTime = text.substringBeforeLast(meetMeConfig.localeConfig.placeholder)
        val separator = meetMeConfig.localeConfig.localizedDelimiter.get(locale) ?: return ""
        return dateTime.substringAfterLast(separator).trim()
    }

    private fun extractAnswerText(text: String, locale: Locale): String {
        val separator = meetMeConfig.localeConfig.localizedDelimiter.get(locale) ?: return ""
        // Unlike `getLocaleFor`, this prefix check is case-sensitive, and it gives "" when no key
        // starts the text exactly.
        val localeName = meetMeConfig.localeConfig.questions.keys.firstOrNull { text.startsWith(it) } ?: return ""
        // The text between the key and the last separator is the address.
        return text.substringBeforeLast(separator).substringAfter(localeName).trim()
    }

    companion object {
        /**
         * The instance is created on first access and reads `MessageBox.instance`, so that must
         * already be set up.
         */
        val instance by lazy { InstanceHolder.instance }
    }

}
