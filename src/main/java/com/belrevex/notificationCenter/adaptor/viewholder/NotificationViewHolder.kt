/*
 * Shows one notification row and keeps it up to date through a NotificationViewHolderViewModel.
 * The holder observes the view model's LiveData fields against the lifecycle that LifecycleHost
 * finds through the item view's context, so updates stop when that screen is destroyed. bind only
 * passes the item to the view model, and the observers then push title, body, date, preview,
 * unread, selected and actions state into the view. Clicks flow the other way: the view calls the
 * view model, which sends open and action-menu events back through clickEvent and getActions.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import android.content.Context
import android.widget.PopupMenu
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.base.LifecycleHost
import com.belrevex.notificationCenter.config.NotificationActionListener
import com.belrevex.notificationCenter.config.NotificationStyle
import com.belrevex.notificationCenter.data.graphics.GlideImageLoader
import com.belrevex.notificationCenter.data.graphics.ImageLoader
import com.belrevex.notificationCenter.entity.ContextAwareEntity
import com.belrevex.notificationCenter.entity.NotificationModelItem
import com.belrevex.notificationCenter.extensions.setInvisible
import com.belrevex.notificationCenter.extensions.setVisible
import com.belrevex.notificationCenter.extensions.timeAgo
import com.belrevex.notificationCenter.fragment.WelcomeNotificationView
import com.belrevex.notificationCenter.welcome.NotificationItemView

class NotificationViewHolder(private val view: NotificationItemView, private val selectNotificationListener: WelcomeNotificationView,
                             private val imageLoader: ImageLoader = GlideImageLoader.instance,
                             private val router: NotificationActionListener = NotificationCenter.getInstance().provider.router,
                             private val style: NotificationStyle = NotificationCenter.getInstance().provider.notificationCenterStyle.notificationStyle)
    : BaseNotificationViewHolder(view), LifecycleHost {

    /**
     * LifecycleHost walks this context to find the owning lifecycle, so the view must be inflated
     * with a context that leads to a LifecycleOwner.
     */
    override val context: Context
        get() = itemView.context

    private val viewModel: NotificationViewHolderViewModel by lazy { NotificationViewHolderViewModel(selectNotificationListener) }

    /**
     * Registering as an observer lets LifecycleHost.onDestroy unregister the holder when the
     * screen's lifecycle ends.
     */
    init {
        lifecycle.addObserver(this)

        viewModel.title.observe(this) {
            view.titleTextView.text = it
        }

        viewModel.body.observe(this) {
            view.bodyTextView.text = it
        }

        // The stored date is turned into relative text each time it changes, using the item view's
        // context.
        viewModel.date.observe(this) {
            view.dateTextView.text = it.timeAgo(itemView.context)
        }

        viewModel.preview.observe(this) {
            loadPreviewImage(it)
        }

        viewModel.isUnread.observe(this) {
            view.unreadImageView.setVisible(it)
        }

        viewModel.isSelected.observe(this) {
            view.isSelected = it
        }

        // The actions icon may be absent from the layout; when present it is hidden rather than
        // removed, so the layout does not shift.
        viewModel.hasActions.observe(this) { hasActions ->
            view.actionsImageView?.let { iv ->
                iv.setInvisible(!hasActions)
            }
        }

        // Opening is handed to the router rather than handled here.
        viewModel.clickEvent.observe(this) { n ->
            router.onNotificationOpen(itemView.context, n)
        }

        viewModel.getActions.observe(this) { actions ->
            showMenu(actions)
        }

        // Returning true consumes the long press, so no normal click fires after it.
        view.setOnLongClickListener {
            viewModel.onNotificationClicked()
            true
        }

        view.setOnClickListener {
            viewModel.onPrimaryAction()
        }

        // This only asks the view model for actions; the menu itself opens when getActions emits.
        view.actionsImageView?.setOnClickListener {
            viewModel.publishActions()
        }
    }

    override fun <T : NotificationModelItem> bind(data: T) {
        viewModel.bind(data)
    }

    /**
     * The URL may be null; the placeholder drawable from the style is passed along for the loader
     * to use.
     */
    private fun loadPreviewImage(url: String?) {
        imageLoader.load(url, style.placeholderDrawable, view.previewImageView)
    }

    private fun showMenu(actions: List<ContextAwareEntity>) {
        PopupMenu(itemView.context, view.actionsImageView).apply {
            // Each menu item's id is its index in actions, so the click handler can look the
            // action up directly; the third action gets id 2 and maps back to actions[2].
            var i = 0
            actions.forEach { notificationAction ->
                menu.add(0, i ,i, notificationAction.label)
                i++
            }

            setOnMenuItemClickListener {
                actions[it.itemId].bind(itemView.context)
                // Returning true marks the menu click as handled.
                true
            }

            show()
        }
    }

}
