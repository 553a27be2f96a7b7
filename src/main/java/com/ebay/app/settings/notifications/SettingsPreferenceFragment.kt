/*
 * Builds the app's settings screen from the settings XML and then adds or removes rows according
 * to login state and configuration flags read from AppConfig, PayPalConfig, MessageBoxConfig and
 * PostAdConfig2. onCreate runs every step in a fixed sequence: it configures the notification
 * toggles, appends the header, edit-details, marketing email, PayPal and About rows, drops the
 * notification category if it ends up empty, and finally appends either Log In or Log Out. Push
 * toggles save the choice through SharedPushPreferences, may call the push provider, and send an
 * analytics event. Dialogs shown here are matched back by name in onClick and onViewAction, and
 * the "never ask again" logout flag is shared through the "EbayPrefs" shared preferences.
 */
package com.ebay.app.settings.notifications

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceScreen
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import com.ebay.app.R
import com.ebay.app.about.activities.AboutActivity
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.customtabs.CustomTabClient
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.profile.UserProfileManager
import com.ebay.app.common.push.PushProviderFactory
import com.ebay.app.common.push.SharedPushPreferences
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.messageBox.config.MessageBoxConfig
import com.ebay.app.p2pPayments.activities.P2pUnlinkStartActivity
import com.ebay.app.p2pPayments.activities.PayPalMarketingTutorialActivity
import com.ebay.app.p2pPayments.config.PayPalConfig
import com.ebay.app.postAd.config.PostAdConfig2
import com.ebay.app.settings.account.AboutPreference
import com.ebay.app.settings.account.LoginPreference
import com.ebay.app.settings.account.LogoutPreference
import com.ebay.app.settings.account.MarketingEmailClickoutPreference
import com.ebay.app.settings.account.MarketingEmailClickoutTextPreference
import com.ebay.app.settings.account.PayPalPreference
import com.ebay.app.settings.account.SeparatorPreference
import com.ebay.app.settings.account.ShadowPreference
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.logging.StringUtils

/**
 * Acts as the change listener for the logout dialog's checkbox and as the button and custom-view
 * callback for the dialogs it shows, telling them apart by dialog name.
 */
class SettingsPreferenceFragment : BaseSettingsFragment(), CompoundButton.OnCheckedChangeListener, BaseDialogFragment.ButtonClickListener, BaseDialogFragment.ViewActionListener {
    /**
     * Assigned in onCreate before any configureNotificationPreference call, because those calls
     * remove rows from this category.
     */
    private lateinit var notificationCategory: PreferenceCategory
    /**
     * Only one of loginPreference and logoutPreference is assigned in a given onCreate, chosen by
     * login state, so reading the other one would throw UninitializedPropertyAccessException.
     */
    private lateinit var loginPreference: LoginPreference
    private lateinit var logoutPreference: LogoutPreference
    private lateinit var customTabClient: CustomTabClient

    //region Life Cycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // context!! throws if the fragment is not attached. The client is later used by the
        // marketing email row and by the edit-details dialog's positive button.
        customTabClient = CustomTabClient(context!!)

        addPreferencesFromResource(R.xml.settings)

        // The cast throws if the key resolves to no preference or to a non-category preference in
        // R.xml.settings.
        notificationCategory = findPreference(getString(R.string.notifications_category)) as PreferenceCategory

        // Every type passed here has a branch in findNotificationPreference,
        // configureNotificationPreference and the analytics mapping, so the
        // UnsupportedOperationException branch is not reached from these five calls.
        configureNotificationPreference(Notification.Type.SEARCH_ALERTS)
        configureNotificationPreference(Notification.Type.BUMP_UP)
        configureNotificationPreference(Notification.Type.CHAT_MESSAGE)
        configureNotificationPreference(Notification.Type.WATCHLIST_FOMO)
        configureNotificationPreference(Notification.Type.MARKETING)

        // Each add* call appends to the screen, and a PreferenceGroup orders rows as added by
        // default, so these calls set the on-screen order: header, edit details, email, PayPal,
        // About.
        addHeaderPreference()
        addEditDetailsPreference()
        addEmailPreference()
        addPaypalPreference()
        addAboutPreference()

