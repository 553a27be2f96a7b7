package com.belrevex.messageBox.meetme.config

/**
 * NOOP configuration
 */
internal class DefaultLocaleConfig : LocaleConfig()
