/*
 * Turns message text with navigation links into a SpannableString whose link ranges are coloured,
 * bold and clickable, after converting emoji aliases to unicode. Only SEARCH and EXTERNAL links
 * get spans. Clicking an EXTERNAL link opens its URL in another app when one can handle it. A
 * SEARCH click logs an analytics event when a conversation is known, then opens
 * SearchAdListActivity with parameters built from the link. Launching needs the clicked view's
 * context to unwrap to a BaseActivity.
 */
package com.ebay.app.messageBox

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.webkit.URLUtil
import com.ebay.app.R
import com.ebay.app.common.activities.BaseActivity
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.networking.EndpointUrlBuilder
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.common.utils.extensions.unwrapActivity
import com.ebay.app.messageBox.models.Conversation
import com.ebay.app.messageBox.models.MBMessageNavigationLink
import com.ebay.app.messageBoxSdk.converters.isLaunchedFromNotification
import com.ebay.app.search.activities.SearchAdListActivity
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.core.logging.Logger
import com.ebay.core.logging.StringUtils
import com.vdurmont.emoji.EmojiParser

/**
 * This utility class handles turning a MessageBox message with MessageNavigation links
 * into a MessageBox Message with ClickableSpans
 */
 class MessageSpanBuilder(
    private val conversation: Conversation?,
    private val resourceRetriever: ResourceProvider
) {

    fun buildMessageWithLinks(
        message: String,
        mbMessageNavigationLink: List<MBMessageNavigationLink>
    ): SpannableString {
        val spannableMessage = SpannableString(EmojiParser.parseToUnicode(message));
        for (link: MBMessageNavigationLink in mbMessageNavigationLink) {
            // A link is styled only if its type is actionable, its start is not negative and its
            // end does not exceed the message length. Any other link stays plain text.
            if (isActionableLink(link)
                && link.getClickableSpanStart() >= 0 && link.getClickableSpanEnd() <= message.length
            ) {
                // All three spans (colour, bold, click handler) cover the same start and end
                // range.
                spannableMessage.setSpan(
                    ForegroundColorSpan(resourceRetriever.getColor(R.color.controlActivated)),
                    link.getClickableSpanStart()!!,
                    link.getClickableSpanEnd()!!,
                    0
                )
                spannableMessage.setSpan(
                    StyleSpan(Typeface.BOLD),
                    link.getClickableSpanStart()!!,
                    link.getClickableSpanEnd()!!,
                    0
                )
                spannableMessage.setSpan(
                    createLinkSpan(message, link), link.getClickableSpanStart()!!, link.getClickableSpanEnd()!!,
                    0
                )
            }
        }
        return spannableMessage
    }

    /**
     * Clicks dispatch on destination type. updateDrawState removes the underline, so the link is
     * marked only by the colour and bold spans.
     */
    fun createLinkSpan(message : String, spanInfo: MBMessageNavigationLink): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // Any context that does not unwrap to a BaseActivity gives null. Then nothing is
                // launched, though a SEARCH click can still log analytics.
                val activity = widget?.context?.unwrapActivity() as? BaseActivity
                if (spanInfo.getClickableDestinationType() == "EXTERNAL") {
                    launchExternalLink(spanInfo, activity)
                } else if (spanInfo.getClickableDestinationType() == "SEARCH") {
                    openSearch(spanInfo.getClickableDestinationType(), spanInfo.getClickableParameters(), message, activity)
                }
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
    }

    private fun isActionableLink(link: MBMessageNavigationLink): Boolean {
        return link.getClickableDestinationType() == "SEARCH" ||
                link.getClickableDestinationType() == "EXTERNAL";
    }

    /**
     * Launching is skipped when there is no activity or no app resolves the intent, so an unusable
     * URI does nothing instead of throwing.
     */
    fun launchExternalLink(spanInfo: MBMessageNavigationLink, activity: BaseActivity?) {
        Logger.logDebug(TAG, "launchBrowserWithExternalLink $spanInfo")
        val intent = Intent(Intent.ACTION_VIEW, buildExternalUri(spanInfo))
        // URL to be opened outside of the app
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (activity != null && intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /**
     * Blank or invalid URLs yield null; valid ones are passed through
     * StringUtils.normalizeHttpScheme before Uri.parse.
     */
    private fun buildExternalUri(link: MBMessageNavigationLink): Uri? {
        val externalUri = link.getClickableParameters();
        var validUri: Uri? = null;
        if (!StringUtils.isBlank(externalUri) && URLUtil.isValidUrl(externalUri)) {
            validUri = Uri.parse(StringUtils.normalizeHttpScheme(externalUri))
        }
        return validUri;
    }

    fun openSearch(
        destinationType: String,
        parameters: String,
        message: String,
        activity: BaseActivity?
    ) {
        Logger.logDebug(
            TAG, "clicked MB Message clickable span: " + destinationType
                    + " with parameters " + parameters
        )
        // Stays false when there is no activity, so the analytics dimension then reports "No".
        var isFromNotification = false
        if (activity != null) {
            isFromNotification = activity.isLaunchedFromNotification()
        }

        if (conversation != null) {
            // Tracked only when the builder was given a conversation. The label is the full
            // message text, and dimension 75 holds Yes or No for a notification launch.
            AnalyticsBuilder()
                .useDefaultPageName()
                .setConversation(conversation)
                .setLabel(message)
                .setDimension(
                    75, if (isFromNotification) "Yes" else "No"
                )
                .trackSecondaryAction("BotMessageClicked")
        }
        if (activity != null) {
            val bundle = Bundle()
            // Search parameters are built only when the string contains "?". Otherwise the search
            // screen opens with an empty args bundle.
            if (parameters.contains("?")) {
                bundle.putParcelable(
                    "search-parameters",
                    SearchParametersFactory.getInstance()
                        .createSearchParameters(buildSearchUrl(parameters))
                )
            }
            // ParentActivity records the launching activity's class name, and args carries the
            // bundle, which may be empty.
            val searchIntent = Intent(activity, SearchAdListActivity::class.java).apply {
                putExtra("ParentActivity", activity.javaClass.name)
                putExtra("args", bundle)
            }
            activity.startActivityWithAnimations(
                searchIntent,
                R.anim.activity_fade_in,
                R.anim.activity_no_anim
            )
        }
    }

    /**
     * Html.fromHtml first decodes entities, for example &amp; becomes &. So "q=bike&amp;c=1"
     * becomes "<base>ads?q=bike&c=1", while a decoded full http or https URL is returned
     * unchanged.
     */
    private fun buildSearchUrl(searchParams: String): String {
        val htmlParsedSearchParams: Spanned? =
            Html.fromHtml(searchParams)
        val searchCleanUrl = htmlParsedSearchParams?.toString()
        //Parameters without an http url are appended to the base url's ads search path
        if (searchCleanUrl == null || (!searchCleanUrl.contains("http://") && !searchCleanUrl.contains("https://"))) {
            return (EndpointUrlBuilder().buildBaseUrl()
                        .toString() + "ads?" + searchCleanUrl)
        }
        return searchCleanUrl
    }

    companion object {
        private val TAG: String = Logger.tagFor(
            MessageSpanBuilder::class.java
        )
    }
}
