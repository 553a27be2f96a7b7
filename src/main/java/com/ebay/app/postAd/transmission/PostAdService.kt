/*
 * Runs ad posting as a started service that feeds PostAdEvents into a PostAdProcessor queue and
 * holds a partial wake lock while posting. PostAdStarter posts a sticky event and starts the
 * service. onCreate moves any sticky event into the queue and starts work before registering with
 * EventBus; events posted after that arrive through onEventAsync. The processor reports back
 * through setPosting and onQueueEmpty, and the latter stops the service.
 */
package com.ebay.app.postAd.transmission

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.PowerManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.core.logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostAdService : Service(), PostAdProcessor.PostAdCallbacks {
    private var workQueue: PostAdProcessor = PostAdProcessor(this)
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()

        Logger.logDebug(TAG, "onCreate")

        val pm = getSystemService(POWER_SERVICE) as PowerManager
        if (isWakeLockPermitted()) {
            // Only created when WAKE_LOCK is granted. Otherwise wakeLock stays null and setPosting
            // does nothing.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
        }

        val stickyEvent: PostAdEvent? = EventBus.getDefault().getStickyEvent(PostAdEvent::class.java)
        if (stickyEvent != null) {
            // Removing the sticky event before registering keeps the register call below from
            // delivering the same event to onEventAsync a second time.
            EventBus.getDefault().removeStickyEvent(stickyEvent)
            workQueue.enqueue(stickyEvent)
        }

        workQueue.postNext()

        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        // A missing intent, bundle or extra yields an empty key, which is still passed to
        // cancelByKey.
        val eventKey = extras?.getString("failedPostKey") ?: ""
        workQueue.cancelByKey(eventKey)
        // START_STICKY asks the system to recreate the service if it is killed, and it may then
        // call onStartCommand with a null intent.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        Logger.logDebug(TAG, "onDestroy")
        EventBus.getDefault().unregister(this)
        workQueue.register()
        AppInstance.getInstance().watchObject(this)
        super.onDestroy()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    fun onEventAsync(eventData: PostAdEvent) {
        Logger.logDebug(TAG, "Received event $eventData")
        // Runs on an EventBus background thread. Removing the sticky copy stops it from being
        // redelivered on a later registration.
        EventBus.getDefault().removeStickyEvent(eventData)
        workQueue.enqueue(eventData)
    }

    override fun onQueueEmpty() {
        Logger.logDebug(TAG, "Work queue empty, shutting down")
        // Passing false leaves the foreground state without removing the notification. The wake
        // lock is released before stopSelf.
        stopForeground(false)
        setPosting(false)
        stopSelf()
    }

    override fun setPosting(posting: Boolean) {
        // A call with posting false releases a held lock; acquiring needs posting true and a free
        // lock.
        wakeLock?.takeIf { isWakeLockPermitted() }?.run {
            when {
                !posting && isHeld -> release()
                posting && !isHeld -> acquire()
            }
        }
    }

    private fun isWakeLockPermitted() =
            AppInstance.getInstance().packageManager.checkPermission(Manifest.permission.WAKE_LOCK, packageName) == PackageManager.PERMISSION_GRANTED

    override fun onBind(intent: Intent): IBinder? = null

    class PostAdStarter {
        fun startPost(postAd: Ad) {
            Logger.logDebug(TAG, "startPost $postAd")
            EventBus.getDefault().postSticky(PostAdEvent(postAd))
            // The sticky event outlives this call, so the service can still take it in onCreate
            // even if it registers after the event was posted.
            AppInstance.getInstance().startService(Intent(AppInstance.getInstance(), PostAdService::class.java))
        }
    }

    companion object {
        private val TAG = Logger.tagFor(PostAdService::class.java)
    }
}
