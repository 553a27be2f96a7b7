/*
 * Handles the broadcast sent after the user picks a target in a chooser. It reads the chosen
 * component and grants that app write access to the intent's data URI.
 */
package com.ebay.app.postAd.receivers

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

class EditImageSelectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val intentExtras = intent?.extras
        // EXTRA_CHOSEN_COMPONENT is only delivered from API 22 onward, so older devices skip the
        // grant. A missing extras bundle or component also means nothing is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (intentExtras != null) {
                val clickedComponent = intentExtras.getParcelable<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
                if (clickedComponent != null) {
                    val dataUri = intent?.data
                    context?.applicationContext?.grantUriPermission(clickedComponent.packageName, dataUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
            }
        }
    }
}
