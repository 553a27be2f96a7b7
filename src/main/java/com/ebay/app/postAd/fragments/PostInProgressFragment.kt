/*
 * Shows the screen for an ad post that is still being sent and turns each PostAdResult into a
 * visible state. The fragment only draws and navigates, while its presenter holds the logic. The
 * presenter reads the arguments in onCreate, replays any pending sticky result in onStart and
 * requests a sponsored ad once the view exists. Results arrive on the main thread only between
 * onResume and onPause. The presenter then calls back into showProgress, showNetworkError,
 * showCancelled or showPostComplete.
 */
package com.ebay.app.postAd.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.postAd.activities.PostCompleteActivity
import com.ebay.app.postAd.fragments.presenters.PostInProgressFragmentPresenter
import com.ebay.app.postAd.transmission.PostAdResult
import com.ebay.app.userAccount.UserAccountManager
import kotlinx.android.synthetic.main.syi_ad_in_progress.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.imageResource

class PostInProgressFragment : BaseFragment() {

    /**
     * Built lazily on first use, which is restoreState in onCreate, and keeps a reference to this
     * fragment for all its view callbacks.
     */
    private val presenter by lazy { PostInProgressFragmentPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.restoreState(arguments)
    }

    override fun onStart() {
        // Runs before super.onStart, and the presenter may handle a pending sticky result here.
        // That can update views already inflated in onViewCreated or start another activity.
        presenter.onStart()
        super.onStart()
    }

    override fun onResume() {
        super.onResume()

        // EventBus throws if the same subscriber registers twice, so the check lets repeated
        // resumes register safely.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.syi_ad_in_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.showSponsoredAd()
    }

    /**
     * The MAIN thread mode makes the presenter's view updates run on the UI thread whatever thread
     * posted the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PostAdResult) {
        presenter.handleResult(event)
    }

    fun showCancelled() {
        progressTitle.text = getString(R.string.postAsyncCancelContent)
        // The cancelled state clears the subtitle and hides the progress bar so only the title and
        // the cancelled icon remain.
        progressSubTitle.text = ""
        postProgressBar.visibility = View.GONE
        postProgressIcon.imageResource = R.drawable.ic_upload_cancelled_72dp
    }

    /**
     * Each button captures this result. Retry starts the service from its retry intent and hides
     * the error panel. Cancel opens its notification intent and closes the screen.
     */
    fun showNetworkError(result: PostAdResult.PostFailure?) {
        networkErrorContainer.visibility = View.VISIBLE
        retryButton.setOnClickListener {
            context?.startService(result?.createRetryIntent())
            networkErrorContainer.visibility = View.GONE
        }
        cancelButton.setOnClickListener {
            context?.startActivity(result?.createNotificationIntent())
            finish()
        }
    }

    fun showProgress(progressTitleText: String, progressSubTitleText: String) {
        // Hiding the error panel lets a later progress update after a retry replace the network
        // error view.
        networkErrorContainer.visibility = View.GONE
        progressTitle.text = progressTitleText
        progressSubTitle.text = progressSubTitleText
    }

    fun showPostComplete(ad: Ad) {
        // Login state is read when the post completes, not when the screen opened.
        startActivity(PostCompleteActivity.createIntent(ad, UserAccountManager.getInstance().isLoggedIn))
    }
}
