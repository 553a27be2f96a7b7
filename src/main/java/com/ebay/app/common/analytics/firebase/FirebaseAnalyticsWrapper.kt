package com.ebay.app.common.analytics.firebase

import android.os.Bundle
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.AnalyticsDispatcher
import com.ebay.app.common.utils.AppInstance
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

/**
 * This is responsible to wrapping a FirebaseAnalytics instance and implementing
 * the logic of which Firebase Events to record based on the analytics events it receives.
 * These builders are recorded in different maps to help mimic the behavior of the [AnalyticsDispatcher]
 *
 * @param fbAnalytics [FirebaseAnalytics] instance to wrap
 * @param setProperties names of the user properties already set
 */
class FirebaseAnalyticsWrapper(
    private val fbAnalytics: FirebaseAnalytics,
    private val setProperties: MutableSet<String> = mutableSetOf()
) : AnalyticsDispatcher.AnalyticsListener {

    /**
     * Browse events, keyed by page name, that may be recorded in [onSecondary]
     */
    private val browseBuilders = hashMapOf<String, (builder: AnalyticsBuilder) -> FirebaseEvent>(
        "ResultsBrowseList" to ::browse,
        "ResultsSearchList" to ::search
    )

    /**
     * Post events, keyed by action, that are recorded in [onPrimary]
     */
    private val postBuilders = hashMapOf<String, (builder: AnalyticsBuilder) -> FirebaseEvent>(
        "R2SChatSuccess" to ::reply,
        "R2SEmailSuccess" to ::reply,
        "R2SSMSBegin" to ::reply,
        "R2SPhoneBegin" to ::reply,
        "PostAdFreeSuccess" to ::postAd,
        "PostAdPaidSuccess" to ::postAd,
        "LoginSuccess" to ::login
    )

    init {
        fbAnalytics.setAnalyticsCollectionEnabled(true)
    }

    /**
     * Records the Firebase Event, if any, mapped to the action of the [AnalyticsBuilder].
     */
    override fun onPrimary(builder: AnalyticsBuilder?) {
        // Null builders and actions with no entry in postBuilders log nothing.
        builder?.let { postBuilders[it.action]?.invoke(it) }?.let {
            fbAnalytics.logEvent(it.action, it.bundle)
        }
    }

    /**
     * Records the AB Test Groups and the Firebase Event, if any, mapped to the page name
     * of the [AnalyticsBuilder].
     */
    override fun onSecondary(builder: AnalyticsBuilder?) {
        // Runs before the page-name lookup, so AB groups are recorded even for pages that map to
        // no event.
        recordAbTestGroups(builder)

        builder?.let { browseBuilders[it.pageName]?.invoke(it) }?.let {
            fbAnalytics.logEvent(it.action, it.bundle)
        }
    }

    override fun onTertiary(builder: AnalyticsBuilder?) {
        // not supported
    }

    /**
     * Records the AB Test Groups of this builder as a Firebase user property.
     *
     * The [AnalyticsBuilder] will often contain dirty strings that need to be sanitized before
     * integrating with Firebase.
     *
     * The property is set only once per instance; [markPropertySet] remembers that it was set.
     */
    private fun recordAbTestGroups(builder: AnalyticsBuilder?) {
        val main = builder?.extra
        val flag = builder?.secondaryExtra

        // Must match a whole component and also matches the empty string, so an empty component
        // from a leading separator counts as the digit part.
        val digitCheck = Regex(pattern = "[0-9]*")

        // Keeps the first all-digit component plus the last one, e.g. "ab_12_x" -> "12x", "a-b" ->
        // "b". Used only inside the reduce below, so a value without ';' or ',' is not normalized.
        fun String.normalize(): String {
            if (contains("_") || contains("-")) {
                val components = this.split("_", "-")
                val digits = components.find { it.matches(digitCheck) }
                val digit = digits?.trim() ?: ""
                val integer = components.lastOrNull()?.trim() ?: ""

                return digit + integer
            } else {
                return this
            }
        }

        // Sanitize the strings to remove unwanted characters
        val prefix = main?.let {
            // IE: a989d593dc3;a989d593hs1 (Test;Test) -> a989d593dc3a989d593hs1
            it.split(";", ",").reduce { joined, part ->
                joined.normalize() + part.normalize()
            }.lowercase(Locale.getDefault())
        } ?: ""

        // Unlike the prefix, separators are simply stripped, e.g. "Grp_A-1" -> "grpa1".
        val suffix = flag?.run {
            lowercase(Locale.getDefault())
                .replace("_", "")
                .replace("-", "")
                .replace(";", "")
                .replace(",", "")
        } ?: ""

        // Written once per instance; later builders with different groups are ignored, and an
        // empty value does not use up the slot.
        val value = (prefix + suffix).takeIf { it.isNotEmpty() && isPropertyUnset("ABTestGroups") }

        value?.let {
            fbAnalytics.setUserProperty("ABTestGroups", it)
            markPropertySet("ABTestGroups")
        }
    }

    private fun markPropertySet(name: String) = setProperties.add(name)

    private fun isPropertyUnset(name: String) = !setProperties.contains(name)

    companion object {
        // Created on the first register(); construction turns analytics collection on.
        private val instance: FirebaseAnalyticsWrapper by lazy {
            FirebaseAnalyticsWrapper(FirebaseAnalytics.getInstance(AppInstance.getInstance()))
        }

        /**
         * Start listening to Analytics Events
         */
        fun register() {
            AnalyticsDispatcher.getInstance().addListener(instance)
        }
    }
}

private fun buildNamedEvent(name: String) = FirebaseEvent(name)

private fun buildBrowseEvent(builder: AnalyticsBuilder) = FirebaseEvent(
    action = "BrowseAds",
    bundle = Bundle().apply {
        putString("category", builder.dimensions[10])
    }
)

private fun buildSearchEvent(builder: AnalyticsBuilder) = FirebaseEvent(
    action = "SearchAds",
    bundle = Bundle().apply {
        putString("keyword", builder.dimensions[40])
        putString("category", builder.dimensions[10])
    }
)

private fun buildPostAdEvent(metrics: AnalyticsBuilder) = FirebaseEvent(
    action = "PostAd",
    bundle = Bundle().apply {
        // PostAdPaidSuccess gives "true", PostAdFreeSuccess gives "false".
        putString("was_paid", metrics.action.lowercase(Locale.getDefault()).contains("paid").toString())
    }
)

private fun buildReplyEvent(metrics: AnalyticsBuilder) = FirebaseEvent(
    action = "Reply",
    bundle = Bundle().apply {
        // R2SChatSuccess -> "Chat", R2SSMSBegin -> "SMS", R2SPhoneBegin -> "Phone".
        putString(
            "reply_channel",
            metrics.action.replace("Success", "")
                .replace("Begin", "")
                .replace("R2S", "")
        )
    }
)

/**
 * The builder is ignored; the event carries no parameters.
 */
private fun login(builder: AnalyticsBuilder) = buildNamedEvent("login")

private fun reply(builder: AnalyticsBuilder) = buildReplyEvent(builder)

private fun search(builder: AnalyticsBuilder) = buildSearchEvent(builder)

private fun browse(builder: AnalyticsBuilder) = buildBrowseEvent(builder)

private fun postAd(builder: AnalyticsBuilder) = buildPostAdEvent(builder)
