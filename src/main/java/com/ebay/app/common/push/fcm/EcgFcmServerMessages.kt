/*
 * Central entry point for push payloads. handlePushIntent either handles the intent's extras at
 * once or queues the intent on EcgFcmListenerService, which later calls handleMessage.
 * handleMessage logs every extra and hands the bundle to the push provider chosen when this object
 * is first used.
 */
package com.ebay.app.common.push.fcm

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.ebay.app.common.push.PushProviderFactory
import com.ebay.app.common.utils.extensions.bundleToMap
import com.ebay.core.logging.Logger

object EcgFcmServerMessages {

    private val TAG = Logger.tagFor(EcgFcmServerMessages::class.java)

    private val pushProvider = PushProviderFactory.instance.getPushProvider()

    fun handlePushIntent(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            handleMessage(intent.extras ?: Bundle())
        } else {
            // Below API 26 the work is queued on the job service. The job ID is a fixed hash of
            // the service name, so every enqueue uses the same ID, as JobIntentService requires.
            JobIntentService.enqueueWork(
                context,
                ComponentName(context.packageName, EcgFcmListenerService::class.java.name),
                "EcgFcmListenerService".hashCode(),
                intent
            )
        }
    }

    fun handleMessage(message: Bundle) {
        logMessage(message)
        pushProvider.handleMessage(message)
    }

    private fun logMessage(bundle: Bundle) {
        Logger.logDebug(TAG, "Received notification msg: " + bundle.toString())
        bundle.bundleToMap().forEach {
            Logger.logDebug(TAG, String.format("%s %s (%s)", it.key, it.value, it.value?.javaClass?.name ?: ""))
        }
    }
}
