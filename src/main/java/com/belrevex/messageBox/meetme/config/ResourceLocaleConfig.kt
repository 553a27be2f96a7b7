package com.belrevex.messageBox.meetme.config

import android.content.res.Resources
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import java.util.Locale

internal class ResourceLocaleConfig : LocaleConfig() {

    /**
     * Resolved on first read, so MessageBox must be set up before any map here is used, not when
     * this object is built.
     */
    private val resources: Resources by lazy {
        MessageBox.instance.provider.application.resources
    }

    /**
     * Every map below shares this one Locale, so a locale found in questions also finds its
     * answers and delimiter.
     */
    private val ZA_EN by lazy { Locale("en_ZA") }

    override val locale: Locale by lazy {
        return@lazy ZA_EN
    }

    /**
     * Keyed by the question prefix text so a received message can be mapped back to its locale.
     */
    override val questions: Map<String, Locale> by lazy {
        return@lazy mapOf(resources.getString(R.string.mb_meet_me_message_prefix_offer_question_EN) to ZA_EN)
    }

    override val positiveAnswers: Map<Locale, String> by lazy {
        return@lazy mapOf(ZA_EN to resources.getString(R.string.mb_meet_me_message_answer_accept_EN))
    }

    override val negativeAnswers: Map<Locale, String> by lazy {
        return@lazy mapOf(ZA_EN to resources.getString(R.string.mb_meet_me_message_answer_decline_EN))
    }

    override val localizedDelimiter: Map<Locale, String> by lazy {
        return@lazy mapOf(ZA_EN to resources.getString(R.string.mb_meet_me_message_prefix_offer_delim_EN))
    }
}
