/*
 * Shows posting progress in a fragment that gets this activity's arguments, under the Post string
 * as title. The presenter reads the new-ad flag in onCreate. Every later finish call then sends a
 * success tracking event through the presenter. Leaving by back, or by Up (which calls
 * onBackPressed), both send that event.
 */
package com.ebay.app.postAd.activities

import android.os.Bundle
import android.view.MenuItem
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.postAd.activities.admarkt.PostInProgressActivityPresenter
import com.ebay.app.postAd.fragments.PostInProgressFragment

class PostInProgressActivity : NavigationDrawerActivity() {

    private val presenter by lazy { PostInProgressActivityPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any finish so tracking picks the post or edit event; if it is skipped,
        // the presenter keeps its default of a new ad.
        presenter.readIsNewAd(arguments)
    }

    override fun getInitialFragment(): BaseFragment =
        PostInProgressFragment().apply { arguments = this@PostInProgressActivity.arguments }

    override fun getActivityTitle(): String {
        return getString(R.string.Post)
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        presenter.handleMenuItem(item) || super.onOptionsItemSelected(item)

    /**
     * Returns to the post screen, and the finish call below also sends the success tracking event.
     */
    override fun onBackPressed() {
        gotoActivity(PostActivity::class.java)
        finish()
    }

    override fun finish() {
        presenter.trackPostSuccess()
        super.finish()
    }

    override fun atTopLevelScreen(): Boolean = false
}
