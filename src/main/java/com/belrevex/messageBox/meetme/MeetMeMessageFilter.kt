/*
 * Regroups loaded conversation messages for the meet-me flow when a non-default meet-me config is
 * set, and otherwise passes them through unchanged. Meet-me messages are pulled out and sorted by
 * date. Each question text opens a MeetMeMessage, and the messages that follow it become its
 * answers. Every group except the latest also gets a synthetic declined answer. The raw meet-me
 * messages are then replaced in the list by these groups, and the result is wrapped in a Single.
 */
package com.belrevex.messageBox.meetme

import com.belrevex.messageBox.MeetMeConfig
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.ConversationMessageBuilder
import com.belrevex.messageBox.models.MeetMeMessage
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.State
import io.reactivex.Single

/**
 * This class will post process loaded conversation messages and will
 * filter them for the meet-me scenario.
 */
class MeetMeMessageFilter(
    private val meetMeConfig: MeetMeConfig = MessageBox.instance.provider.config.meetMeConfig,
    private val meetMeMapper: MeetMeMapper = MeetMeMapper.instance
) {

    /**
     * Built once and shared by all groups: a single message marked READ whose text is the mapper's
     * negative answer.
     */
    private val declinedAnswer by lazy {
        listOf(
            ConversationMessageBuilder().apply {
                setText(meetMeMapper.getNegativeAnswer())
                setState(State.READ)
            }.build()
        )
    }

    fun filterMessages(messages: List<SortableMessage>): Single<List<SortableMessage>> {
        return if (meetMeConfig == MeetMeConfig.DefaultMeetMeConfig) {
            Single.just(messages)
        } else {
            Single.just(messages.withMeetMeMessages())
        }
    }

    private fun List<SortableMessage>.withMeetMeMessages(): List<SortableMessage> {
        val meetMeMessages = extractMeetMeMessages()
        val meetMeGroups = meetMeMessages.groupMessages()

        // With no groups, the original list is returned as is, even when meet-me messages exist
        // but none of them is a question.
        val lastMeetMeGroup = meetMeGroups.lastOrNull() ?: return this

        // For example, Q1, a, Q2 gives Q1{a, declined} and Q2{}; only the last group keeps just
        // its real answers.
        val meetMeQuestionsAutoDeclined = meetMeGroups.appendToGroups().toMutableList()
        meetMeQuestionsAutoDeclined.add(lastMeetMeGroup)

        val result = this.toMutableList()
        // Removal depends on equality with the extracted messages, and the groups are appended
        // after the remaining messages.
        result.removeAll(meetMeMessages)
        result.addAll(meetMeQuestionsAutoDeclined)
        return result
    }

    private fun List<SortableMessage>.extractMeetMeMessages() = asSequence()
        .mapNotNull { it as? ConversationMessage }
        .filter { meetMeMapper.isMeetMeMessage(it) }
        .sortedBy { it.sortByDate }
        .toList()

    private fun List<MeetMeMessage>.appendToGroups() =
        dropLast(1).map {
            it.copy(answers = it.answers + declinedAnswer)
        }

    private fun List<ConversationMessage>.groupMessages(): List<MeetMeMessage> {
        val groups = mutableListOf<MeetMeMessage>()
        for (message in this) {
            // A question text always starts a new group, even when the previous group has no
            // answers.
            if (meetMeMapper.isMeetMeText(message.text)) {
                groups.add(MeetMeMessage(message, emptyList(), message.sortByDate))
                continue
            }
            // A non-question message that comes before any question joins no group, so it is
            // dropped from the result.
            groups.lastOrNull()?.let {
                // The copy is added at the end and the old group is then removed, so the extended
                // group stays last for the next message.
                groups.add(it.copy(answers = it.answers + message))
                groups.remove(it)
            }
        }
        return groups
    }
}
