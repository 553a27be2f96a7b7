/*
 * Backs a ViewPager gallery on the ad details screen with a single ordered list of pager items.
 * That list holds a resource item, image URLs, playable video URLs and sponsored ad slots, and the
 * item types must match what the rest of the class expects. Callers fill the list through
 * addAdItem, setImageUrls, addVideoUrls and onSponsoredAdLoaded. ViewPager then asks
 * instantiateItem, getItemPosition and destroyItem to build, keep or drop views for those items,
 * and each item creates its own view with this adapter as the click listener. A single
 * SponsoredAdLoaderView is created lazily by preloadSponsoredAd and lives until clearItems or
 * removeSponsoredAdItems releases it. Taps route to video playback or to ZoomImageActivity, with
 * the list index converted to an image-only position.
 */
package com.ebay.app.common.adDetails.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.ebay.app.R
import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity
import com.ebay.app.common.adDetails.activities.ZoomImageActivity
import com.ebay.app.common.adDetails.pager.BaseAdContainer
import com.ebay.app.common.adDetails.pager.UrlImagePagerItem
import com.ebay.app.common.adDetails.pager.PagerItem
import com.ebay.app.common.adDetails.pager.ResourcePagerItem
import com.ebay.app.common.adDetails.pager.SponsoredAdPagerItem
import com.ebay.app.common.adDetails.pager.VideoPagerItem
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.handlers.YouTubeVideoHandler
import com.ebay.app.common.widgets.UrlImageView
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.insertion.SponsoredAdFactory
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.views.SponsoredAdLoaderView
import com.ebay.app.sponsoredAd.views.SponsoredAdTouchLayout
import com.ebay.core.logging.Logger

/**
 * Adapter for binding ad images/videos to the ad details image gallery.
 *
 *
 * This is a simple PagerAdapter implementation.
 *
 * @param context The context passed for instantiate objects
 */
open class GalleryAdapter : PagerAdapter, View.OnClickListener {

    private val context: Context
    /**
     * The order of this list is the page order, and every position ViewPager passes in indexes
     * into it.
     */
    private val items: MutableList<PagerItem> = mutableListOf()

    /**
     * Currently shown ad
     */
    private var ad: Ad?

    private val adEventTracker = AppConfig.instanceOf().getAdLoader()
    private var sourceTag: String? = null

    /**
     * Created only once by preloadSponsoredAd while null, and set back to null by
     * releaseSponsoredAdLoader.
     */
    private var sponsoredAdLoader: SponsoredAdLoaderView? = null
    private var adLoadAttempts = 0

    /**
     * Reset to zero before each addVideoUrls pass and by clearItems, then raised once per accepted
     * video URL.
     */
    private var videoCount = 0

    private var pendingVideoUrl: String? = null
    private var initialPosition = 0

    /**
     * Built on first access with the ad held at that moment, so a later setAd does not change the
     * ad this handler was given.
     */
    private val videoHandler by lazy { YouTubeVideoHandler(MiscUtils.findActivity(context), AnalyticsBuilder(), ad) }

    constructor(context: Context, ad: Ad?) {
        this.context = context
        this.ad = ad
    }

    constructor(context: Context, currentAd: Ad, sourceTag: String?) : this(context, currentAd) {
        this.sourceTag = sourceTag
    }

    protected fun getContext() = context

    protected fun getItems(): List<PagerItem> {
        return items
    }

    /**
     * Appends a ResourcePagerItem; when the ad is a ZipRecruiter ad the item is also given the
     * white colour resource.
     */
    fun addAdItem(position: Int) {
        initialPosition = position
        if (ad?.isZipRecruiterAd() == true) {
            items.add(ResourcePagerItem(position, ContextCompat.getColor(context, R.color.white)))
        } else {
            items.add(ResourcePagerItem(position))
        }
    }

