/*
 * Shows the screen after an ad is posted, hosting a fragment chosen by its presenter and showing
 * no title in the action bar. The presenter is built lazily with this activity's arguments. Its
 * fragment choice supplies the initial fragment. Both the Up button and back go through the
 * presenter, which opens My Ads and finishes this screen.
 */
package com.ebay.app.postAd.activities

import android.content.Intent
import android.view.MenuItem
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.postAd.activities.admarkt.PostCompleteActivityPresenter
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.intentFor

class PostCompleteActivity : NavigationDrawerActivity() {

    /**
     * Built on first use, so the presenter keeps the arguments Bundle as it is at that moment.
     */
    private val presenter by lazy { PostCompleteActivityPresenter(this, arguments) }

    companion object {
        /**
         * isNewAd is always true here, and the Intent is built from the application instance with
         * the Bundle under the extra key "args".
         */
        fun createIntent(ad: Ad, isUserManagedAd: Boolean): Intent {
            val args = bundleOf(
                "ad" to ad,
                "isNewAd" to true,
                "isUserManagedAd" to isUserManagedAd
            )
            return AppInstance.getInstance().intentFor<PostCompleteActivity>("args" to args)
        }
    }

    override fun getInitialFragment(): BaseFragment = presenter.createFragment()

    override fun getActivityTitle(): String? = null

    override fun getActivityLayoutResId(): Int = R.layout.post_complete_activity

    override fun atTopLevelScreen(): Boolean = false

    override fun isShowTitleEnabled(): Boolean = false

    override fun configureSupportActionBar() {
        mActionBarToolbar?.let { mToolbar ->
            setSupportActionBar(mToolbar)
            supportActionBar?.run {
                // Pass the activity's display flags on to the action bar
                setDisplayHomeAsUpEnabled(isHomeAsUpEnabled)
                setHomeButtonEnabled(isHomeButtonEnabled)
                setDisplayShowTitleEnabled(isShowTitleEnabled)
                updateActionBarTitle()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        presenter.handleMenuItem(item) || super.onOptionsItemSelected(item)

    /**
     * Back never returns to the previous screen; it always opens My Ads and finishes.
     */
    override fun onBackPressed() {
        presenter.gotoMyAds()
    }
}
