/*
 * Shows a poster's ad list screen, opened with an "args" bundle that createIntent or startForUser
 * fills with either an ad or a user id, plus search parameters. The activity hands that ad or id
 * to ContactSellerPresenter, which drives the screen back through the ContactSellerView methods:
 * filling the profile header, adding a call item to the options menu, running ContactAction for a
 * phone call and showing the EULA. While the activity is started, EULA dialog results arrive as
 * DialogEvents on the EventBus and go back to the presenter. updateAdsVisibility switches between
 * the ad list and an empty-state message, and locks the app bar when there are no ads.
 */
package com.ebay.app.search.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.events.DialogEvent
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.EulaManager
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.contactPoster.actions.ContactAction
import com.ebay.app.search.models.SearchOrigin
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.search.posterlist.ContactSellerPresenter
import com.ebay.app.search.posterlist.ContactSellerView
import com.ebay.app.search.results.PosterAdListFragment
import com.ebay.app.userAccount.views.AdListUserProfileView
import com.ebay.core.logging.Logger
import com.google.android.material.appbar.AppBarLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostersAdListActivity : NavigationDrawerActivity(), ContactSellerView {
    private lateinit var menu: Menu

    private val eula by lazy { EulaManager() }
    /**
     * The presenter is created with the same lazily built EulaManager that showLoading uses, so
     * the EULA the presenter checks is the one this activity shows.
     */
    private val presenter = ContactSellerPresenter(eula = eula)
    private val eventBus: EventBus = EventBus.getDefault()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        findViewById<AdListUserProfileView>(R.id.userProfileView).visibility = View.VISIBLE

        // Only one of these is set: createIntent puts "ad" and startForUser puts "userId", so
        // the other is null.
        val ad = arguments.getParcelable<Ad>("ad")
        val userId = arguments.getString("userId")
        // Binding happens after super.onCreate has set up the layout, so view methods that call
        // findViewById on the profile view can find it.
        presenter.bind(this@PostersAdListActivity, ad, userId)
    }

    override fun onDestroy() {
        // The presenter is detached before the base teardown, and the shared ContactAction
        // instance is disposed once this screen is destroyed.
        presenter.unbind()
        super.onDestroy()
        ContactAction.getInstance().dispose()
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so the check guards repeated
        // onStart calls.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onStop() {
        eventBus.unregister(this)
        super.onStop()
    }

    override fun getActivityLayoutResId(): Int {
        return R.layout.posters_ad_list_activity
    }

    override fun getActivityTitle(): String {
        return ""
    }

    override fun atTopLevelScreen(): Boolean {
        return false
    }

    override fun getInitialFragment(): BaseFragment {
        return PosterAdListFragment().apply {
            // The fragment gets the same bundle, so it sees the same search parameters and the ad
            // or userId.
            arguments = this@PostersAdListActivity.arguments
        }
    }

    override fun configureSupportActionBar() {
        // The action bar is only set up when the base class supplies a toolbar, and its flags come
        // from the base class properties.
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled)
                actionBar.setHomeButtonEnabled(isHomeButtonEnabled)
                actionBar.setDisplayShowTitleEnabled(isShowTitleEnabled)
                updateActionBarTitle()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // The menu is lateinit, so showError and isCallInProgress can only run after this has
        // stored it at least once.
        this.menu = menu
        // Android shows the menu only when this returns true, so the presenter's tryStartCall
        // result decides whether it appears.
        return presenter.tryStartCall()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.call) {
            // The call item exists only after showError has added it; tapping it hands control
            // back to the presenter and consumes the event.
            presenter.refreshView()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun hideContent() {
        ViewUtils.showToast(R.string.PhoneNumberNotAvailable, Toast.LENGTH_LONG)
    }

    override fun showUserAds(userId: String) {
        findViewById<AdListUserProfileView>(R.id.userProfileView).setUserId(userId)
    }

    override fun showAd(ad: Ad) {
        findViewById<AdListUserProfileView>(R.id.userProfileView).setAd(ad)
    }

    override fun showAdDetails(ad: Ad) {
        // The phone-call contact request routes each outcome back to the presenter: a ready URI
        // starts the call, a required EULA triggers a view refresh, and a missing number cancels.
        ContactAction.getInstance().contactIfAllowed(
            ad,
            true,
            this,
            ContactAction.ContactActionType.PHONE_CALL,
            object : ContactAction.ContactCallback {
                override fun onUriReady(uri: Uri) {
                    presenter.startPhoneCall(uri)
                }

                override fun onEulaRequired() {
                    presenter.notifyViewChanged()
                }

                override fun onNoNumber() {
                    presenter.cancel()
                }

                override fun onLoadingStarted() {}
            }
        )
    }

    override fun showLoading() {
        // Shows the EULA dialog from the EulaManager instance the presenter also holds.
        eula.showEula(this@PostersAdListActivity)
    }

    override fun showError() {
        // The call item goes into the menu stored in onPrepareOptionsMenu, and it shows as an
        // action when there is room.
        menu.add(Menu.NONE, R.id.call, Menu.NONE, R.string.RespondCall).apply {
            setIcon(R.drawable.ic_fab_phone_24dp)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    override fun isCallInProgress(): Boolean {
        val item: MenuItem? = menu.findItem(R.id.call)
        // This is true only when the menu contains the call item, which means showError has
        // already added it.
        return item != null
    }

    override fun dialPhone(uri: Uri) {
        // The dial action opens the dialer with the number filled in but does not place the call.
        // On devices with no dialer, startActivity throws ActivityNotFoundException, which is
        // logged and otherwise ignored.
        Intent("android.intent.action.DIAL").apply {
            data = uri
        }.let {
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                Logger.logWarningWithError(TAG, "Attempt to dial on a device which does not support phone", e)
            }
        }
    }

    /**
     * This runs on the main thread and only between onStart and onStop. Dialogs with any tag other
     * than "eulaDialog" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DialogEvent) {
        if ("eulaDialog" == event.dialogTag) {
            presenter.handleEulaResult(event.result)
        }
    }

    fun updateAdsVisibility(hasNoAds: Boolean, userName: String?) {
        if (hasNoAds) {

            var username = userName
            // set username
            if (username.isNullOrEmpty()) {
                // A null or empty name falls back to a generic user string built from the app
                // name, so the message never shows a blank name.
                username = getString(R.string.AppUser, getString(R.string.app_name))
            }
            findViewById<TextView>(R.id.publicProfileNoAdsTextView).text = getString(R.string.NoActiveListingsUser, username)

            // make app bar non-draggable
            setAppBarDraggable(false)
            // show no ads view
            findViewById<RelativeLayout>(R.id.publicProfileNoAdsContainerView).visibility = View.VISIBLE
            // hide the ad recycler view
            findViewById<RecyclerView>(R.id.adRecyclerView).visibility = View.GONE
        } else {
            // make app bar draggable
            setAppBarDraggable(true)
            // hide no ads view
            findViewById<RelativeLayout>(R.id.publicProfileNoAdsContainerView).visibility = View.GONE
            // show the ad recycler view
            findViewById<RecyclerView>(R.id.adRecyclerView).visibility = View.VISIBLE
        }
    }

    private fun setAppBarDraggable(draggable: Boolean) {
        val layout = findViewById<AppBarLayout>(R.id.appBarLayout)
        val params = layout.layoutParams as CoordinatorLayout.LayoutParams
        // Each call installs a new Behavior whose drag callback returns a fixed flag. For example,
        // updateAdsVisibility(true, null) makes canDrag always return false, so the app bar stays
        // put over the empty-state view.
        val appBarLayoutBehavior = AppBarLayout.Behavior()
        appBarLayoutBehavior.setDragCallback(AppBarDragCallback(draggable))
        params.setBehavior(appBarLayoutBehavior)
    }

    /**
     * Returns the drag permission fixed when the callback was created.
     */
    private class AppBarDragCallback internal constructor(private val draggable: Boolean) : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return draggable
        }
    }

    companion object IntentFactory {
        fun startForUser(context: Context, userId: String) {
            context.startActivity(buildUserIntent(userId))
        }

        /**
         * Intents built for a user carry only the user id and leave the search origin unset.
         */
        private fun buildUserIntent(userId: String): Intent {
            val params = SearchParametersFactory.Builder()
                .setUserId(userId)
                .build()

            val arguments = Bundle().apply {
                putString("userId", userId)
                putParcelable("search-parameters", params)
            }

            return Intent(AppInstance.getInstance(), PostersAdListActivity::class.java).apply {
                putExtra("args", arguments)
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of this activity in the task
                // and clears any activities above it.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }

        @JvmStatic
        fun createIntent(ad: Ad): Intent {
            // Ads for which isCASAd returns true get the POA_ADMARKT search origin, and all other
            // ads get POA_ORGANIC.
            val searchOrigin = if (ad.isCASAd()) SearchOrigin.POA_ADMARKT else SearchOrigin.POA_ORGANIC
            val params = SearchParametersFactory.Builder()
                .setUserId(ad.userId)
                .setSearchOrigin(searchOrigin)
                .build()

            val arguments = Bundle().apply {
                putParcelable("ad", ad)
                putParcelable("search-parameters", params)
            }

            return Intent(AppInstance.getInstance(), PostersAdListActivity::class.java).apply {
                putExtra("args", arguments)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }
}
