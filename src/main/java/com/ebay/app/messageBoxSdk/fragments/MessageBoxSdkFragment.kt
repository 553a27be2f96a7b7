/*
 * Shows one message conversation by embedding a child ConversationFragment and passing screen
 * decisions to a ConversationPresenter, with this class serving as the presenter's
 * ConversationView. In onCreateView the presenter gets the conversation id and ad from the
 * arguments, and the child fragment is assigned through loadConversation or loadConversationAd
 * before the child transaction adds it. Toolbar SMS and call buttons are built in
 * onCreateOptionsMenu, and onPrepareOptionsMenu sets their visibility from presenter checks. The
 * presenter's start and stop follow onStart and onStop.
 */
package com.ebay.app.messageBoxSdk.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.ebay.app.R
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.widgets.ContactButton
import com.ebay.app.contactPoster.actions.ContactLauncher
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity
import com.ebay.app.messageBoxSdk.menu.ConversationMenuItems
import com.ebay.app.messageBoxSdk.dialogs.ReportConversationDialog
import com.ebay.app.userAccount.login.activities.LoginActivity
import com.belrevex.messageBox.fragments.conversation.ConversationFragment
import com.belrevex.messageBox.models.ConversationAd
import com.belrevex.messageBox.models.ConversationState
import io.reactivex.Observable

class MessageBoxSdkFragment: BaseFragment(), ConversationView{

    /**
     * Created lazily on first use, which first happens in onCreateView, and bound to this fragment
     * as its view.
     */
    private val presenter: ConversationPresenter by lazy {
        ConversationPresenter(this)
    }

    private val mContactActionRouter: ContactLauncher by lazy {
        ContactLauncher(context)
    }

    private lateinit var smsMenuItem: MenuItem
    private lateinit var callMenuItem: MenuItem
    /**
     * Assigned only by loadConversation or loadConversationAd, so reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var conversationFragment: ConversationFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        var conversationId = arguments?.getString("conversation_id")
        var conversationAd = arguments?.getParcelable<ConversationAd>("conversation_ad")
        // Must run before the transaction below, because the child fragment field is set only
        // through the view callbacks; if neither load method has been called by then, the add
        // fails.
        presenter.showConversation(conversationId,conversationAd)

        var rootView = inflater.inflate(R.layout.message_box_sdk_fragment, container, false)
        var fragmentTransaction = childFragmentManager.beginTransaction()
        // Uses the child fragment manager, so the conversation fragment lives inside this
        // fragment's lifecycle and layout container.
        fragmentTransaction.add(R.id.conversation_fragment_container, conversationFragment).commit()
        return rootView
    }

    /**
     * The message stream comes from the child fragment, so this works only after a load method has
     * assigned it.
     */
    override fun getConversationMessages(): Observable<ConversationState> {
        return conversationFragment.conversationObservable
    }

    override fun loadConversation(conversationId: String) {
        // Each load call replaces the field, so only the instance held when the transaction runs
        // is added.
        this.conversationFragment = ConversationFragment.newInstance(conversationId)
    }

    override fun loadConversationAd(conversationAd: ConversationAd) {
        this.conversationFragment = ConversationFragment.newInstance(conversationAd)
    }

    override fun getActionBarTitle(): String {
        return presenter.getConversationTitle()
    }

    override fun refreshActionBarTitle() {
        updateActionBarTitle()
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The presenter handles the item first, and super is asked only when the presenter returns
        // false.
        return presenter.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun reportConversation() {
        conversationFragment.onOptionsItemSelected(ConversationMenuItems.REPORT_CONVERSATION)
    }

    override fun showReportSuccess() {
        ViewUtils.showToast(R.string.conversation_reported_successfully, Toast.LENGTH_LONG)
    }

    override fun showReportDialog() {
        val reportedConversationDialog = ReportConversationDialog()
        // Confirming the dialog sends control back to the presenter, which drives the report.
        reportedConversationDialog.setPositiveAction { -> presenter.reportConversation() }
        reportedConversationDialog.showDialog(activity, fragmentManager)
    }



    /**
     * Both menu items are kept in lateinit fields that onPrepareOptionsMenu reads, so this must
     * run before that method.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.phone_sms_menu, menu)

        smsMenuItem = menu.findItem(R.id.sms_from_chat)
        // The menu resource must give this item a ContactButton action view, or the cast throws
        // ClassCastException.
        val smsButton = smsMenuItem.actionView as ContactButton
        smsButton.setImageDrawable(smsMenuItem.icon)
        smsButton.setProgressBarColorRes(R.color.textPrimaryDarkBackground)
        smsButton.setOnClickListener(SmsContactClickListener(smsButton,this))

        callMenuItem = menu.findItem(R.id.call_from_chat)
        val callButton = callMenuItem.actionView as ContactButton
        callButton.setImageDrawable(callMenuItem.icon)
        callButton.setProgressBarColorRes(R.color.textPrimaryDarkBackground)
        callButton.setOnClickListener(CallContactClickListener(callButton,this))

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Visibility is read again each time the menu is prepared, for example after
        // invalidateOptionsMenu.
        smsMenuItem.isVisible = presenter.isSmsAllowed()

        callMenuItem.isVisible = presenter.isPhoneAllowed()
    }


    /**
     * Keeps the button and fragment, and fetches the ad from the presenter at click time, so the
     * SMS contact always uses the presenter's current ad with the "AdConversation" label.
     */
    private class SmsContactClickListener(button: ContactButton, messageFragment: MessageBoxSdkFragment) : View.OnClickListener {

        private val button: ContactButton
        private val fragment: MessageBoxSdkFragment


        init {
            this.button = button
            this.fragment = messageFragment
        }

        override fun onClick(view: View) {
            this.fragment.mContactActionRouter.contactWithLabel(this.fragment.presenter.getAd(), Ad.ContactMethod.SMS, button, "AdConversation")
        }
    }

    /**
     * Same as the SMS listener, but contacts with the PHONE method.
     */
    private class CallContactClickListener(button: ContactButton, messageFragment: MessageBoxSdkFragment) : View.OnClickListener {

        private val button: ContactButton
        private val fragment: MessageBoxSdkFragment


        init {
            this.button = button
            this.fragment = messageFragment
        }

        override fun onClick(view: View) {
            this.fragment.mContactActionRouter.contactWithLabel(this.fragment.presenter.getAd(), Ad.ContactMethod.PHONE, button, "AdConversation")
        }
    }

    override fun invalidateOptionsMenu() {
        // Does nothing while the fragment has no activity, because of the safe call.
        activity?.invalidateOptionsMenu()
    }

    override fun getChatTitle(): String {
        return getString(R.string.Chat)
    }

    override fun getChatWithUserTitle(counterPartyName: String): String {
        return getString(R.string.ChatWithUser, counterPartyName)
    }

    override fun showNetworkFailure() {
        startNetworkFailureDialog()
    }

    override fun openLogin() {
        startActivity(Intent(activity, LoginActivity::class.java))
    }

    // When opened from a deep link, bring the message box screen to the front
    override fun openDeepLink() {
        var bundle = arguments
        // Only an int value of 1 under this key acts; a missing key reads as the default 0, and no
        // arguments skip the branch.
        if (bundle != null && bundle.getInt("com.ebay.app.DeepLink", 0) == 1) {
            val intent = Intent()
            // The class is set against the application instance, but the start goes through this
            // fragment's context, so nothing starts if that context is null.
            intent.setClass(AppInstance.getInstance(), MessageBoxSdkActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context?.startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
