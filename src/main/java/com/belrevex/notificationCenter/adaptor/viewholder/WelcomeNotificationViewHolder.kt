/*
 * Binds a NotificationItemView row to WelcomeNotificationViewHolderViewModel, using the holder
 * itself as the LifecycleOwner for every LiveData observer. The init block registers the holder on
 * its own lifecycle, then maps each view model stream onto a view property, so bound data reaches
 * the view only through those observers. Long press and click go to the view model, and its finish
 * event calls the router with the item's context.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import android.content.Context
import com.belrevex.notificationCenter.base.LifecycleHost
import com.belrevex.notificationCenter.config.NotificationActionListener
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.extensions.setVisible
import com.belrevex.notificationCenter.extensions.timeAgo
import com.belrevex.notificationCenter.fragment.WelcomeNotificationView
import com.belrevex.notificationCenter.welcome.NotificationItemView

/**
 * When no router is passed, it is read from NotificationCenter's provider when the holder is
 * constructed.
 */
class WelcomeNotificationViewHolder(
    private val view: NotificationItemView,
    private val selectNotificationListener: WelcomeNotificationView,
    private val router: NotificationActionListener = NotificationCenter.getInstance().provider.router
) : BaseNotificationViewHolder(view), LifecycleHost {

    /**
     * First accessed in init, so the view model is in fact created during construction.
     */
    private val viewModel by lazy { WelcomeNotificationViewHolderViewModel(selectNotificationListener) }

    override val context: Context
        get() = view.context

    init {
        lifecycle.addObserver(this)

        with(viewModel) {
            titleLiveData.observe(this@WelcomeNotificationViewHolder) { view.titleTextView.setText(it) }
            bodyLiveData.observe(this@WelcomeNotificationViewHolder) { view.bodyTextView.setText(it) }
            dateLiveData.observe(this@WelcomeNotificationViewHolder) { view.dateTextView.text = it.timeAgo(itemView.context) }
            iconLiveData.observe(this@WelcomeNotificationViewHolder) { view.previewImageView.setImageResource(it) }
            actionVisibleLiveData.observe(this@WelcomeNotificationViewHolder) { view.unreadImageView.setVisible(it) }
            unreadLiveData.observe(this@WelcomeNotificationViewHolder) { view.isSelected = it }
            finishLiveData.observe(this@WelcomeNotificationViewHolder) { openRouter() }
        }

        // Returning true consumes the long press, so the click listener does not also fire for it.
        view.setOnLongClickListener {
            viewModel.onContentClicked()
            return@setOnLongClickListener true
        }

        view.setOnClickListener { viewModel.onActionClicked() }
    }

    /**
     * Only forwards to the view model; the view updates through the observers set up in init.
     */
    override fun <T : NotificationModelItem> bind(data: T) {
        viewModel.bind(data)
    }

    private fun openRouter() {
        router.onWelcomeNotificationOpen(itemView.context)
    }
}
