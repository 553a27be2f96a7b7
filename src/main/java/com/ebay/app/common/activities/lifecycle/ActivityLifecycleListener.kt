/*
 * Defines callbacks that receive a BaseActivity at each lifecycle stage; GdprLifecycleObserver
 * implements them but acts only in onResume.
 */
package com.ebay.app.common.activities.lifecycle

import com.ebay.app.common.activities.BaseActivity

interface ActivityLifecycleListener {
    fun onCreate(activity: BaseActivity)
    fun onStart(activity: BaseActivity)
    fun onResume(activity: BaseActivity)
    fun onPause(activity: BaseActivity)
    fun onStop(activity: BaseActivity)
    fun onDestroy(activity: BaseActivity)
}
