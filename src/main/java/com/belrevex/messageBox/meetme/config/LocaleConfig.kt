/*
 * Base locale settings; subclasses override any property, and DefaultLocaleConfig keeps every
 * default unchanged.
 */
package com.belrevex.messageBox.meetme.config

import java.util.Locale

abstract class LocaleConfig {
    open val placeholder: String = "?"
    open val locale: Locale = Locale.US
    /**
     * Empty by default, so lookups in these maps find nothing unless a subclass supplies entries.
     */
    open val questions = mapOf<String, Locale>()
    open val positiveAnswers = mapOf<Locale, String>()
    open val negativeAnswers = mapOf<Locale, String>()

    open val localizedDelimiter = mapOf<Locale, String>()
}
