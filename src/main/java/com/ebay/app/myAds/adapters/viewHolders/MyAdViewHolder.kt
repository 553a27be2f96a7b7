/*
 * Binds one ad row in the user's own ad list. It finds or inflates the row's subviews once, then
 * offers show, hide and text setters and click bindings that a MyAdsViewHolder binder calls to
 * shape the row. That binder is built anew on every read of itemHandler and decides whether the
 * feature list exists. The feature list listener is attached in onAttached and removed in
 * onDetached. Clicks on the action button layout open payment, start a purchase, toggle
 * activation, edit, repost, or expand and collapse the row. The autos link opens a URL through a
 * CustomTabClient, which is closed when the link is hidden or the row is detached.
 */
package com.ebay.app.myAds.adapters.viewHolders

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ebay.app.R
import com.ebay.app.common.adDetails.RepostAdController
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.adapters.cards.AdViewHolder
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.customtabs.CustomTabClient
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.featurePurchase.FeatureConstants
import com.ebay.app.featurePurchase.activities.RepostWithBumpUpActivity
import com.ebay.app.featurePurchase.models.PurchasableFeature
import com.ebay.app.featurePurchase.models.PurchasableItemOrder
import com.ebay.app.featurePurchase.views.FeatureListListener
import com.ebay.app.featurePurchase.views.PurchasableFeatureListView
import com.ebay.app.featurePurchase.views.PurchasableFeatureRenderer
import com.ebay.app.myAds.MakePaymentDialogHelper
import com.ebay.app.myAds.adapters.MyAdsAdapter
import com.ebay.app.myAds.repositories.MyAdsRepository
import com.ebay.app.postAd.activities.AbstractEditAdActivity
import com.ebay.app.xpromo.dialogs.XPromoDialog
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.intentFor

