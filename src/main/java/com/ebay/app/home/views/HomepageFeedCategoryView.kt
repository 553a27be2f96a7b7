/*
 * Horizontal row of category buttons on the home feed, driven by a CategoryClickHandler presenter
 * that is given this view. Init asks the presenter to show the home categories, and the presenter
 * works through the CategoryClickView methods implemented here. This view forwards button clicks
 * and search-bar bounds to the presenter. In return, the presenter asks the view to open a
 * category's ad list, a subcategory landing screen or the full browse screen, and to switch every
 * button between icon-and-text and text-only.
 */
package com.ebay.app.home.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.home.layouts.HomeScreenConfig
import com.ebay.app.home.models.FeedCategory
import com.ebay.app.home.views.cta.CategoryClickHandler
import com.ebay.app.home.views.cta.CategoryClickHandler.CategoryClickView
import com.ebay.app.search.browse.activities.BrowseActivity
import com.ebay.app.search.browse.activities.BrowseAdListActivity
import com.ebay.app.search.browse.activities.CategoryLandingScreenActivity
import com.ebay.app.search.models.SearchOrigin
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

/**
 * This view contains the tabs for the browse experience on the home feed.
 */
class HomepageFeedCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), CategoryClickView {

    companion object

    /**
     * Built with this view as its callback target. It is declared before the init block, so it
     * already exists when init asks it for the home categories.
     */
    private val presenter: CategoryClickHandler = CategoryClickHandler(this)

    init {
        val horizontalPadding = ViewUtils.dpToPx(context, 2)
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
        gravity = Gravity.CENTER_HORIZONTAL
        presenter.showHomeCategories()
    }


    override fun showCategoryButton(buttonSpec: FeedCategory) {
        val button = FeedCategoryButton(context)
        button.setText(buttonSpec.name)
        button.setImageResource(buttonSpec.iconRes)
        button.setImageColor(HomeScreenConfig.getCurrentConfig().getPrimaryColor(context))
        button.setTextColor(HomeScreenConfig.getCurrentConfig().getTextPrimaryColor(context))
        button.setOnClickListener {
            notifyCategoryClicked(buttonSpec.catId)
        }

        // Zero width with weight 1 gives every button an equal share of the row's width, whatever
        // the length of its title.
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params.bottomMargin = context.dip(4)
        params.weight = 1f
        button.layoutParams = params
        addView(button)
    }

    private fun notifyCategoryClicked(catId: String) {
        presenter.onCategoryClick(catId)
    }

    fun updateSearchBarBounds(searchBarBounds: Rect) {
        // Does nothing until at least one button has been added and the first button is at least
        // partly on screen. Its global bounds are the reference passed to the presenter, along
        // with a 4dp value.
        if (childCount > 0) {
            val firstChildBounds = Rect()
            if (getChildAt(0).getGlobalVisibleRect(firstChildBounds)) {
                presenter.updateSearchBarPosition(
                    firstChildBounds,
                    searchBarBounds,
                    ViewUtils.dpToPx(context, 4)
                )

            }
        }
    }

    /**
     * Starts the ad list for the category, with search parameters bundled under args and
     * HomeActivity named as the parent activity. The search needs no images and has SRP as its
     * origin.
     */
    override fun openCategory(catId: String) {
        AnkoInternals.createIntent(
            context,
            BrowseAdListActivity::class.java,
            arrayOf(
                "args" to bundleOf(
                    "search-parameters" to buildSearchParameters(
                        catId,
                        false,
                        SearchOrigin.SRP
                    )
                ),
                "ParentActivity" to HomeActivity::class.java.name,
            )
        )
            .apply { context.startActivity(this) }
    }

    /**
     * Does nothing when no app activity can be found for this view's context.
     */
    override fun showAllCategories() {
        (MiscUtils.findAppActivity(context))?.gotoActivity(BrowseActivity::class.java)
    }

    override fun openSubcategory(catId: String) {
        AnkoInternals.createIntent(
            context,
            CategoryLandingScreenActivity::class.java,
            arrayOf("args" to bundleOf("categoryId" to catId))
        )
            .apply { context.startActivity(this) }
    }

    /**
     * Reads the current location ids and search distance each time it is called. A click therefore
     * uses whatever location and distance are set at that moment, not those set when the row was
     * built.
     */
    private fun buildSearchParameters(
        categoryId: String,
        imagesRequired: Boolean,
        searchOrigin: SearchOrigin
    ): SearchParameters {
        return SearchParametersFactory.Builder()
            .setCategoryId(categoryId)
            .setLocationIds(LocationManager.getInstance().locationIds)
            .setRequireImages(imagesRequired)
            .setSearchOrigin(searchOrigin)
            .setMaxDistance(StateUtils().getSearchDistance())
            .build()
    }

    override fun showButtonsTextOnly() {
        for (i in 0 until childCount) {
            // The safe cast skips any child that is not a FeedCategoryButton instead of throwing.
            val button = getChildAt(i) as? FeedCategoryButton
            button?.showTextOnly()
        }
    }

    override fun showButtonsWithIcons() {
        for (i in 0 until childCount) {
            val button = getChildAt(i) as? FeedCategoryButton
            button?.showIconAndText()
        }

    }
}
