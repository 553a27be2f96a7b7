/*
 * Details step of the post-ad flow. It inflates the required and optional details views into the
 * parent's content block, refreshes them on each resume and reports validity from both. When the
 * trim promo is enabled, a CarTrimManager refreshes the trim options on resume and on each
 * PostAdDetailsChangedEvent. Those events arrive only while the fragment is registered, between
 * onStart and onStop. onStop also clears the shared disposables.
 */
package com.ebay.app.postAd.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.config.MoveXPromoConfig
import com.ebay.app.postAd.events.PostAdDetailsChangedEvent
import com.ebay.app.postAd.utils.CarTrimManager
import com.ebay.app.postAd.views.PostAdOptionalDetailsView
import com.ebay.app.postAd.views.PostAdRequiredDetailsView
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PostAdDetailsFragment : PostAdSpokeFragment() {

    private var requiredDetailsView: PostAdRequiredDetailsView? = null
    private var optionalDetailsView: PostAdOptionalDetailsView? = null
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Null unless the trim promo is enabled, so every use goes through a null-safe call.
     */
    private var presenter: CarTrimManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // With attachToRoot true, inflate returns contentBlock itself, so the lookups below search
        // the whole content block.
        val postSpokeView = inflater.inflate(R.layout.post_ad_required_details_spoke_fragment, contentBlock, true)
        requiredDetailsView = postSpokeView.findViewById(R.id.post_ad_required_details) as PostAdRequiredDetailsView?
        optionalDetailsView = postSpokeView.findViewById(R.id.post_ad_optional_details) as PostAdOptionalDetailsView?
        if (MoveXPromoConfig().isTrimPromoEnabled) presenter = CarTrimManager(getAd(), disposables)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateCompleteState(false)
    }

    override fun onStart() {
        super.onStart()
        // The check keeps a second onStart from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (requiredDetailsView != null)
            requiredDetailsView!!.refresh()
        if (optionalDetailsView != null)
            optionalDetailsView!!.refresh()
        presenter?.refreshTrimOptions()
    }

    override fun onStop() {
        super.onStop()
        // clear disposes the current subscriptions but leaves the container usable for the next
        // start.
        disposables.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: PostAdDetailsChangedEvent) {
        presenter?.refreshTrimOptions()
    }

    override fun isValid(): Boolean {
        // Elvis binds tighter than &&. An absent view counts as valid, so the screen is valid
        // only when every present view is valid.
        return requiredDetailsView?.isValid ?: true && optionalDetailsView?.isValid ?: true
    }

    override fun highlightErrors() {
        super.highlightErrors()
        if (requiredDetailsView != null)
            // The errors are shown on the required fields.
            requiredDetailsView!!.showError()
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.PostDetails)
    }

    override fun getScreenName(): String {
        return "PostAdDetails"
    }

    companion object {

        /**
         * Keeps the flag in the fragment arguments under "highlightErrorsOnCreate" so it survives
         * recreation.
         */
        fun newInstance(highlightErrorsOnCreate: Boolean): PostAdDetailsFragment {
            val fragment = PostAdDetailsFragment()
            val args = Bundle()
            args.putBoolean("highlightErrorsOnCreate", highlightErrorsOnCreate)
            fragment.arguments = args
            return fragment
        }
    }
}
