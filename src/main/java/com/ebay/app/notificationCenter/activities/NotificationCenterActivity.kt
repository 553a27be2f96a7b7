/*
 * Hosts the notification list fragment directly in the window content, with no layout of its own,
 * under the notification centre title.
 */
package com.ebay.app.notificationCenter.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrevex.notificationCenter.fragment.NotificationsFragment
import com.ebay.app.R

/**
 * Shows the notification centre's list.
 */
class NotificationCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.notification_center_title)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, NotificationsFragment())
                .commit()
        }
    }
}
