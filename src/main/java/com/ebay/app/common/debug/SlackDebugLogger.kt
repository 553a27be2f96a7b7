/*
 * Lets a debug user choose a Slack channel and enter a name in a dialog, then posts later messages
 * as JSON to that channel's webhook. showNameDialog builds the view, and its OK handler records
 * selectedChannel, saves the name and turns logging on or off. logMessage posts only while logging
 * is enabled. postToSlack looks up the URL for the current channel, prefixes the saved name and
 * sends the request asynchronously. The name is kept in default shared preferences, so it is
 * prefilled in later dialogs.
 */
package com.ebay.app.common.debug

import android.app.Activity
import android.app.AlertDialog
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.CompletionCallback
import com.ebay.core.logging.Logger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.margin

class SlackDebugLogger {
    /**
     * This label appears as a radio choice. It maps to an empty URL and never leads to a post,
     * because choosing it disables logging.
     */
    private val DONT_LOG_LABEL = "Don't Log"
    /**
     * Tags let the OK handler find the generated views again, since they are created in code
     * without fixed ids.
     */
    private val CHANNEL_GROUP_TAG = "slack_channel_group"
    private val NAME_INPUT_TAG = "name_input"
    private val NAME_PREF_KEY = "DebugLogSlackName"
    /**
     * mapOf keeps insertion order, so the radio buttons appear in this order, with the don't-log
     * choice last.
     */
    private val CHANNEL_WEBHOOKS = mapOf(
            "#gbl-dvc-log-1" to "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER_1",
            "#gbl-dvc-log-2" to "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER_2",
            "#gbl-dvc-log-3" to "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER_3",
            "#gbl-dvc-log-4" to "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER_4",
            "#gbl-dvc-log-5" to "https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER_5",
            DONT_LOG_LABEL to ""
    )

    /**
     * A single client is reused for every post.
     */
    private val httpClient = OkHttpClient.Builder().build()
    var selectedChannel: String? = null
        private set
    /**
     * Stays false until a channel other than the don't-log label is confirmed.
     */
    private var loggingEnabled = false


    fun showNameDialog(activity: Activity, nameCallback: CompletionCallback<String?>) {
        val dialogView = buildDialogLayout(activity)
        AlertDialog.Builder(activity).apply {
            setPositiveButton("OK") { _, _ ->
                val channelGroup = dialogView.findViewWithTag<RadioGroup>(CHANNEL_GROUP_TAG)
                // checkedRadioButtonId is -1 when no button is chosen. OK then just closes the
                // dialog, and the previous channel, name and logging state stay as they were.
                if (channelGroup.checkedRadioButtonId > 0) {
                    selectedChannel =
                            (channelGroup.findViewById<View>(channelGroup.checkedRadioButtonId) as RadioButton).text.toString()
                    val nameInput = dialogView.findViewWithTag<EditText>(NAME_INPUT_TAG)
                    saveName(nameInput.text.toString())

                    // The callback runs before the don't-log reset below, so it can receive
                    // DONT_LOG_LABEL itself.
                    nameCallback.onComplete(selectedChannel)
                    loggingEnabled = true
                    if (selectedChannel == DONT_LOG_LABEL) {
                        loggingEnabled = false
                        selectedChannel = null
                    }
                }
            }
            setView(dialogView)
            setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        }.create().show()
    }

    /**
     * While logging is disabled, messages are dropped without any notice.
     */
    fun logMessage(text: String) {
        if (loggingEnabled) {
            postToSlack(text)
        }
    }

    private fun buildDialogLayout(activity: Activity): LinearLayout {
        val dialogView = LinearLayout(activity)
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.margin = 20
        dialogView.layoutParams = layoutParams
        dialogView.orientation = LinearLayout.VERTICAL

        val nameInput = EditText(activity)
        nameInput.hint = "Your Name"
        // Prefills the field with the name saved by an earlier OK, or leaves it empty.
        nameInput.setText(loadSavedName())
        nameInput.tag = NAME_INPUT_TAG
        dialogView.addView(nameInput)

        val channelGroup = RadioGroup(activity)
        channelGroup.tag = CHANNEL_GROUP_TAG
        for (key in CHANNEL_WEBHOOKS.keys) {
            val button = RadioButton(activity)
            channelGroup.addView(button)
            button.text = key
        }
        dialogView.addView(channelGroup)
        return dialogView
    }

    private fun loadSavedName(): String {
        val appInstance = AppInstance.getInstance()
        val prefs = PreferenceManager.getDefaultSharedPreferences(appInstance)
        return prefs.getString(NAME_PREF_KEY, "")
    }

    private fun saveName(input: String) {
        val appInstance = AppInstance.getInstance()
        val prefs = PreferenceManager.getDefaultSharedPreferences(appInstance)
        prefs.edit().putString(NAME_PREF_KEY, input).apply()
    }

    private fun postToSlack(text: String) {
        // Posts nothing if no channel is selected.
        val url = CHANNEL_WEBHOOKS[selectedChannel] ?: return
        val json = JsonObject()
        // The saved name is read from preferences on each post. With name "QA" and text "x", the
        // message is "*for QA*\nx", where the asterisks mark bold text in Slack.
        val message = if (loadSavedName().isEmpty()) text else "*for " + loadSavedName() + "*\n" + text
        json.addProperty("text", message)
        val body = RequestBody.create(JSON_MEDIA_TYPE, json.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
        // The call is queued and its callbacks run on an OkHttp background thread. The Firebase
        // Performance wrapper also records metrics for the request.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // selectedChannel is read when the failure arrives, so it may differ from the
                // channel the post was sent to.
                Logger.logErrorWithThrowable(LOG_TAG, "Error posting to slack; " + (selectedChannel ?: ""), e)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // Runs for any HTTP response, including error status codes.
                Logger.logDebug(LOG_TAG, "success... right?")
            }
        })
    }


    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json")
        private val LOG_TAG = Logger.tagFor(SlackDebugLogger::class.java)
    }
}
