/*
 * Hosts the conversation list screen inside the navigation drawer shell and posts any pending
 * message notifications each time the activity is created.
 */
package com.ebay.app.messageBoxSdk.activities

import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.messageBox.push.notifications.NotificationPoster
import com.ebay.app.messageBoxSdk.fragments.MessageBoxSdkConversationListFragment

class MessageBoxSdkActivity : NavigationDrawerActivity() {

    public override fun getInitialFragment(): BaseFragment = MessageBoxSdkConversationListFragment().also {
            // Arguments are handed to the new fragment only when present, so it keeps its own
            // defaults otherwise.
            if (arguments != null) {
                it.arguments = arguments
            }
        }

    override fun getActivityTitle(): String = getString(R.string.MessageBox)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerPushNotifications()
    }

    private fun registerPushNotifications() {
        NotificationPoster().postAllNotifications()
    }
}