        //if none of above configuration above added, then don't show the heading.
        if (notificationCategory.preferenceCount < 1) {
            // For a logged-out user every toggle that exists in the XML is removed, so the
            // category is dropped as well.
            preferenceScreen.removePreference(notificationCategory)
        }

        // Login or Logout is added after About, so it becomes the last row.
        if (UserAccountManager.getInstance().isLoggedIn) {
            addLogoutPreference()
        } else {
            addLoginPreference()
        }
    }

    /**
     * Add the header preference to the preferences list (without a click action)
     */
    private fun addHeaderPreference() = context?.run {
        // The cast throws if "MainPreferenceScreen" is missing from the XML or is not a
        // PreferenceScreen. Like the row itself, it is skipped when context is null.
        val preferenceScreen = findPreference("MainPreferenceScreen") as PreferenceScreen
        val preference = ShadowPreference(this)
        preferenceScreen.addPreference(preference)
    }

    override fun onCreateView(paramLayoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only adjusts the view built by the superclass, and does nothing when that view is null.
        return super.onCreateView(paramLayoutInflater, container, savedInstanceState)?.apply {
            // Remove padding around and divider inside ListView
            val lv = findViewById<ListView>(android.R.id.list)
            lv.apply {
                setPadding(0, 0, 0, 0)
                dividerHeight = 0
            }
        }
    }

    /**
     * Add the edit user details preference to the preferences list
     */
    private fun addEditDetailsPreference() {
        // All three checks must pass: the feature flag, a non-empty click-out URL and a logged-in
        // user. Otherwise neither the separator nor the row is added.
        if (AppConfig.instanceOf().isEditMyDetailsSettingsEnabled && AppConfig.instanceOf().editMyDetailsSettingsClickOutUrl.isNotEmpty() && UserAccountManager.getInstance().isLoggedIn) {

            val preferenceScreen = findPreference("MainPreferenceScreen") as PreferenceScreen

            context?.run {

                this.let {
                    val preference = SeparatorPreference(it)
                    // The separator is disabled and not selectable, so it acts only as spacing and
                    // ignores taps.
                    preference.isEnabled = false
                    preference.isSelectable = false
                    preferenceScreen.addPreference(preference)
                }

                this.let {
                    val preference = MarketingEmailClickoutTextPreference(it)
                    preferenceScreen.addPreference(preference)
                    preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                        override fun onPreferenceClick(preference: Preference?): Boolean {
                            val postConfig = PostAdConfig2.getInstance()

                            val dialogName = "editMyDetails"
                            // Uses the name "editMyDetails", which onClick matches to launch the
                            // URL. The empty Bundle exists only to fill the callback slot.
                            AlertDialogFragment.Builder(dialogName)
                                    .setNegativeButton(getString(postConfig.editDetailsNegativeButtonRes))
                                    .setPositiveButton(getString(postConfig.editDetailsPositiveButtonRes))
                                    .setPositiveListener(this@SettingsPreferenceFragment.javaClass)
                                    .setTitle(getString(postConfig.editDetailsTitleRes))
                                    .setMessage(getString(postConfig.editDetailsMessageRes))
                                    .setCallbackObject(Bundle())
                                    .build()
                                    .showDialog(activity, fragmentManager)
                            // Returning true marks the click as handled.
                            return true
                        }
                    }
                }
            }
        }
    }

    /**
     * Add the edit email preference to the preferences list
     */
    private fun addEmailPreference() {
        // Same three-way gate as the edit-details row, using the marketing email flag and URL
        // instead.
        val isMarketingEmailSettingsEnabled = AppConfig.instanceOf().isMarketingEmailSettingsEnabled
        val marketingEmailUrl = AppConfig.instanceOf().marketingEmailSettingsClickOutUrl
        if (isMarketingEmailSettingsEnabled && marketingEmailUrl.isNotEmpty() && UserAccountManager.getInstance().isLoggedIn) {

            context?.run {
                val preferenceScreen = findPreference("MainPreferenceScreen") as PreferenceScreen

                val separatorPreference = SeparatorPreference(this).apply {
                    isEnabled = false
                    isSelectable = false
                }
                preferenceScreen.addPreference(separatorPreference)

                val editEmailPreference = MarketingEmailClickoutPreference(this)
                preferenceScreen.addPreference(editEmailPreference)
                editEmailPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference?): Boolean {
                        // marketingEmailUrl was captured when the row was built, so a later change
                        // in AppConfig has no effect until the screen is recreated.
                        customTabClient.launchUrl(marketingEmailUrl)
                        return true
                    }
                }
            }
        }
    }

    /**
     * PayPal preference will not be displayed for users who have not logged in.
     *
     * For a user who has not linked the PayPal account, the settings page displays a tile which will
     * redirect the user to a marketing page to link the PayPal account.
     *
     * For a user who has linked the PayPal account, the settings page displays a tile which will redirect
     * the user to a page where user can unlink its PayPal account.
     *
     * If the user has linked its PayPal account but PayPal is not fully enabled, the preference shows the
     * connected title, hides its subtitle and chevron and is disabled.
     */
    private fun addPaypalPreference() {

        // Shown only when the user is logged in and PayPal is enabled. In every other case the
        // method returns before adding anything.
        val isLoggedIn = UserAccountManager.getInstance().isLoggedIn
        val shouldDisplayPayPalSetting =
            if (isLoggedIn) PayPalConfig.getInstance().isPayPalEnabled else false
        val preferenceScreen = findPreference("MainPreferenceScreen") as PreferenceScreen

        if (!shouldDisplayPayPalSetting) {
            return
        }

        context?.run {
            val separatorPreference = SeparatorPreference(this).apply {
                isEnabled = false
                isSelectable = false
            }
            preferenceScreen.addPreference(separatorPreference)

            val linkPayPalAccountPreference = this.let { PayPalPreference(this) }
            preferenceScreen.addPreference(linkPayPalAccountPreference)

            // The link state combines with isPayPalFullyEnabled into three outcomes. Linked but
            // not fully enabled gives the "connected" title and a disabled row. Linked and fully
            // enabled gives the normal title, the "linked" subtitle and an unlink click. Not
            // linked gives the normal title, the "unlinked" subtitle and a link click.
            val isPayPalLinked = isPaypalLinked()

            val linkPayPalAccountTitleRes =
                if (isPayPalLinked && !PayPalConfig.getInstance().isPayPalFullyEnabled) {
                    R.string.link_paypal_setting_title_connected
                } else {
                    R.string.link_paypal_setting_title
                }

            val subtitleRes =
                if (isPayPalLinked && PayPalConfig.getInstance().isPayPalFullyEnabled) {
                    R.string.link_paypal_setting_action_linked
                } else {
                    R.string.link_paypal_setting_action_unlinked
                }

            // In the linked-but-not-fully-enabled case the "unlinked" subtitle is still set, but
            // the branch below hides it.
            val linkPayPalAccountTitle = getString(linkPayPalAccountTitleRes)
            linkPayPalAccountPreference.setTitleMessage(linkPayPalAccountTitle)
            linkPayPalAccountPreference.setSubtitleMessage(getString(subtitleRes))

            if (isPayPalLinked && !PayPalConfig.getInstance().isPayPalFullyEnabled) {
                linkPayPalAccountPreference.apply {
                    setSubtitleVisibility(View.GONE)
                    setChevronVisibility(View.GONE)
                    // Disables the view as well as the preference, so the row also looks inactive
                    // and gets no click listener.
                    setShouldDisableView(true)
                    isEnabled = false
                }
            } else {
                linkPayPalAccountPreference.onPreferenceClickListener =
                    PayPalLinkClickListener(
                        isPayPalLinked,
                        this@SettingsPreferenceFragment,
                        preferenceScreen
                    )
            }
        }
    }

    /**
     * Decides its target from the link state captured when the row was built, so it does not
     * notice a link change made while the screen stays open.
     */
    private class PayPalLinkClickListener(
        private val linked: Boolean,
        private val fragment: SettingsPreferenceFragment,
        private val screen: PreferenceScreen
    ) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference?): Boolean {
            if (!linked) {
                // The link-begin analytics event is sent only on the path that starts linking.
                fragment.sendP2pLinkBeginEvent()
            }
            val cls = if (linked) P2pUnlinkStartActivity::class.java else PayPalMarketingTutorialActivity::class.java
            // Takes the context from the fragment at click time rather than holding one.
            fragment.startActivity(Intent(fragment.context, cls))
            return true
        }
    }

    /**
     * Add About eBay to the preferences list
     */
    private fun addAboutPreference() = context?.run {

        // Added for every user and every configuration, unlike the other optional rows, as long as
        // context is not null.
        val preferenceScreen = findPreference("MainPreferenceScreen") as PreferenceScreen

        val separatorPreference = SeparatorPreference(this).apply {
            isEnabled = false
            isSelectable = false
        }
        preferenceScreen.addPreference(separatorPreference)

        val aboutPreference = AboutPreference(this)
        // The listener is set before the row is added, whereas the email and edit-details rows get
        // theirs after being added. Both orders work because the listener is only read on click.
        aboutPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference?): Boolean {
                gotoActivity(AboutActivity::class.java)
                return true
            }

        }
        preferenceScreen.addPreference(aboutPreference)
    }

    private fun sendP2pLinkBeginEvent() {
        // Tags the event with origin=Settings under the Settings page name.
        AnalyticsBuilder().setPageName("Settings").setLabel("origin=Settings").trackSecondaryAction("P2PPaymentLinkBegin")
    }

    /**
     * Returns false for a blank user id, and also when no profile is cached for that id. Only a
     * found profile with isP2pPaypalLinked set gives true.
     */
    private fun isPaypalLinked(): Boolean {
        val userId = UserAccountManager.getInstance().userId
        if (StringUtils.isBlank(userId)) {
            return false
        }
        val profile = UserProfileManager.getInstance().getProfileForUser(userId)
        return profile != null && profile.isP2pPaypalLinked
    }


    /**
     * A type whose preference is missing from the XML is silently skipped. A found row is kept
     * only when the user is logged in and that type's push flag is on, and is removed from the
     * category otherwise.
     */
    private fun configureNotificationPreference(pushType: Notification.Type) {
        // Get from findPreference so we use the strings defined in the xml
        val pref = findNotificationPreference(pushType)
        pref?.let {
            if (UserAccountManager.getInstance().isLoggedIn) {
                val pushEnabled = when (pushType) {
                    Notification.Type.BUMP_UP -> AppConfig.instanceOf().isBumpUpPushEnabled
                    Notification.Type.SEARCH_ALERTS -> AppConfig.instanceOf().isSearchAlertPushEnabled
                    Notification.Type.WATCHLIST_FOMO -> AppConfig.instanceOf().favoritesConfig.isFomoPushEnabled
                    // Chat notifications are controlled by the message box contact flag rather
                    // than by a push flag in AppConfig.
                    Notification.Type.CHAT_MESSAGE -> MessageBoxConfig.getInstance().isContactEnabled
                    Notification.Type.MARKETING -> AppConfig.instanceOf().isMarketingPushEnabled
                    else -> throw UnsupportedOperationException("This push type cannot be initialized here")
                }
                if (pushEnabled) {
                    attachToggleListener(it, pushType)
                } else {
                    notificationCategory.removePreference(it)
                }
            } else {
                notificationCategory.removePreference(it)
            }
        }
    }

    /**
     * When the preference value changes, update it in shared preferences, create / destroy the appropriate
     * registration with the push provider, and send data to analytics.
     */
    private fun attachToggleListener(preference: Preference, pushType: Notification.Type) {
        preference.onPreferenceChangeListener = PushToggleChangeListener(pushType)
    }

    /**
     * One instance is created per toggle, holding only the push type, and a new
     * SharedPushPreferences is made on every change.
     */
    private class PushToggleChangeListener(private val pushType: Notification.Type) : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            // Only a Boolean true counts as enabled. A null value or any other type is treated as
            // off.
            val pushEnabled = newValue == true

            // Store the change in shared preferences and update server registration
            val sharedPushPreferences = SharedPushPreferences()
            sharedPushPreferences.setTypeEnabled(pushType, pushEnabled)
            // The push provider is called only when isEnabledFor reports true after the new
            // value is stored. Otherwise the per-type choice is saved but no register or
            // unregister call is made.
            if (sharedPushPreferences.isEnabledFor(pushType)) {
                if (pushEnabled) {
                    PushProviderFactory.instance.getPushProvider().subscribeType(pushType)
                } else {
                    PushProviderFactory.instance.getPushProvider().updateSubscription(pushType)
                }
            }

            // Send to analytics
            val analyticsEvent = when (pushType) {
                Notification.Type.BUMP_UP -> "NotificationToggle"
                Notification.Type.SEARCH_ALERTS -> "AlertNotificationToggle"
                Notification.Type.CHAT_MESSAGE -> "NotificationToggle"
                Notification.Type.WATCHLIST_FOMO -> "WatchlistFomoNotificationToggle"
                Notification.Type.MARKETING -> "MarketingNotificationToggle"
                else -> ""
            }
            if (analyticsEvent.isNotEmpty()) {
                // For example, switching a toggle on gives the label "enabled=Yes;" and switching
                // it off gives "enabled=No;".
                val enabledLabel = "enabled=${if (pushEnabled) "Yes;" else "No;"}"
                AnalyticsBuilder()
                        .setPageName("Settings")
                        .setLabel(enabledLabel)
                        .trackSecondaryAction(analyticsEvent)
            }
            // Returning true lets the preference save the new checked state. Returning false would
            // make the toggle snap back.
            return true
        }
    }

    /**
     * Used to convert each type to the matching preference.
     */
    private fun findNotificationPreference(pushType: Notification.Type) = when (pushType) {
        Notification.Type.BUMP_UP -> findPreference("EnablePushNotificationForBumpUp")
        Notification.Type.SEARCH_ALERTS -> findPreference("EnablePushNotificationForSavedSearch")
        Notification.Type.CHAT_MESSAGE -> findPreference("message_box_show_notify")
        Notification.Type.WATCHLIST_FOMO -> findPreference("EnablePushNotificationForFavoritesFomo")
        Notification.Type.MARKETING -> findPreference("EnablePushNotificationForMarketing")
        else -> null
    }

    override fun onResume() {
        super.onResume()

        // Sends a page view on every resume, including returning from the About, PayPal or
        // custom-tab screens, not only when the screen is first created.
        AnalyticsBuilder().track("Settings")
    }
    //endregion

    //region Login / Logout methods

    /**
     * Initialize the Log In preference.
     */
    private fun addLoginPreference() {
        context?.let {
            loginPreference = LoginPreference(it)
            loginPreference.setClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Sends the analytics event before navigating, so it is recorded even if login
                    // is abandoned later.
                    AnalyticsBuilder().useDefaultPageName().setCategoryName("SignIn")
                            .setLabel("Settings").trackSecondaryAction("LoginRegChoice")
                    gotoLoginActivity(HomeActivity::class.java)
                }
            })
            // Uses the fragment's root preferenceScreen property rather than the screen looked up
            // by key that the other rows use.
            preferenceScreen.addPreference(loginPreference)
        }
    }

    /**
     * Initialize the Log Out preference. It is only added while a user is logged in.
     */
    private fun addLogoutPreference() {
        context?.let {
            logoutPreference = LogoutPreference(it)

            // Set data for this account
            val user = UserAccountManager.getInstance()

            // The account email is put into the localized format string, for example a pattern
            // such as "Logged in as %s" with the user's email in place of %s.
            val formattedLogoutMessage = String.format(getString(R.string.LogoutFormatMessage), user.userEmail)
            logoutPreference.setMessage(formattedLogoutMessage)

            // Listener for logout button
            logoutPreference.setClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AnalyticsBuilder().setPageName("Settings").trackSecondaryAction("LogoutBegin")

                    // The dialog appears only when confirmation is enabled and the user has not
                    // ticked "never again". In both other cases logout happens at once.
                    if (AppConfig.instanceOf().isLogoutConfirmationEnabled) {
                        // Reads the same "EbayPrefs" file and "DontConfirmLogout" key that
                        // onCheckedChanged writes, so a ticked checkbox skips the dialog on later
                        // taps.
                        val sharedPreferences = mContext.getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE)
                        val doNotShowLogoutPrompt = sharedPreferences.getBoolean("DontConfirmLogout", false)
                        if (!doNotShowLogoutPrompt) {
                            showLogoutConfirmDialog()
                        } else {
                            performLogoutAndGoHome()
                        }
                    } else {
                        performLogoutAndGoHome()
                    }
                }
            })

            preferenceScreen.addPreference(logoutPreference)
        }
    }

    /**
     * Display a dialog box to confirm that the user wants to logout
     */
    private fun showLogoutConfirmDialog() {
        val title = getString(R.string.ConfirmLogoutTitle)
        val message = String.format(getString(R.string.ConfirmLogoutMessage), getString(R.string.brand_name))
        val neverDialogAgainText = getString(R.string.NeverAgain)
        val positiveButton = getString(R.string.OK)
        val negativeButton = getString(R.string.Cancel)

        // The checkbox label travels in the callback bundle under "checkboxText" and is read back
        // in onViewAction when the custom layout is bound.
        val rememberChoiceBundle = Bundle()
        rememberChoiceBundle.putString("checkboxText", neverDialogAgainText)

        // The name "mConfirmLogout" must match the branches in onClick and onViewAction. The
        // fragment class is registered for the positive, negative and custom-layout callbacks.
        AlertDialogFragment.Builder("mConfirmLogout")
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton)
                .setPositiveListener(javaClass)
                .setNegativeButton(negativeButton)
                .setNegativeListener(javaClass)
                .setCustomLayout(R.layout.checkbox)
                .setCustomLayoutListener(javaClass)
                .setCallbackObject(rememberChoiceBundle)
                .build()
                .showDialog(activity, fragmentManager)
    }

    /**
     * Do removal of user details followed by "clearing activity" to home screen
     */
    private fun performLogoutAndGoHome() {
        hideProgressBar()
        // Passes a builder already set to the Settings page name for the logout analytics.
        logoutAndGoToHome(AnalyticsBuilder().setPageName("Settings"))
    }

    //endregion

    //region ButtonClick Listener
    override fun onClick(dialogName: String, which: Int, callbackObject: Bundle) {
        // Dialogs are told apart only by the name given to their builder, so renaming one requires
        // changing the matching branch here.
        when (dialogName) {
            "mConfirmLogout" -> if (which == DialogInterface.BUTTON_POSITIVE) {
                performLogoutAndGoHome()
            }
            "editMyDetails" -> if (which == DialogInterface.BUTTON_POSITIVE) {
                // Reads the URL again from AppConfig when the button is clicked, unlike the email
                // row, which uses the URL captured when it was built.
                customTabClient.launchUrl(AppConfig.instanceOf().editMyDetailsSettingsClickOutUrl)
            } else {
                // Track user cancel
                AnalyticsBuilder().setPageName("Settings").trackSecondaryAction("LogoutCancel")
            }

        }
    }

    /**
     * Called when the dialog's custom layout is ready. This fragment binds the label and itself as
     * the listener on the checkbox with id R.id.checkbox.
     */
    override fun onViewAction(dialogName: String, view: View, callbackObject: Bundle) {
        when (dialogName) {
            "mConfirmLogout" -> {
                val neverDialogAgainText = callbackObject.getString("checkboxText")
                val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
                checkbox.text = neverDialogAgainText
                checkbox.setOnCheckedChangeListener(this)
            }
        }

    }

    /**
     * Writes on every check change, so the flag is saved even if the user then presses Cancel. The
     * write is asynchronous because of apply(), and activity!! throws if the fragment is detached.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
        val sharedPreferences = activity!!.getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putBoolean("DontConfirmLogout", checked)
        editor.apply()
    }
    //endregion
}
