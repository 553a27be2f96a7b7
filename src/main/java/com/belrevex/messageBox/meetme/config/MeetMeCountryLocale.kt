/*
 * Country locale choices, with NONE available when no country applies.
 */
package com.belrevex.messageBox.meetme.config

enum class MeetMeCountryLocale {
    ZA,
    NONE
}
