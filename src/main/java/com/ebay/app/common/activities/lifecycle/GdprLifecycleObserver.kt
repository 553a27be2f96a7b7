/*
 * Shows the GDPR consent dialog when an activity resumes and the repository reports that GDPR is
 * required. Only onResume does any work. It takes the first value from observeGdprRequired and
 * drops it unless three things hold: the value is true, the activity is neither the splash nor the
 * GDPR web screen, and no fragment tagged gdpr_dialog_tag is present. It then shows a new
 * GdprDialogFragment under that tag. The companion exposes one shared instance built with the
 * default repository.
 */
package com.ebay.app.common.activities.lifecycle

import android.app.Activity
import com.ebay.app.common.activities.BaseActivity
import com.ebay.app.common.anko.subscribeWithNext
import com.ebay.app.gdpr.GdprDialogFragment
import com.ebay.app.gdpr.repository.GdprRepository
import com.ebay.app.gdpr.repository.GdprRepositoryImpl

class GdprLifecycleObserver(
    private val gdprRepository: GdprRepository = GdprRepositoryImpl.instance
) : ActivityLifecycleListener {

    companion object {
        @JvmStatic
        val instance: GdprLifecycleObserver = Holder.INSTANCE
    }

    override fun onCreate(activity: BaseActivity) {}
    override fun onStart(activity: BaseActivity) {}
    override fun onResume(activity: BaseActivity) {
        showGdprDialogIfNeeded(activity)
    }
    override fun onPause(activity: BaseActivity) {}
    override fun onStop(activity: BaseActivity) {}
    override fun onDestroy(activity: BaseActivity) {}

    private fun showGdprDialogIfNeeded(activity: BaseActivity) {
       // take(1) ends the subscription after one value, so later repository changes cannot reopen
       // the dialog until the next resume; the tag check stops a second dialog stacking on
       // repeated resumes.
       gdprRepository.observeGdprRequired()
            .take(1)
            .filter { it && shouldShowGdpr(activity) && !isGdprDialogShown(activity) }
            .subscribeWithNext {
                val dialog = GdprDialogFragment()
                dialog.show(activity as Activity, activity.supportFragmentManager, "gdpr_dialog_tag")
            }
    }

    private object Holder {
        val INSTANCE = GdprLifecycleObserver()
    }
}
