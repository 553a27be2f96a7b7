/*
 * Hosts the welcome notification fragment directly in the window content, under the notification
 * centre title. Other code opens it through the static start method.
 */
package com.ebay.app.notificationCenter.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrevex.notificationCenter.fragment.WelcomeNotificationFragment
import com.ebay.app.R

/**
 * Shows the notification centre's welcome notification in full.
 */
class WelcomeNotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.notification_center_title)
        // Skipped after recreation, since the restored fragment is already there.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, WelcomeNotificationFragment())
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Carries no extras, so the fragment gets nothing from the intent.
            context.startActivity(Intent(context, WelcomeNotificationActivity::class.java))
        }
    }
}
