/*
 * Hosts the browse screen inside the navigation drawer shell, starting with a BrowseListFragment,
 * and passes location and distance choices to and from LocationSearchActivity. openLocationSearch
 * packs the current selection into an "args" bundle and starts the search screen with request code
 * 15. onActivityResult reads the returned extras, stores them through LocationManager and
 * StateUtils, and posts the location CSV on the EventBus as a StringList so subscribers can
 * refresh. updateCrossPromotion forwards a category change to the cross-promotion card when that
 * view implements CategoryCallback.
 */
package com.ebay.app.search.browse.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ebay.app.R
import com.ebay.app.abTesting.DisabledStickyBannerAbTest
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.search.activities.LocationSearchActivity
import com.ebay.app.search.browse.events.StringList
import com.ebay.app.search.browse.fragments.BrowseListFragment
import com.ebay.app.xpromo.callbacks.CategoryCallback
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor

class BrowseActivity : NavigationDrawerActivity() {
    override fun getActivityLayoutResId(): Int = R.layout.browse_activity

    override fun getInitialFragment(): BaseFragment = BrowseListFragment()

    override fun getActivityTitle(): String = getString(R.string.Browse)

    /**
     * The top level is reported only when the inherited flag says the screen was launched from the
     * drawer with an empty back stack.
     */
    override fun atTopLevelScreen(): Boolean {
        return isLaunchedFromDrawerWithEmptyStack
    }

    fun openLocationSearch() {
        // Does nothing unless isStickyBannerEnabled is true, so callers cannot assume the search
        // screen opens.
        if (DisabledStickyBannerAbTest().isStickyBannerEnabled) {
            val args =
                Bundle().apply {
                    putString(
                        "locationId",
                        LocationManager.getInstance().getSelectedLocationIdCsv()
                    )
                    // The distance extra is sent only when largeImageSizeValue is true; otherwise
                    // the search screen gets just the location CSV.
                    if (AppConfig.instanceOf().largeImageSizeValue) {
                        putString("distance", StateUtils().searchDistance)
                    }
                }
            // Request code 15 must match the check in onActivityResult, or the returned choice is
            // ignored.
            startActivityForResult(
                applicationContext.intentFor<LocationSearchActivity>(
                    "args" to args
                ), 15
            )
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 15 && resultCode == Activity.RESULT_OK && data?.extras != null) {
            // Branch order matters: with both extras, locations and distance are saved together;
            // with the location alone, only the ids are replaced; with the distance alone, only
            // the search distance changes and no event is posted.
            if(data?.hasExtra("locationId") == true && data.hasExtra("distance")){
                LocationManager.getInstance().saveSelectedLocations(
                    MiscUtils.splitCommaList(data.getStringExtra("locationId")),data.getStringExtra("distance"))
                EventBus.getDefault().post(StringList(data.getStringExtra("locationId")))
                StateUtils().searchDistance = data.getStringExtra("distance")
            }else if(data?.hasExtra("locationId") == true){
                LocationManager.getInstance().setSelectedLocationIds(MiscUtils.splitCommaList(data.getStringExtra("locationId")))
                EventBus.getDefault().post(StringList(data.getStringExtra("locationId")))
            }else if(data?.hasExtra("distance") == true){
                StateUtils().searchDistance = data.getStringExtra("distance")
            }
        }
    }

    fun updateCrossPromotion(currentCategoryId: String) {
        val crossPromoView = findViewById<View>(R.id.cross_promotion_card_layout)
        if (crossPromoView is CategoryCallback) {
            (crossPromoView as CategoryCallback).onCategoryChange(currentCategoryId)
        }
    }
}
