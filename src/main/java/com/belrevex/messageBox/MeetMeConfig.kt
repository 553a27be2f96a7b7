/*
 * Bundles camera options with a country and derives a locale configuration from that country;
 * DefaultMeetMeConfig presets DEFAULT camera options with no country.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.meetme.config.DefaultLocaleConfig
import com.belrevex.messageBox.meetme.config.InitialCameraOptions
import com.belrevex.messageBox.meetme.config.LocaleConfig
import com.belrevex.messageBox.meetme.config.MeetMeCountryLocale
import com.belrevex.messageBox.meetme.config.ResourceLocaleConfig

open class MeetMeConfig(
    private val initialCameraOptions: InitialCameraOptions,
    private val country: MeetMeCountryLocale,
) {

    /**
     * Built once per instance, on first access.
     */
    internal val localeConfig: LocaleConfig by lazy {
        // This exhaustive when has no else branch, so adding a country value breaks compilation
        // until that value is mapped here.
        when (country) {
            MeetMeCountryLocale.ZA -> ResourceLocaleConfig()
            MeetMeCountryLocale.NONE -> DefaultLocaleConfig()
        }
    }

    fun getCameraOptions() = initialCameraOptions

    fun getCountry() = country

    internal object DefaultMeetMeConfig : MeetMeConfig(
        InitialCameraOptions.DEFAULT,
        MeetMeCountryLocale.NONE
    )
}