class MyAdViewHolder(
        adView: View,
        adapter: MyAdsAdapter,
        itemInteractionListener: BaseRecyclerViewAdapter.ItemInteractionListener)
    : AdViewHolder<MyAdsAdapter>(adView, adapter, itemInteractionListener) {

    /**
     * Every view reference is nullable and reached with safe calls, so a setter whose view is
     * absent does nothing.
     */
    private var promoteView: View? = null
    private var autosLinkOutView: View? = null
    private var statusTextView: TextView? = null
    private var actionButton: TextView? = null
    private var listingTypeView: TextView? = null
    private var actionButtonLayout: LinearLayout? = null
    private var myAdsLinkOutIcon: ImageView? = null
    private var featureContainer: ViewGroup? = null
    private var featureProgressBar: ProgressBar? = null
    private var featureListView: PurchasableFeatureListView? = null
    /**
     * Holds the CustomTabClient between link clicks; dismissProgress closes it and sets it back to
     * null.
     */
    private var progressDialog: CustomTabClient? = null

    init {
        // Inflating replaces the stub in the hierarchy, and the view it returns is kept as
        // promoteView.
        promoteView = adView.findViewById<ViewStub>(R.id.promote_stub).inflate()
        statusTextView = adView.findViewById(R.id.status_text)
        actionButton = adView.findViewById(R.id.action_button)
        actionButtonLayout = adView.findViewById(R.id.action_button_layout)
        myAdsLinkOutIcon = adView.findViewById(R.id.link_out_icon_my_ads)
        listingTypeView = adView.findViewById(R.id.ad_listing_type)

        // The feature stub is inflated only when the feature list is enabled. Otherwise the feature
        // container, progress bar and list stay null, and their show and hide calls do nothing.
        adView.findViewById<ViewStub>(R.id.my_ad_feature_stub).run {
            // itemHandler has no backing field, so reading it in init works even though it is
            // declared further down; each read builds a new binder.
            if (itemHandler.isFeatureListEnabled()) {
                featureContainer = inflate() as ViewGroup
                featureProgressBar = adView.findViewById(R.id.my_ad_feature_progress_bar)
                featureListView = adView.findViewById(R.id.ad_feature_list_view)
            }
        }

        // The autos link stub is always inflated, unlike the feature stub.
        autosLinkOutView = adView.findViewById<ViewStub>(R.id.my_ad_autos_link_out).inflate()
    }

    /**
     * Each access calls createAdBinder with a new empty Ad and returns a new MyAdsViewHolder, so
     * state set on one instance isn't visible through the next access.
     */
    private val itemHandler: MyAdsViewHolder
        get() = createAdBinder(Ad())

    /**
     * The ad argument is not used; the binder is built from this view holder alone.
     */
    override fun createAdBinder(ad: Ad): MyAdsViewHolder {
        return MyAdsViewHolder(this)
    }

    override fun onAttached() {
        super.onAttached()

        itemHandler.run {
            if (isFeatureListEnabled()) {
                // The binder must implement FeatureListListener, or the cast throws.
                featureListView?.setOnAdOrderChangedListener(itemHandler as FeatureListListener)
            }
        }
    }

    override fun onDetached() {
        super.onDetached()

        itemHandler.run {
            if (isFeatureListEnabled()) {
                // Clearing the listener and closing any open tab undo onAttached, so a detached
                // row holds neither.
                featureListView?.setOnAdOrderChangedListener(null)
                dismissProgress()
            }
        }
    }

    fun setPromoteBackground(res: Int) {
        promoteView?.setBackgroundResource(res)
    }

    fun setStatusText(statusText: String) {
        statusTextView?.apply {
            text = statusText
            visibility = View.VISIBLE
        }
    }

    fun setStatusTextColor(colorRes: Int) {
        statusTextView?.apply {
            // The labelled this picks the view holder's context, because inside apply an
            // unqualified context would be the TextView's own.
            setTextColor(ContextCompat.getColor(this@MyAdViewHolder.context, colorRes))
            visibility = View.VISIBLE
        }
    }

    fun setStatusIcon(drawable: Drawable?) {
        // The drawable goes on the left side; passing null removes the icon.
        statusTextView?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    fun hideStatusText() {
        statusTextView?.visibility = View.GONE
    }

    fun setListingType(listingTypeText: String, textColor: Int) {
        listingTypeView?.apply {
            text = listingTypeText
            setTextColor(textColor)
            visibility = View.VISIBLE
        }
    }

    fun hideListingType() {
        listingTypeView?.visibility = View.GONE
    }

    fun setActionButtonText(textId: Int) {
        actionButton?.apply {
            setText(textId)
            visibility = View.VISIBLE

            // The surrounding layout is shown as well, because the click listeners are set on it
            // and hideActionButtonLayout hides the whole layout.
            actionButtonLayout?.visibility = View.VISIBLE
        }
    }

    fun setActionButtonText(actionText: String) {
        actionButton?.apply {
            text = actionText
            visibility = View.VISIBLE

            actionButtonLayout?.visibility = View.VISIBLE
        }
    }

    fun showMyAdsLinkOutIcon() {
        myAdsLinkOutIcon?.visibility = View.VISIBLE
    }

    fun hideMyAdsLinkOutIcon() {
        myAdsLinkOutIcon?.visibility = View.GONE
    }

    fun bindBumpUpClick(ad: Ad) {
        actionButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The adapter and position are read at click time, so the row's current position
                // is used rather than one captured at bind time.
                val adapter = adapter
                val adapterPosition = adapterPosition
                // When guests are allowed, every tap goes to the payment page, ahead of any
                // feature list or purchase logic.
                if (AppConfig.instanceOf().isGuestAllowed) {
                    MakePaymentDialogHelper.getInstance().openPaymentPage(MiscUtils.findActivity(context))
                } else {
                    itemHandler.run {
                        // With the feature list, the click toggles this ad's expanded state and redraws only
                        // this row. Without it, the click starts a purchase, and nothing happens if
                        // there is no containing fragment.
                        if (isFeatureListEnabled()) {
                            if (adapter.isExpanded(ad.id)) {
                                adapter.collapse(ad.id)
                            } else {
                                adapter.expand(ad.id)
                            }
                            adapter.notifyItemChanged(adapterPosition)
                        } else {
                            // Purchase Feature.
                            val fragment = adapter.containingFragment
                            if (fragment != null) {
                                // The checkout order carries this ad's id and the MY_ADS selling
                                // point.
                                AppConfig.instanceOf().createPurchaseFlow(fragment.drawerActivity)
                                        .startCheckout(PurchasableItemOrder(ad.id, FeatureConstants.SellingPoint.MY_ADS))
                            }
                        }
                    }
                }
            }
        })
    }

    fun bindRelistClick(ad: Ad) {
        actionButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val config = AppConfig.instanceOf()
                // Guests go to the payment page. Otherwise the orders page opens if it is enabled,
                // and a feature checkout starts if it is not.
                if (config.isGuestAllowed) {
                    MakePaymentDialogHelper.getInstance().openPaymentPage(MiscUtils.findActivity(context))
                } else {
                    if (config.isOpenOrdersPageEnabled) {
                        openOrdersPage()
                    } else {
                        orderFeature(ad)
                    }
                }
            }
        })
    }

    private fun openOrdersPage() {
        // Unlike the guest path, this looks up the activity with findFragmentActivity.
        MakePaymentDialogHelper.getInstance()
                .openPaymentPage(MiscUtils.findFragmentActivity(context))
    }

    private fun orderFeature(ad: Ad) {
        // An inactive ad logs ActivateAdBegin and an active one logs DeactivateAdBegin, with page
        // name VIP, before checkout starts.
        val isDeactivated = !ad.isActive
        AnalyticsBuilder()
                .setAd(ad)
                .setPageName("VIP")
                .trackSecondaryAction(if (isDeactivated)
                    "ActivateAdBegin"
                else
                    "DeactivateAdBegin")

        val fragment = adapter.containingFragment
        if (fragment != null) {
            AppConfig.instanceOf().createPurchaseFlow(fragment.drawerActivity)
                    .startCheckout(PurchasableItemOrder(ad.id, FeatureConstants.SellingPoint.MY_ADS))
        }
    }

    fun bindActivateClick(ad: Ad) {
        actionButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both events are worked out from the state before the toggle: an inactive ad logs
                // ActivateAdBegin and then ActivateAdAttempt.
                val isDeactivated = !ad.isActive
                AnalyticsBuilder()
                        .setAd(ad)
                        .useDefaultPageName()
                        .trackSecondaryAction(if (isDeactivated)
                            "ActivateAdBegin"
                        else
                            "DeactivateAdBegin")
                AnalyticsBuilder()
                        .setAd(ad)
                        .useDefaultPageName()
                        .trackSecondaryAction(if (isDeactivated)
                            "ActivateAdAttempt"
                        else
                            "DeactivateAdAttempt")
                // The toggle goes through the shared repository; nothing in this row changes
                // directly.
                MyAdsRepository.getInstance().toggleAdActive(ad)
            }
        })
    }

    fun bindEditClick(ad: Ad) {
        actionButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                AnalyticsBuilder()
                        .setAd(ad)
                        .setPageName("MyAdsMain")
                        .trackSecondaryAction("EditAdBegin")

                // Only the ad id goes into the edit intent.
                val intent = AbstractEditAdActivity.createEditIntent(ad.id)
                context.startActivity(intent)
            }
        })
    }

    fun bindRepostClick(ad: Ad) {
        actionButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                repostAd(ad)
            }
        })

    }

    fun repostAd(ad: Ad) {
        val controller = RepostAdController(ad)
        controller.repost()
    }

    fun startRepostWithBumpUp(ad: Ad, bumpUp: PurchasableFeature) {
        // The ad and the feature travel in one bundle under the keys ad and bump_up, stored as the
        // args extra.
        val bundle = bundleOf("ad" to ad, "bump_up" to bumpUp)
        context.startActivity(context.intentFor<RepostWithBumpUpActivity>("args" to bundle))
    }

    fun bindFeatureRepostClick(ad: Ad) {
        actionButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Loads the ad's features and selects them for the repost.
                itemHandler.loadFeaturesAndRepost(ad)
            }
        })
    }

    fun clearClickListener() {
        // A view keeps a single click listener, so this removes whichever bind call came last;
        // each bind call also replaces the one before it.
        actionButtonLayout?.setOnClickListener(null)
    }

    fun hideActionButtonLayout() {
        actionButtonLayout?.visibility = View.GONE
    }

    fun showFeatureContainer() {
        featureContainer?.visibility = View.VISIBLE
    }

    fun hideFeatureContainer() {
        featureContainer?.visibility = View.GONE
    }

    fun showFeatureList() {
        featureListView?.visibility = View.VISIBLE
    }

    fun hideFeatureList() {
        featureListView?.visibility = View.GONE
    }

    fun showFeatureProgress() {
        featureProgressBar?.visibility = View.VISIBLE
    }

    fun hideFeatureProgress() {
        featureProgressBar?.visibility = View.GONE
    }

    fun showAutosLink() {
        autosLinkOutView?.visibility = View.VISIBLE
    }

    fun hideAutosLink() {
        autosLinkOutView?.visibility = View.GONE
        // Hiding the link also closes any tab opened through it.
        dismissProgress()
    }

    fun renderFeatures(ad: Ad) {
        // Does nothing when the feature list was not inflated in init.
        featureListView?.run {
            PurchasableFeatureRenderer(this@MyAdViewHolder.adapter.containingFragment)
                    .renderAdFeatures(this, ad, this@MyAdViewHolder.adapter, false, true, itemHandler as FeatureListListener)
        }
    }

    fun bindMoveUrl(moveUrl: String) {
        autosLinkOutView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opening the URL and tracking both happen only inside the XPromoDialog.show
                // callback, not on the click itself.
                XPromoDialog.show(context) {
                    showProgress(moveUrl)
                    AnalyticsBuilder()
                            .setLabel("btn=MyAds; to=SVIP")
                            .trackSecondaryAction("MoVeMyAdsClick")
                }
            }
        })
    }

    private fun showProgress(moveUrl: String) {
        // Created lazily on the first link open and reused afterwards until dismissProgress clears
        // it.
        if (progressDialog == null) {
            progressDialog = CustomTabClient(context)
        }
        progressDialog?.open(moveUrl)
    }

    private fun dismissProgress() {
        progressDialog?.run {
            close()
            // Setting the field to null after close makes the next showProgress create a new
            // client.
            progressDialog = null
        }
    }
}