    /**
     * Only replaces the ad and tag and empties the list without notifying ViewPager, so the add
     * and set methods that follow must repopulate it.
     */
    fun setAd(currentAd: Ad, sourceTag: String?) {
        this.ad = currentAd
        this.sourceTag = sourceTag
        items.clear()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * instantiateItem returns the page view itself as the key, so a view matches only itself, and
     * only if it is one of these three layout types.
     */
    override fun isViewFromObject(view: View, theObject: Any): Boolean {
        return (theObject is ImageView || theObject is RelativeLayout ||
                theObject is FrameLayout) && view === theObject
    }

    /**
     * Appends rather than replaces, and notifies even when no URL was accepted. URLs with no
     * extractable video id are reported, and nothing is added when the handler is disabled.
     */
    fun addVideoUrls(videoUrls: List<String>) {

        videoCount = 0

        if (videoHandler.isEnabled) {
            videoUrls.let { urls ->
                for (url in urls) {
                    if (YouTubeVideoHandler.extractVideoId(url) != null) {
                        items.add(VideoPagerItem(url))
                        ++videoCount
                    } else {
                        videoHandler.reportInvalidUrl(url)
                    }
                }
            }
        }

        notifyDataSetChanged()
    }

    open fun setImageUrls(imageUrls: List<String>) {
        imageUrls.forEachIndexed { index, url ->
            if (url != null) {
                // Only the first URL in the list is flagged as the first image, for example index
                // 0 of ["a","b"].
                items.add(UrlImagePagerItem(url, ad?.id, index == 0))
            }
        }

        items.filterIsInstance<UrlImagePagerItem>().forEachIndexed { index, item ->
            Logger.logDebug(TAG, "Gallery item position=$index itemUrl=${item.imageUrl}")
        }

        notifyDataSetChanged()
    }

    /**
     * Called from the loader's onShown callback and appends one sponsored item at the end of the
     * current list.
     */
    fun onSponsoredAdLoaded() {
        sponsoredAdLoader?.let {
            val item = createSponsoredAdItem(it)
            item?.let { items.add(it) }
        }

        notifyDataSetChanged()
    }

    open fun createSponsoredAdItem(sponsoredAdLoaderView: SponsoredAdLoaderView): PagerItem? {
        return SponsoredAdPagerItem(sponsoredAdLoaderView)
    }

    /**
     * Leaves exactly one ResourcePagerItem at position 0. The sponsored items and the loader are
     * released first so their ads are cleared before the list is emptied.
     */
    fun clearItems() {
        Logger.logDebug(TAG, "clearItems")

        removeSponsoredAdItems()
        videoCount = 0

        items.clear()
        pendingVideoUrl = null
        addAdItem(0)

        if (sponsoredAdLoader != null) {
            removeSponsoredAdItem(null)
        }

        notifyDataSetChanged()
    }

    /**
     * Iterates over a filtered copy, so removing from items inside the loop does not disturb the
     * iteration.
     */
    fun removeSponsoredAdItems() {
        items.filterIsInstance<SponsoredAdPagerItem>().forEach { item ->
            removeSponsoredAdItem(item as? SponsoredAdPagerItem)
        }

        releaseSponsoredAdLoader()
    }

    override fun onClick(view: View) {
        // The layout tag is parsed as "name_index", and the number after the first underscore is
        // the list index of a VideoPagerItem.
        if (view.id == R.id.youTubeVideoLayout) {
            (view.tag as? String)
                ?.parseIndexTag()
                ?.let { position ->
                    val videoItem = items[position] as? VideoPagerItem
                    videoItem?.videoUrl?.let { videoUrl ->
                        YouTubeVideoHandler.extractVideoId(videoUrl)?.let { videoId ->
                            videoHandler.openVideo(videoId)
                        }
                    }
                }
        } else if (view.id == R.id.vip_image_view_pager_item) {
            val urlImageView = view as UrlImageView
            val url = urlImageView.url
            // The image's list index is converted to a position that counts only image items,
            // which is what the zoom screen receives.
            val position = toImagePosition(indexOfImageUrl(url))
            Logger.logDebug(TAG, "onImageClick: position $position url $url")
            if (position != -1) {
                adEventTracker.onAdImageZoomed(ad)
                val activity = getGalleryActivity(view.context)
                // Outside a VipAdDetailsActivity the search fields fall back to empty strings and
                // the intent gets a null activity.
                val searchKeywords = if (activity != null) activity.searchKeywords else ""
                val searchCategory = if (activity != null) activity.searchCategory else ""
                val searchLocation = if (activity != null) activity.searchLocation else ""
                context.startActivity(ZoomImageActivity.createIntent(activity, ad,
                        searchKeywords, searchCategory, searchLocation, position, sourceTag))
            }
        }
    }

    private fun indexOfImageUrl(url: String): Int {
        items.forEachIndexed { index, item ->
            if (url == (item as? UrlImagePagerItem)?.imageUrl) return index
        }
        return -1
    }

    private fun indexOfVideoUrl(url: String): Int {
        items.forEachIndexed { index, item ->
            if (url == (item as? VideoPagerItem)?.videoUrl) return index
        }
        return -1
    }

    /**
     * Reuses a view already in the container under this position's tag. Views for
     * UrlImagePagerItem are never tagged here, so they are always created anew, and a missing item
     * yields an empty FrameLayout.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view = findViewByTag(container, getItemTag(position))
        if (view == null) {
            val item = items.getOrNull(position)
            view = item?.createView(position, container, this)
                ?: FrameLayout(context)

            if (item !is UrlImagePagerItem) {
                view.tag = getItemTag(position)
            }

            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
        }

        return view
    }

    /**
     * Tags combine the item's class name and position, e.g. "com.x.VideoPagerItem_2". An
     * out-of-range position gives "unknown_2".
     */
    protected fun getItemTag(position: Int): String {
        val itemType = if (position in items.indices) items[position].javaClass.name else "unknown"
        return "${itemType}_$position"
    }

    private fun String.parseIndexTag(): Int? {
        return substringAfter("_").toIntOrNull()
    }

    protected fun findViewByTag(container: ViewGroup, tag: Any): View? {
        return container.findViewWithTag(tag)
    }

    /**
     * A null ad or null count gives false, and a count of 0 or 1 gives true for every position.
     * With a count of 3 every position except 0 qualifies. With a count of 6, positions 3 and up
     * qualify, since 6 - 3 = 3.
     */
    private fun shouldShowAdAt(position: Int): Boolean {
        return ad?.let {
            val picsAndVidsCount = it.picturesAndVideosCount ?: return false
            if (picsAndVidsCount > 1) {
                if (picsAndVidsCount <= 3) {
                    // if a user has 2-3 gallery pictures/videos then show ad on any but the first pic/vid
                    return position != 0
                } else {
                    // if a user has 4+ gallery pictures/videos, then we’ll show ad for the last 3
                    return position >= picsAndVidsCount - 3
                }
            }
            return true
        } ?: false
    }

    /**
     * Returns data used for showing VIP gallery ads, or null when the context is not a VIP activity.
     */
    protected open fun getDfpParams(context: Context): SponsoredAdModel? {
        return getGalleryActivity(context)?.getDfpParamData(true, SponsoredAdPlacement.VIP_GALLERY)
    }

    /**
     * Preloads the SponsoredAd for the Gallery view.
     */
    open fun preloadSponsoredAd(container: ViewGroup, position: Int) {
        if (SponsoredAdConfig.getInstance().isEligibleForGallery(ad, false) &&
                shouldShowAdAt(position) && container.context != null) {
            val dfpParams = getDfpParams(container.context)
            if (dfpParams == null) {
                return
            }

            if (sponsoredAdLoader == null) {
                Logger.logDebug("SponsoredAdLoaderView", "Preloading viewpager ad")
                sponsoredAdLoader = SponsoredAdLoaderView(context)
                sponsoredAdLoader?.adVisibilityListener = object : SponsoredAdLoaderView.VisibilityListener {
                    // Showing the ad adds it as a gallery page.
                    override fun onShown() {
                        Logger.logDebug("SponsoredAdLoaderView", "onLoaded in view pager")
                        onSponsoredAdLoaded()
                    }

                    override fun onHidden() {
                        // Hiding only counts an attempt and adds no page.
                        incrementAdLoadAttempts()
                    }
                }

                if (sponsoredAdLoader?.isAdShowing == false) {
                    sponsoredAdLoader?.let { loader ->
                        loader.display(
                            SponsoredAdConfig2.getInstance()
                                .vipDefinition
                                .resolveAd(SponsoredAdFactory.createVipGalleryAd(dfpParams, context)))
                    }
                }
            }
        }
    }

    private fun incrementAdLoadAttempts() {
        ++adLoadAttempts
    }

    /**
     * Images and videos are located again by URL, so a view whose URL is no longer in the list
     * gets POSITION_NONE and ViewPager destroys it. Sponsored and plain frame views keep their
     * place.
     */
    override fun getItemPosition(theObject: Any): Int {
        when (theObject) {
            is UrlImageView -> {
                val imageUrl = theObject.url
                imageUrl?.let {
                    return indexOfImageUrl(imageUrl).takeIf { it >= 0 } ?: POSITION_NONE
                }
            }
            is RelativeLayout -> {
                val videoUrl =
                        (theObject.findViewById<View>(R.id.youTubeThumbnailView)
                                as? UrlImageView)?.url
                videoUrl?.let {
                    return indexOfVideoUrl(videoUrl).takeIf { it >= 0 } ?: POSITION_NONE
                }
            }
            is SponsoredAdTouchLayout, is FrameLayout -> {
                return POSITION_UNCHANGED
            }
        }
        return POSITION_NONE
    }

    /**
     * Looks up the item by the index being destroyed, so ad containers clear their ads and image
     * items release their resources before the view leaves the container.
     */
    override fun destroyItem(container: ViewGroup, i: Int, theObject: Any) {
        val item = items.getOrNull(i)
        (item as? BaseAdContainer)?.clearAds()
        (item as? UrlImagePagerItem)?.release(container)
        container.removeView(theObject as? View)
    }

    /**
     * With a null item the loader alone is released and the list is left as is. With an item, its
     * ad view is torn down before it leaves the list.
     */
    fun removeSponsoredAdItem(item: SponsoredAdPagerItem?) {
        if (item != null) {
            item.destroyAdView()
            item.clearAds()
            items.remove(item)

            notifyDataSetChanged()
        } else {
            releaseSponsoredAdLoader()
        }
    }

    /**
     * Clears the ads, then destroys the loader and clears the field.
     */
    private fun releaseSponsoredAdLoader() {
        sponsoredAdLoader?.clearAds()
        sponsoredAdLoader?.destroy()
        sponsoredAdLoader = null
    }

    private fun getGalleryActivity(context: Context): VipAdDetailsActivity? {
        val activity = MiscUtils.findActivity(context)
        return if (activity is VipAdDetailsActivity) {
            activity
        } else {
            null
        }
    }

    /**
     * Makes every external ad container non-clickable and then enables only the one at the given
     * position, if it is an ad container.
     */
    fun selectExternalAdItem(position: Int) {

        items.filterIsInstance<BaseAdContainer>().forEach { item ->
            item.adClickable(false)
        }

        val selectedItem = items.getOrNull(position)
        (selectedItem as? BaseAdContainer)?.adClickable(true)
    }

    fun findExistingView(container: ViewGroup, position: Int): View? {
        val item = items.getOrNull(position)
        // Image views carry no tag, so they are found by comparing each child's URL with the
        // item's URL.
        if (item is UrlImagePagerItem) {
            return (0..container.childCount)
                .map { index -> container.getChildAt(index) }
                .firstOrNull { view -> isSameImage(view, item) }
        }

        return findViewByTag(container, getItemTag(position))
    }

    private fun isSameImage(view: View, item: UrlImagePagerItem): Boolean {
        if (view is UrlImageView) {
            val viewUrl = view.url.normalizedForGlide()
            val itemUrl = item.imageUrl.normalizedForGlide()
            if (viewUrl == itemUrl) {
                return true
            }
        }

        return false
    }

    /**
     * The greedy pattern removes everything from a '$' through the last following '.', e.g.
     * "img$1.2.jpg" becomes "imgjpg", so the two URLs compare without that segment.
     */
    private fun String.normalizedForGlide(): String {
        return replace("\\$.+\\.".toRegex(), "")
    }

    fun isExternalAdAt(position: Int) = position in 0 until items.size && items[position] is BaseAdContainer

    /**
     * Subtracts the non-image items that come before the index. For [Resource, Url, Url,
     * Sponsored, Url], index 4 has two such items before it and maps to 2. Any negative index,
     * including the -1 meaning not found, maps to 0.
     */
    fun toImagePosition(position: Int): Int {
        if (position < 0) {
            return 0
        }

        val externalAds = items
            .take(position)
            .filterNot { item -> item is UrlImagePagerItem }
            .size

        return position - externalAds
    }

    companion object {
        private val TAG = Logger.tagFor(GalleryAdapter::class.java)
    }
}
