/*
 * Hosts a carousel row in the ad list. It finds its title, nested RecyclerView and card container,
 * and lays out the nested items in a two-column vertical staggered grid. All logic goes to a
 * CarouselPresenter that the holder creates for itself. bind passes the ad and the current adapter
 * position to the presenter, and item clicks are forwarded to it. The presenter calls back into
 * the public view methods to show or hide the card, set the title and adapter, and open a product
 * URL in WebViewActivity.
 */
package com.ebay.app.admarkt.view

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ebay.app.R
import com.ebay.app.admarkt.presenter.CarouselPresenter
import com.ebay.app.carousel.adapters.CarouselAdapter
import com.ebay.app.common.activities.WebViewActivity
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.adapters.animators.ChangeAnimationDispatcher
import com.ebay.app.common.adapters.cards.BaseAdViewHolder
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.search.chips.spacing.SpacingItemDecoration

class CarouselViewHolder(
    carouselView: View,
    private val displayType: AdListRecyclerViewAdapter.DisplayType
) : BaseAdViewHolder<Ad?>(carouselView),
    BaseRecyclerViewAdapter.ItemInteractionListener {

    //region Fields
    private val titleView: TextView
    private val recyclerView: RecyclerView
    private val cardContainer: CardView
    /**
     * This is initialized before the init block runs. The CarouselPresenter constructor only
     * stores this reference, so no view fields are touched yet.
     */
    private val presenter = CarouselPresenter(this)
    private var adapterPosition = 0
    //endregion

    //region Initialization
    init {

        //title view
        titleView = carouselView.findViewById(R.id.carouselTitle)

        //recycler view
        recyclerView = carouselView.findViewById(R.id.carouselRecyclerView)
        cardContainer = carouselView.findViewById(R.id.carouselContainerCardView)

        //decoration margins, layout and scrolling behaviour
        val horizontalDecorationMargin = resources.getDimension(R.dimen.admarkt_carousel_horizontal_decoration).toInt()
        val verticalDecorationMargin = resources.getDimension(R.dimen.admarkt_carouse_vertical_decoration).toInt()
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.itemAnimator = ChangeAnimationDispatcher()
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        recyclerView.addItemDecoration(SpacingItemDecoration(horizontalDecorationMargin,verticalDecorationMargin))
        // Nested scrolling is turned off so the inner grid does not scroll on its own inside the
        // outer list.
        recyclerView.isNestedScrollingEnabled = false
    }
    //endregion

    //region Public Functions
    override fun reset() {
        // refresh uses the adapter created by an earlier bind, so reset must not come before the
        // first bind, or the lateinit access throws.
        super.reset()
        presenter.refresh()
    }

    override fun bind(ad: Ad?) {
        // The position is read at bind time, and the presenter uses it as the key for one-time
        // load tracking.
        adapterPosition = getAdapterPosition()
        presenter.bindAd(ad, adapterPosition)
    }

    override fun getDisplayType(): AdListRecyclerViewAdapter.DisplayType { return displayType }

    override fun onItemClick(view: View, position: Int) {
        presenter.handleItemClick(position)
    }

    override fun onItemLongPressed(position: Int) {
        /* no op */
    }
    //endregion

    //region Internal Functions
    fun showTitle() {
        titleView.setText(R.string.SponsoredAdSrpTitle)
    }

    fun setTitleColor(){
        titleView.setTextColor(resources.getColor(R.color.textSecondaryLightBackground))
    }

    fun setAdapter(adapter: CarouselAdapter){
        recyclerView.setAdapter(adapter)
    }

    fun showCarousel(){
        cardContainer.visibility = View.VISIBLE
    }

    fun hideCarousel(){
        cardContainer.visibility = View.GONE
    }

    fun openExternalUrl(clickedUrl: String, title: String) {
        // The intent carries the parsed Uri's string, a fixed content type and the business name
        // as the page title.
        Uri.parse(clickedUrl)?.let {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("WebViewContent", "ExternalWebsite")
            intent.putExtra("WebViewUrl", it.toString())
            intent.putExtra("WebViewTitle", title.orEmpty())

            context.startActivity(intent)
        }
    }
    //endregion
}
