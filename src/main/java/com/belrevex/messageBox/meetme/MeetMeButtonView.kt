/*
 * Shows an image button only when the configured meet-me settings differ from the default, and in
 * that case opens the meet-me hub when it is clicked. The enabled check runs once and decides both
 * visibility and whether click handling and lifecycle observation are set up. The click
 * subscription is held in the shared disposable, which is cleared when the lifecycle reaches
 * destroy.
 */
package com.belrevex.messageBox.meetme

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import com.belrevex.messageBox.MeetMeConfig
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.analytics.AnalyticsHelper
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.extensions.setVisible
import com.belrevex.messageBox.extensions.subscribeWithErrorLog
import com.belrevex.messageBox.lifecycle.DisposableOwner
import com.belrevex.messageBox.meetme.hub.MeetMeHubActivity
import com.belrevex.messageBox.views.LifecycleContextView
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class MeetMeButtonView constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs), DisposableOwner, LifecycleContextView {

    override val disposable = CompositeDisposable()

    /**
     * Evaluated once and cached, so a config change after construction does not change visibility
     * or click handling.
     */
    private val meetMeEnabled by lazy {
        MessageBox.instance.provider.config.meetMeConfig != MeetMeConfig.DefaultMeetMeConfig
    }

    init {
        id = R.id.mb_id_startMeetMeButton
        setVisible(meetMeEnabled)

        if (meetMeEnabled) {
            // Observing the lifecycle is what makes onDestroy run and release the click
            // subscription, so it is only needed when clicks are bound.
            lifecycle.addObserver(this)
            bindClicks()
        }
    }

    private fun bindClicks() {
        // throttleFirst passes the first click and drops any others within one second, so a double
        // tap starts the hub only once.
        clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeWithErrorLog {
                AnalyticsHelper.instance.trackEvent("MeetMeRequestBegin")
                MeetMeHubActivity.start(context, "")
            }.addTo(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposable ends the click subscription.
        DisposableOwner.DisposableHelper.clear(this)
    }
}
