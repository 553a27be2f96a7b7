/*
 * Hosts a single chat conversation in the navigation drawer shell, opened through the companion's
 * intent builders with an "args" bundle. On creation it either sends the user to set a display
 * name first or posts pending notifications straight away, and the display-name result decides
 * whether the chat stays open. A custom tab client lives for the activity's lifetime and opens
 * URLs the fragment reports through the StringCallback.
 */
package com.ebay.app.messageBoxSdk.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.customtabs.CustomTabClient
import com.ebay.app.common.customtabs.StringCallback
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.messageBox.DisplayNamePromptPolicy
import com.ebay.app.messageBox.activities.MessageBoxDisplayNameActivity
import com.ebay.app.messageBox.push.notifications.NotificationPoster
import com.ebay.app.messageBoxSdk.fragments.MessageBoxSdkFragment
import com.belrevex.messageBox.models.ConversationAd
import org.jetbrains.anko.bundleOf

class MessageBoxSdkChatActivity : NavigationDrawerActivity(), StringCallback {

    override fun getInitialFragment(): BaseFragment = MessageBoxSdkFragment().also {
            // A deep-link launch is marked in the arguments as the int 1; if arguments are null,
            // the mark is skipped.
            if (intent != null && intent.getBooleanExtra("com.ebay.app.DeepLink", false)) {
                arguments?.putInt("com.ebay.app.DeepLink", 1)
            }
            if (arguments != null) {
                it.arguments = arguments
            }
        }

    /**
     * Must be set before onResult or onDestroy run, which onCreate ensures right after
     * super.onCreate.
     */
    private lateinit var customTabsClient: CustomTabClient

    override fun getActivityTitle(): String = getString(R.string.MessageBox)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Reached when REORDER_TO_FRONT brings a running instance forward; the whole fragment
        // stack is swapped for a fresh chat fragment.
        replaceStack(getInitialFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        customTabsClient = CustomTabClient(this)
        if (DisplayNamePromptPolicy().shouldShowDisplayNamePrompt()) {
            startDisplayNameActivity()
        } else {
            registerForPush()
        }
    }

    override fun onDestroy() {
        customTabsClient.unbind()
        super.onDestroy()
    }

    private fun registerForPush() {
        NotificationPoster().postAllNotifications()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are ignored here; for the prompt, any result but RESULT_OK, such as
        // backing out, closes the chat.
        if (requestCode == REQUEST_CODE_DISPLAY_NAME) {
            if (resultCode == Activity.RESULT_OK) {
                registerForPush()
            } else {
                finish()
            }
        }
    }

    override fun onResult(urlString: String) {
        customTabsClient.launchUrl(urlString)
    }

    private fun startDisplayNameActivity() {
        val intent = Intent(this, MessageBoxDisplayNameActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_DISPLAY_NAME)
    }

    companion object {
        /**
         * Matches only the display-name prompt result in onActivityResult.
         */
        private const val REQUEST_CODE_DISPLAY_NAME = 6263

        @JvmStatic
        fun intentForConversation(conversationId: String): Intent =
                Intent().apply {
                    setClass(AppInstance.getInstance(), MessageBoxSdkChatActivity::class.java)
                    // Brings an existing instance to the front instead of stacking a second one,
                    // which routes through onNewIntent.
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    putExtra("args", bundleOf(
                            "conversation_id" to conversationId
                    ))
                }

        @JvmStatic
        fun intentForAd(conversationAd: ConversationAd): Intent =
                Intent().apply {
                    setClass(AppInstance.getInstance(), MessageBoxSdkChatActivity::class.java)
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    putExtra("args", bundleOf("conversation_ad" to conversationAd))
                }

        fun startConversation(context: Context, conversationId: String) {
            context.startActivity(intentForConversation(conversationId))
        }
    }

}
