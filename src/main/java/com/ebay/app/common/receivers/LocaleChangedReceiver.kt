/*
 * Reacts to a system broadcast. When the delivered intent carries the locale-changed action, it
 * logs the event and asks the app-wide shortcut manager to rebuild the default shortcuts. That
 * manager is obtained from the application instance rather than the receiver's context. Any other
 * action is ignored.
 */
package com.ebay.app.common.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ebay.app.common.shortcuts.AppShortcutManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.core.logging.Logger

/**
 * This [BroadcastReceiver][android.content.BroadcastReceiver]
 * receives [Intent.ACTION_LOCALE_CHANGED]
 * to update the shortcuts for the new system locale.
 */
class LocaleChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null action, which never equals the constant, so nothing happens.
        if (intent?.action == Intent.ACTION_LOCALE_CHANGED) {
            Logger.logDebug(TAG, "System locale was changed.")
            AppShortcutManager.getInstance(AppInstance.getInstance()).updateDefaultShortcuts()
        }
    }

    companion object {
        private const val TAG = "LocaleChangedReceiver"
    }
}
