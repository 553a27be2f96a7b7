/*
 * Binds one ad to a card view in a recycler list and exposes small show, hide and set operations
 * on the card's parts. Every child view is looked up once, at construction, and may be absent from
 * a given layout, so each operation does nothing when its view is missing. bind hands this holder
 * and the ad to a presenter picked by the ad's provider. Two pieces of state are shared across
 * calls: a ConstraintSet reused by the price-alignment methods, and a lazily cached placeholder
 * drawable used by both the placeholder and image-loading paths.
 */
package com.ebay.app.common.adapters.cards

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import com.apptentive.android.sdk.Apptentive
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ebay.app.R
import com.ebay.app.common.adDetails.AdImageLoader
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.AnalyticsUtils
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.crosspromo.CrossPromoItem
import com.ebay.app.common.customtabs.CustomTabClient
import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.AdPrice
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AnimationUtils
import com.ebay.app.common.utils.EbayImageUrlOptimizer
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.views.ad.AdFeatureBulletPoints
import com.ebay.app.common.views.ad.AdPartnerView
import com.ebay.app.common.views.ad.AdPriceView
import com.ebay.app.recommendations.activities.SimilarAdListActivity
import com.ebay.app.search.views.XPromoSearchView
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.favorites.cache.WatchlistCache

open class AdViewHolder<T : AdListRecyclerViewAdapter> @JvmOverloads constructor(
    adView: View,
    open val adapter: T,
    open val itemInteractionListener: BaseRecyclerViewAdapter.ItemInteractionListener,
    val appConfig: AppConfig = AppConfig.instanceOf()
) : BaseAdViewHolder<Ad>(adView) {

    /**
     * Every view field is nullable because findViewById returns null when the inflated layout has
     * no view with that id. One holder class can therefore serve several card layouts, each with a
     * different subset of these views.
     */
    private val image: ImageView?
    private val attributes: TextView?
    private val price: TextView?
    private val postDate: TextView?

    private val srpConstraintLayout: ConstraintLayout? =
        adView.findViewById(R.id.srp_constraint_layout)
    private val activationOverlay: ImageView?
    private val wantedLabel: TextView?
    private val adTitle: TextView?
    private val city: TextView?
    private val imagePlaceholder: ImageView?
    private val currencyLeft: TextView?
    private val currencyRight: TextView?
    private val topAdArrow: ImageView?
    private val favoritesToggle: ToggleButton?
    private val favoritesTouchTarget: View?
    private val partnerTag: AdPartnerView?
    private val linkOutIcon: ImageView?
    private val notAvailableMessage: TextView?
    private val findSimilarButton: Button?
    private val progressBar: View?
    private val vehicleReportText: TextView?
    private val badge: ImageView?
    private val crossPromotion: XPromoSearchView?
    protected val priceView: AdPriceView?

    private val constraintSet = ConstraintSet()
    private val centerGuideline: Guideline?
    private val featureBanner: TextView?
    private val featureBulletPoints: AdFeatureBulletPoints?

    // Lazy load this drawable on demand and then cache it here
    private var placeholderDrawable: Drawable? = null
        get() {
            // The drawable is resolved on first access and cached. While image is null nothing is
            // cached, so the lookup is tried again on each read. A height that converts to 133 dp
            // selects the 136 drawable. A height of 120 dp selects the 120 drawable, and so does a
            // non-positive height such as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
            if (field == null && image != null) {
                val height = image!!.layoutParams.height
                if (height > 0 && ViewUtils.pxToDp(height, resources) > 128) {
                    field = ResourcesCompat.getDrawable(resources, R.drawable.ic_no_image_srp_136, context.theme)
                } else {
                    field = ResourcesCompat.getDrawable(resources, R.drawable.ic_no_image_srp_120, context.theme)
                }
            }

            return field
        }

    /**
     * A Kotlin val without an initializer must be assigned exactly once before construction ends,
     * so every such view field is set here. srpConstraintLayout is already set by its own
     * initializer.
     */
    init {

        activationOverlay = adView.findViewById(R.id.activation_overlay)
        wantedLabel = adView.findViewById(R.id.wanted_label)
        adTitle = adView.findViewById(R.id.ad_title)
        attributes = adView.findViewById(R.id.ad_attributes)
        city = adView.findViewById(R.id.ad_city)
        image = adView.findViewById(R.id.ad_image)
        imagePlaceholder = adView.findViewById(R.id.ad_image_placeholder)
        price = adView.findViewById(R.id.ad_price)
        currencyLeft = adView.findViewById(R.id.superscript_currency_left)
        currencyRight = adView.findViewById(R.id.superscript_currency_right)
        postDate = adView.findViewById(R.id.post_date)
        topAdArrow = adView.findViewById(R.id.top_ad_arrow)
        favoritesToggle = adView.findViewById(R.id.favorites_toggle)
        favoritesTouchTarget = adView.findViewById(R.id.favorites_toggle_touch_target)
        partnerTag = adView.findViewById(R.id.partner_tag)
        linkOutIcon = adView.findViewById(R.id.link_out_icon)
        notAvailableMessage = adView.findViewById(R.id.ad_not_available_message)
        findSimilarButton = adView.findViewById(R.id.find_similar_items_button)
        progressBar = adView.findViewById(R.id.ad_progress_bar)
        vehicleReportText = adView.findViewById(R.id.ad_card_vehichle_report_text)
        badge = adView.findViewById(R.id.ad_card_badge)
        crossPromotion = adView.findViewById(R.id.cross_promotion)
        priceView = adView.findViewById(R.id.ad_price_view)
        centerGuideline = adView.findViewById(R.id.center_vertical_guideline)
        featureBanner = adView.findViewById(R.id.feature_banner)
        featureBulletPoints = adView.findViewById(R.id.feature_bullet_points)
    }

    /**
     * Returns a new presenter on each call, so every bind gets a fresh one. A null provider, or
     * any provider other than the two listed, falls through to the base AdCardPresenter.
     */
    open fun createAdBinder(ad: Ad): AdCardPresenter<*> {
        if (ad.adProvider != null) {
            when (ad.adProvider) {
                AdInterface.AdProvider.CAS_AD -> return MerchantAdViewHolder(this)
                AdInterface.AdProvider.EBAY_AD -> return StandardAdCardPresenter(this)
                else -> {
                }
            }
        }
        return AdCardPresenter(this)
    }

    override fun bind(ad: Ad) {
        createAdBinder(ad).bind(ad)
    }

    /**
     * False whenever the item is null or this layout has no cross-promotion view.
     */
    fun crossPromoContains(adInfo: CrossPromoItem?): Boolean {
        return adInfo != null && (crossPromotion != null && crossPromotion.contains(adInfo))
    }

    /** Launches the cross-promotion link through the custom tab; false when this card has none. */
    fun handleCrossPromotionClick(customTabClient: CustomTabClient): Boolean {
        return crossPromotion?.handledCrossPromoLaunch(customTabClient) ?: false
    }

    /**
     * The display type belongs to the adapter, so every holder created by one adapter reports the
     * same value.
     */
    override fun getDisplayType(): AdListRecyclerViewAdapter.DisplayType {
        return adapter.displayType
    }

    /**
     * adapterPosition is read when the click happens, not when the listener is set, so a holder
     * that has moved reports its current position.
     */
    open fun setItemClickListener() {
        itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                itemInteractionListener.onItemClick(view, adapterPosition)
            }
        })
    }

    open fun clearItemClickListener() {
        itemView?.setOnClickListener(null)
    }

    /**
     * Returning true consumes the long press, so no ordinary click is also delivered for the same
     * gesture.
     */
    open fun setItemLongClickListener() {
        itemView?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                itemInteractionListener.onItemLongPressed(adapterPosition)
                return true
            }
        })
    }

    open fun clearItemLongClickListener() {
        itemView?.setOnLongClickListener(null)
    }

    open fun setProgressBarVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Toggles the overlay and also sets the view's activated state, which state-list backgrounds
     * can react to.
     */
    open fun setActivated(shouldActivate: Boolean) {
        activationOverlay?.visibility = if (shouldActivate) View.VISIBLE else View.GONE
        itemView?.isActivated = shouldActivate
    }

    /**
     * This and the next two methods read the cross-promotion view's visibility when they are
     * called. Their effect therefore depends on the state that view is in at that moment.
     */
    open fun setCrossPromoBackground() {
        if (crossPromotion != null && crossPromotion.visibility == View.VISIBLE) {
            setCardBackground(R.color.cross_promo_srp_card_background)
        }
    }

    open fun setCrossPromoPriceColor() {
        if (crossPromotion != null && crossPromotion.visibility == View.VISIBLE) {
            setPriceTextColor(R.color.cross_promo_srp_card_price)
        }
    }

    open fun hideCrossPromoFavorites() {
        if (crossPromotion != null && crossPromotion.visibility == View.VISIBLE) {
            hideFavorites()
        }
    }

    open fun showCrossPromo(ad: Ad) {
        crossPromotion?.bindAd(ad, adapter.pageType)
    }

    open fun setWantedLabelVisible(visible: Boolean) {
        wantedLabel?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun setTitle(title: String) {
        if (adTitle != null) {
            adTitle.text = title
            adTitle.visibility = View.VISIBLE
        }
    }

    open fun setTitleMaxLines(maxLines: Int) {
        adTitle?.maxLines = maxLines
    }

    open fun setStrikeThroughPrice(price: String) {
        priceView?.setStrikeThroughPriceText(price)
    }

    open fun clearPriceView() {
        priceView?.clearCurrencySymbols()
    }

    open fun hidePriceView() {
        priceView?.hidePriceSecondary()
    }

    open fun showPriceView() {
        priceView?.hidePriceTertiary()
    }

    /**
     * colorId is a color resource id. It is resolved against this card's context before being
     * handed to the price view.
     */
    open fun setPriceTextColor(colorId: Int) {
        priceView?.setPriceAndCurrencySymbolTextColor(ContextCompat.getColor(context, colorId))
    }

    /**
     * setAttributes and clearAttributes are a pair: clearing empties the text and removes the view
     * from layout with GONE rather than INVISIBLE.
     */
    open fun setAttributes(attributeFieldText: String) {
        if (attributes != null) {
            attributes.text = attributeFieldText
            attributes.visibility = View.VISIBLE
        }
    }

    open fun clearAttributes() {
        if (attributes != null) {
            attributes.text = null
            attributes.visibility = View.GONE
        }
    }

    /**
     * The visibility argument is applied as given, so callers pass View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    open fun setVehicleReport(ad: Ad, visibility: Int, text: String) {
        if (vehicleReportText != null) {
            vehicleReportText.visibility = visibility
            vehicleReportText.text = text
        }
    }

    open fun setCity(city: String) {
        if (this.city != null) {
            this.city.text = city
            this.city.visibility = View.VISIBLE
        }
    }

    open fun hideCity() {
        city?.visibility = View.GONE
    }

    open fun setPostDate(timeStamp: String) {
        if (this.postDate != null) {
            this.postDate.text = timeStamp
            this.postDate.visibility = View.VISIBLE
        }
    }

    open fun clearPostDate() {
        if (this.postDate != null) {
            this.postDate.text = null
            this.postDate.visibility = View.GONE
        }
    }

    open fun setImageScaleType(scaleType: ImageView.ScaleType) {
        image?.scaleType = scaleType
    }

    private fun hasImagePlaceholder(): Boolean {
        return imagePlaceholder != null
    }

    /**
     * There are two placeholder modes. When the layout has a separate placeholder view, the image
     * is made transparent and that view is shown. Otherwise the cached placeholder drawable is put
     * into the image itself.
     */
    open fun updateImagePlaceholder() {
        if (hasImagePlaceholder()) {
            image?.setImageResource(R.color.transparent)
            imagePlaceholder?.visibility = View.VISIBLE
        } else {
            this.image?.setImageDrawable(placeholderDrawable)
        }
    }

    /**
     * Returns at once on tablets, so no image request is made there.
     */
    open fun loadImage(imageUrl: String) {
        if (MiscUtils.isTablet()) {
            return
        }

        // The override size comes from whatever drawable the image holds right now, for example a
        // placeholder set by updateImagePlaceholder. With no drawable, both width and height are
        // 0.
        val width = if (image?.drawable != null) image!!.drawable.intrinsicWidth else 0

        val height = if (image?.drawable != null) image!!.drawable.intrinsicHeight else 0

        var request = GlideHelper.getRequestManager(context)
            .load(imageUrl)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
            .overrideSize(width, height)
            .centerInside()
            .transitionOptionsFor(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(FADE_DURATION))

        // Only URLs recognised as image-service URLs get the THUMBNAIL_SCALE multiplier. Other
        // URLs load without it.
        if (isOptimizableUrl(imageUrl)) {
            request = request.sizeMultiplierFor(THUMBNAIL_SCALE)
        }

        if (hasImagePlaceholder()) {
            // Both callbacks return false, so Glide still performs its default handling of the
            // result. The separate placeholder view is hidden only on success, so after a failed
            // load it stays visible.
            request = request.listenerFor(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    targetIn: Target<Drawable>,
                    isFirstResourceIn: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resourceIn: Drawable,
                    modelIn: Any,
                    targetIn: Target<Drawable>,
                    dataSourceIn: DataSource,
                    isFirstResourceIn: Boolean
                ): Boolean {
                    imagePlaceholder?.visibility = View.GONE
                    return false
                }
            })
        } else {
            // In the in-image placeholder mode, the cached drawable is shown through the request
            // while loading.
            request = request.placeholder(placeholderDrawable)
        }

        // The request is started only when the layout has an image view to load into.
        if (image != null) {
            request!!.into(image!!)
        }
    }

    private fun isOptimizableUrl(imageUrl: String): Boolean {
        return EbayImageUrlOptimizer.isImageServiceUrl(imageUrl)
    }

    /**
     * Reports the size of the drawable in the image at call time, using 0 when there is none. The
     * cached values therefore depend on whether a placeholder or the loaded image is showing when
     * this runs.
     */
    fun trackImageSize(adId: String, imageUrl: String?) {
        val width = if (image?.drawable != null) image!!.drawable.intrinsicWidth else 0

        val height = if (image?.drawable != null) image?.drawable?.intrinsicHeight ?: 0 else 0

        AdImageLoader.instance.cacheAdImageInfo(adId, imageUrl, width, height)
    }

    open fun setImageResource(resourceId: Int) {
        if (image != null) {
            image!!.setImageResource(resourceId)
        }
    }

    open fun setPrice(text: String) {
        if (price != null) {
            price.text = text
            price.visibility = View.VISIBLE
        }
    }

    /**
     * Shows and fills the price view and returns true. Returns false without changing anything
     * when this layout has no price view.
     */
    fun bindPriceView(adPrice: AdPrice): Boolean {
        if (priceView != null) {
            priceView.visibility = View.VISIBLE
            priceView.setPrice(adPrice)
            return true
        }
        return false
    }

    /**
     * The size is taken in scaled pixels (sp), so it follows the user's font-size setting.
     */
    open fun setPriceTextSize(priceTextSize: Int) {
        price?.setTextSize(TypedValue.COMPLEX_UNIT_SP, priceTextSize.toFloat())
    }

    /**
     * Hides both the composite price view and the plain price text, whichever of them this layout
     * contains.
     */
    open fun hidePrice() {
        priceView?.visibility = View.GONE
        price?.visibility = View.GONE
    }

    /**
     * hidePartnerTag and hidePartnerTagAligned only re-anchor the price view, to the city and to
     * the partner tag respectively. When that anchor is absent from the layout, nothing changes.
     */
    open fun hidePartnerTag() {
        alignPriceBelow(city)
    }

    open fun hidePartnerTagAligned() {
        alignPriceBelow(partnerTag)
    }

    /**
     * Cloning copies the layout's current constraints for all of its children, so applyTo changes
     * only the price view's constraints edited here. TOP is cleared first, so the view is pinned
     * by its bottom edge alone and is not stretched between two anchors. The layout-params check
     * limits this to a price view that is a direct child of a ConstraintLayout. The result is a
     * price view at the parent's bottom, 12 dp to the right of the image.
     */
    open fun alignPriceView() {
        if (priceView != null && srpConstraintLayout != null && image != null
            &&
            priceView.layoutParams is ConstraintLayout.LayoutParams
        ) {
            constraintSet.clone(srpConstraintLayout)

            constraintSet.clear(priceView.id, ConstraintSet.TOP)
            constraintSet.connect(
                priceView.id, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                priceView.id, ConstraintSet.LEFT,
                image.id, ConstraintSet.RIGHT, ViewUtils.dpToPx(
                    12,
                    resources
                )
            )

            constraintSet.applyTo(srpConstraintLayout)
        }
    }

    /**
     * Connects the price view's bottom to the anchor's top, which places the price directly above
     * the anchor, with the same 12 dp left margin from the image. Because the shared constraintSet
     * is re-cloned on every call, no constraints carry over between calls.
     */
    fun alignPriceBelow(viewToAlignBelow: View?) {
        if (priceView != null && viewToAlignBelow != null && srpConstraintLayout != null && image != null
            &&
            priceView.layoutParams is ConstraintLayout.LayoutParams
        ) {
            constraintSet.clone(srpConstraintLayout)

            constraintSet.clear(priceView.id, ConstraintSet.TOP)
            constraintSet.connect(
                priceView.id, ConstraintSet.BOTTOM,
                viewToAlignBelow.id, ConstraintSet.TOP
            )
            constraintSet.connect(
                priceView.id, ConstraintSet.LEFT,
                image.id, ConstraintSet.RIGHT, ViewUtils.dpToPx(
                    12,
                    resources
                )
            )

            constraintSet.applyTo(srpConstraintLayout)
        }
    }

    /**
     * Only the text changes here; visibility stays as it was. showLeftCurrency or
     * showRightCurrency then chooses which of the two symbols appears.
     */
    open fun setCurrencySymbol(text: String) {
        if (currencyLeft != null) {
            currencyLeft.text = text
        }
        if (currencyRight != null) {
            currencyRight.text = text
        }
    }

    open fun clearCurrencySymbols() {
        if (currencyLeft != null) {
            currencyLeft.text = ""
            currencyLeft.visibility = View.GONE
        }
        if (currencyRight != null) {
            currencyRight.text = ""
            currencyRight.visibility = View.GONE
        }
    }

    open fun showLeftCurrency() {
        if (currencyLeft != null) {
            currencyLeft.visibility = View.VISIBLE
        }
        if (currencyRight != null) {
            currencyRight.visibility = View.GONE
        }
    }

    open fun showRightCurrency() {
        if (currencyLeft != null) {
            currencyLeft.visibility = View.GONE
        }
        if (currencyRight != null) {
            currencyRight.visibility = View.VISIBLE
        }
    }

    open fun showStrikeThroughCurrencyLeft() {
        priceView?.showStrikeThroughLeft()
    }

    open fun showStrikeThroughCurrencyRight() {
        priceView?.showStrikeThroughRight()
    }

    open fun showTopAdArrow() {
        if (topAdArrow != null) {
            topAdArrow.visibility = View.VISIBLE
        }
    }

    open fun hideTopAdArrow() {
        if (topAdArrow != null) {
            topAdArrow.visibility = View.GONE
        }
    }

    // The appropriate value (enabled/disabled) and listeners are inserted into the favorites toggle
    open fun bindFavoritesToggle(ad: Ad) {
        if (favoritesToggle != null) {
            favoritesToggle.visibility = View.VISIBLE

            val selectorDrawable = ViewUtils.getTintedDrawable(
                R.drawable.ic_favorite_selector,
                R.color.favorites_toggle_selector
            )
            favoritesToggle.background = selectorDrawable

            val watchlist = WatchlistCache.getInstance()
            favoritesToggle.setOnCheckedChangeListener(null)
            favoritesToggle.isChecked = watchlist.contains(ad)
            favoritesToggle.setOnCheckedChangeListener { button, _ ->
                if (watchlist.contains(ad)) {
                    // Send apptentive
                    engageApptentive("Watchlist_Delete")

                    // Delete
                    watchlist.deleteAd(ad)
                } else if (watchlist.canAddMoreAds()) {
                    // Send apptentive
                    engageApptentive("Watchlist_Add")

                    // Add
                    watchlist.setPendingSourceAndPosition(
                        1,
                        AnalyticsUtils.getLastPageViewName()
                    )
                    watchlist.addAd(ad)
                }

                AnimationUtils.bounce(button)
            }

            // This is a bigger target (allows tapping around the favorites toggle)
            if (favoritesTouchTarget != null) {
                // Tapping the larger area calls toggle(), which flips the checked state and so
                // runs the same change listener as a direct tap.
                favoritesTouchTarget?.setOnClickListener { favoritesToggle.toggle() }
            }
        }
    }

    /**
     * Hides the toggle, and hides the touch area and detaches its click handler. The toggle's
     * checked-change listener stays attached.
     */
    open fun hideFavorites() {
        favoritesToggle?.visibility = View.GONE

        if (favoritesTouchTarget != null) {
            favoritesTouchTarget?.visibility = View.GONE
            favoritesTouchTarget?.setOnClickListener(null)
        }
    }

    /**
     * text is a string resource id. Exactly one of pulse or resetView runs on every call, so a
     * recycled card's banner always gets one of the two treatments.
     */
    open fun showFeatureBanner(text: Int, backgroundColorId: Int, animate: Boolean) {
        if (featureBanner != null) {
            featureBanner.visibility = View.VISIBLE
            featureBanner.setText(text)
            ViewCompat.setBackground(featureBanner, getDrawable(backgroundColorId))

            if (animate) {
                AnimationUtils.pulse(featureBanner)
            } else {
                AnimationUtils.resetView(featureBanner)
            }
        }
    }

    open fun hideFeatureBanner() {
        if (featureBanner != null) {
            AnimationUtils.resetView(featureBanner)
            featureBanner.visibility = View.GONE
        }
    }

    open fun setCardBackground(resId: Int) {
        srpConstraintLayout?.setBackgroundResource(resId)
    }

    /**
     * This overload attaches its listener to the partner tag, not to the whole card. A tap parses
     * the given string and starts an ACTION_VIEW intent for it.
     */
    open fun setItemClickListener(clickListenerUrl: String) {
        partnerTag?.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(clickListenerUrl))
            context.startActivity(i)
        }
    }

    open fun setPartnerSize(bgWidth: Int, bgHeight: Int) {
        partnerTag?.setSize(bgWidth, bgHeight)
    }

    open fun hidePartnerTagView() {
        partnerTag?.visibility = View.GONE
    }

    open fun setBulletPoints(bulletPoints: List<*>) {
        if (featureBulletPoints != null) {
            featureBulletPoints.setFeatureBulletPoints(bulletPoints)
            featureBulletPoints.visibility = View.VISIBLE
        }
    }

    open fun hideBulletPoints() {
        featureBulletPoints?.visibility = View.GONE
    }

    open fun showLinkOutIcon() {
        if (linkOutIcon != null) {
            linkOutIcon.visibility = View.VISIBLE
        }
    }

    open fun hideLinkOutIcon() {
        if (linkOutIcon != null) {
            linkOutIcon.visibility = View.GONE
        }
    }

    open fun showFavoritesNotAvailable() {
        notAvailableMessage?.setText(R.string.FavoritesAdNotAvailable)
    }

    open fun showAdNotAvailable() {
        notAvailableMessage?.setText(R.string.SorryThisAdIsNotAvailable)
    }

    /**
     * The click captures the ad passed at bind time. It tracks a secondary action under the given
     * category, then starts SimilarAdListActivity with a bundle under the "args" extra that holds
     * the ad id under "ID".
     */
    open fun setSimilarButton(
        ad: Ad,
        gaCategory: String,
        gaAction: String
    ) {
        findSimilarButton?.visibility = View.VISIBLE
        findSimilarButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsBuilder()
                    .setCategory(gaCategory)
                    .trackSecondaryAction(gaAction)

                val bundle = Bundle()
                bundle.putString("ID", ad.id)

                val resultIntent = Intent(context, SimilarAdListActivity::class.java)
                resultIntent.putExtra("args", bundle)
                context.startActivity(resultIntent)
            }
        })
    }

    open fun hideSimilarButton() {
        if (findSimilarButton != null) {
            findSimilarButton?.visibility = View.GONE
            findSimilarButton?.setOnClickListener(null)
        }
    }

    /**
     * The alpha is posted to the view's message queue, so it is applied after work already queued
     * there. The title's alpha, by contrast, is set immediately.
     */
    open fun setThumbnailAlpha(alpha: Float) {
        image?.post { image!!.alpha = alpha }
    }

    open fun setTitleAlpha(alpha: Float) {
        adTitle?.alpha = alpha
    }

    open fun showNotAvailableMessage() {
        notAvailableMessage?.visibility = View.VISIBLE
    }

    open fun hideNotAvailableMessage() {
        notAvailableMessage?.visibility = View.GONE
    }

    fun hideBadge() {
        badge?.visibility = View.GONE
    }

    /**
     * An event is sent only when the config enables Apptentive and the holder's context is
     * non-null.
     */
    private fun engageApptentive(event: String) {
        if (appConfig.isApptentiveEnabled()) {
            val context = getContext()
            if (context != null) {
                Apptentive.engage(context, event)
            }
        }
    }

    /**
     * THUMBNAIL_SCALE is the size multiplier used for image-service URLs. FADE_DURATION is the
     * cross-fade length in milliseconds that is passed to Glide's withCrossFade.
     */
    companion object {
        private val THUMBNAIL_SCALE = 0.02f
        private val FADE_DURATION = 250
    }
}
