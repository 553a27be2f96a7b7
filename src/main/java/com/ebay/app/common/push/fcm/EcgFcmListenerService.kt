package com.ebay.app.common.push.fcm

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.JobIntentService
import com.ebay.core.logging.Logger

/**
 * This class extends the JobIntentService and is responsible for passing the notification message
 * on so it can be parsed
 */
class EcgFcmListenerService : JobIntentService() {

    /**
     * Called when message is received.
     *
     * @param intent Intent whose extras contain the message data as key/value pairs.
     */
    override fun onHandleWork(intent: Intent) {

        Log.d(TAG, "EcgFcmListenerService onHandleWork: $intent")
        // A message without extras is handled as an empty Bundle, so handleMessage never receives
        // null.
        EcgFcmServerMessages.handleMessage(intent.extras ?: Bundle())
    }
    companion object {
        private val TAG = Logger.truncateTag(EcgFcmListenerService::class.java.simpleName)
    }
}
