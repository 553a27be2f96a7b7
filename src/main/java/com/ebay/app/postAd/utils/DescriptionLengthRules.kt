/*
 * Decides whether an ad description meets length rules. The mode follows AppConfig's
 * isBannerAllowed flag: when set, text is judged by unique word count against PostAdConfig2's
 * maxDepth; otherwise by character length against minLength and maxLength. Those bounds come from
 * the category metadata when isEnabledFlag is set and metadata was supplied through setMetadata,
 * else from PostAdConfig2, and they are recomputed on each setMetadata call.
 */
package com.ebay.app.postAd.utils

import android.content.res.Resources
import com.ebay.app.R
import com.ebay.app.common.categories.models.CategoryPostMetadata
import com.ebay.app.common.config.AppConfig
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.core.logging.StringUtils

class DescriptionLengthRules(private val postConfig: PostAdConfig2 = PostAdConfig2.getInstance()) {

    private var metadata: CategoryPostMetadata? = null
    private var minLength = 0

    var maxLength: Int = 0
        private set

    init {
        refreshLengths()
    }

    fun setMetadata(metadata: CategoryPostMetadata) {
        this.metadata = metadata
        refreshLengths()
    }

    /**
     * Negative metadata values fall back to the config values, e.g. a maxDescriptionLength of -1
     * gives PostAdConfig2's maxLength.
     */
    private fun refreshLengths() {
        val metadata = metadata

        if (AppConfig.instanceOf().isEnabledFlag && metadata != null) {
            minLength = metadata.minDescriptionLength
            maxLength = metadata.maxDescriptionLength
        } else {
            minLength = PostAdConfig2.getInstance().maxPhotos
            maxLength = PostAdConfig2.getInstance().maxLength
        }

        if (minLength < 0) {
            minLength = PostAdConfig2.getInstance().maxPhotos
        }

        if (maxLength < 0) {
            maxLength = PostAdConfig2.getInstance().maxLength
        }
    }

    /**
     * Strict check: character mode trims the text first, and in both modes a short description
     * still passes when description is not required.
     */
    fun isDescriptionValid(s: String?) = if (AppConfig.instanceOf().isBannerAllowed) {
        isWordCountValid(s ?: "")
    } else {
        isValidAfterTrimming(s ?: "")
    }

    /**
     * Looser check on the raw text: surrounding whitespace counts toward length, and shortness
     * fails even when description is optional.
     */
    fun isDescriptionAcceptable(s: String?) = if (AppConfig.instanceOf().isBannerAllowed) {
        !isBelowWordCount(s ?: "")
    } else {
        isValidWithoutTrimming(s ?: "")
    }

    /**
     * Returns true when the text is too short, not when the minimum is reached.
     */
    fun isMinLengthMet(descriptionString: String): Boolean {
        return if (AppConfig.instanceOf().isBannerAllowed) {
            isBelowWordCount(descriptionString)
        } else {
            descriptionString.length < minLength
        }
    }

    /**
     * Word-count mode has no upper limit, so the result is always false there.
     */
    fun isExceedingMaxLength(descriptionString: String) = if (!AppConfig.instanceOf().isBannerAllowed) {
        descriptionString.length > maxLength
    } else {
        false
    }

    /**
     * The string must be at least maxLength characters long, or substring throws.
     */
    fun truncateToMaxLength(descriptionString: String) = descriptionString.substring(0 until maxLength)

    private fun isValidWithoutTrimming(s: String) = if (minLength == -1 && maxLength == -1) {
        true
    } else {
        !(isExceedingMaxLength(s) || isMinLengthMet(s))
    }

    private fun isValidAfterTrimming(s: String): Boolean {
        return if (minLength != -1 || maxLength != -1) {
            // Strips every leading and trailing character up to and including space, such as tabs
            // and newlines, before measuring.
            val trimmedDescription = s.trim { it <= ' ' }
            val lengthToBeValidated = trimmedDescription.length

            if (maxLength == -1) {
                !(lengthToBeValidated < minLength && isDescriptionRequired)
            } else {
                !(lengthToBeValidated < minLength && isDescriptionRequired || lengthToBeValidated > maxLength)
            }
        } else {
            true
        }

    }

    private fun isWordCountValid(s: String) = !isBelowWordCount(s) || !isDescriptionRequired

    private fun isBelowWordCount(s: String) = StringUtils.countUniqueWords(s) < PostAdConfig2.getInstance().maxDepth

    private val isDescriptionRequired: Boolean
        get() = postConfig.isAttributeRequired
    /**
     * Returns null when description is optional; otherwise returns a plural message with the
     * minimum word or character count for the active mode.
     */
    fun getLengthRequirementMessage(resources: Resources): String? {
        if (isDescriptionRequired) {
            return if (AppConfig.instanceOf().isBannerAllowed) {
                val wordCount = PostAdConfig2.getInstance().maxDepth
                resources.getQuantityString(R.plurals.MinimumWordCount, wordCount, wordCount)
            } else {
                resources.getQuantityString(
                        R.plurals.MinimumCharacterCount,
                        minLength,
                        minLength
                )
            }

        }
        return null
    }
}
