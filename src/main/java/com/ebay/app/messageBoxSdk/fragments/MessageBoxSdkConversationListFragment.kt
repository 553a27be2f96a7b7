/*
 * Hosts the message-box conversation list as a child fragment. Errors the list emits go through
 * ErrorHandler, which turns them into a network-failure dialog or a login screen. The error
 * subscription is made on each view creation and cleared when the view or the fragment is
 * destroyed.
 */
package com.ebay.app.messageBoxSdk.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ebay.app.R
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.userAccount.login.activities.LoginActivity
import com.belrevex.messageBox.extensions.addTo
import com.belrevex.messageBox.fragments.conversationList.ConversationListFragment
import com.belrevex.messageBox.lifecycle.DisposableOwner
import io.reactivex.disposables.CompositeDisposable

internal class MessageBoxSdkConversationListFragment : BaseFragment(), ErrorView, DisposableOwner {

    private val disposables = CompositeDisposable()
    private val presenter = ErrorHandler(this)

    override val disposable: CompositeDisposable
        get() = disposables

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // After recreation the child fragment manager may already hold the list, so it is reused
        // instead of adding a second copy.
        val existing = childFragmentManager.findFragmentById(R.id.conversation_fragment_container) as? ConversationListFragment
        val conversationListFragment = existing ?: ConversationListFragment.create()
        val view = inflater.inflate(R.layout.message_box_sdk_fragment, container, false)
        if (existing == null) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.conversation_fragment_container, conversationListFragment)
                .commit()
        }
        // Subscribed on every onCreateView; onDestroyView clears it, so a recreated view does not
        // leave an older subscription running.
        conversationListFragment.errors
            .subscribe { error -> presenter.handleError(error) }
            .addTo(disposable)
        return view

    }

    override fun onDestroyView() {
        unregisterListener()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Clearing again here is harmless when onDestroyView has already emptied the composite.
        unregisterListener()
        super.onDestroy()
    }

    /**
     * Ends the subscription to the child list's errors.
     */
    private fun unregisterListener() {
        disposables.clear()
    }

    override fun showNetworkError() {
        startNetworkFailureDialog()
    }

    override fun showLoginScreen() {
        // Opens LoginActivity with the host activity as the context.
        startActivity(
            Intent(
                activity,
                LoginActivity::class.java
            )
        )
    }

}
