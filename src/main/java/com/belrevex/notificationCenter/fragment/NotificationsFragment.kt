/*
 * Shows a swipeable, paged list of notifications whose contents and flags come from
 * NotificationsViewModel through LiveData observers set up when the view is created. Gestures and
 * menu clicks go back to the view model: swipes and the contextual delete action remove items
 * locally first, and a snackbar then either undoes the removal or commits it once dismissed.
 * Selection state lives in the view model; its hasSelection stream starts or finishes a contextual
 * ActionMode, whose callbacks here read the selected count and clear the selection when the mode
 * ends.
 */
package com.belrevex.notificationCenter.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.R
import com.belrevex.notificationCenter.adaptor.NotificationAdapter
import com.belrevex.notificationCenter.adaptor.viewholder.ProgressViewHolder
import com.belrevex.notificationCenter.entity.ListItem
import com.belrevex.notificationCenter.entity.NotificationModel
import com.belrevex.notificationCenter.entity.WelcomeNotificationModel
import com.belrevex.notificationCenter.extensions.setVisible
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class NotificationsFragment : Fragment(), ActionMode.Callback, WelcomeNotificationView {

    private lateinit var viewModel: NotificationsViewModel
    private var actionMode: ActionMode? = null
    /**
     * Read from the NotificationCenter singleton when the fragment is constructed, so that
     * singleton and its provider must be set up before this fragment is instantiated.
     */
    private val containerListener = NotificationCenter.getInstance().provider.viewProvider
    private val listStyle =
        NotificationCenter.getInstance().provider.notificationCenterStyle.notificationsRecyclerViewStyle
    /**
     * The fragment is passed in as the WelcomeNotificationView, so adapter rows can call
     * toggleSelection and hasSelection below.
     */
    private val adapter: NotificationAdapter = NotificationAdapter(this)

    private val swipeCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // A NotificationModel row deletes its notification and a WelcomeNotificationModel
                // row deletes its state; any other item type makes no call.
                val item = adapter.getItem(viewHolder.adapterPosition)

                when (item) {
                    is NotificationModel -> {
                        viewModel.deleteLocally(item.notification)
                    }
                    is WelcomeNotificationModel -> {
                        viewModel.deleteLocally(item.state)
                    }
                }
            }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (viewHolder is ProgressViewHolder) {
                    0
                } else {
                    // super returns the default swipe directions, so after setSwipeEnabled(false)
                    // no row can be swiped, while progress rows never can.
                    super.getSwipeDirs(recyclerView, viewHolder)
                }
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)

        setupViews(view)
        bindViewModel(view)

        return view
    }

    private fun setupViews(view: View) {
        view.findViewById<RecyclerView>(R.id.notificationsRecyclerView).apply {
            setBackgroundResource(listStyle.background)
            addItemDecoration(listStyle.itemDecoration(view.context))
            adapter = this@NotificationsFragment.adapter
            ItemTouchHelper(swipeCallback).attachToRecyclerView(this)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    var firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    // Loads more only when scrolling down and the last fully visible position is
                    // within five of the end, e.g. with 20 items, position 15 gives 20 <= 20 and
                    // triggers, but 14 gives 20 <= 19 and does not.
                    if (viewModel.canLoadMore() && layoutManager.itemCount <= lastCompletelyVisibleItem + 5 && dy > 0) {
                        viewModel.refresh()
                    }
                }
            })
        }

        // Hands the empty-state container to the provider's view provider, which can fill it with
        // its own content.
        containerListener.attach(view.findViewById(R.id.notificationsEmptyViewContainer))
    }

    private fun bindViewModel(view: View) {
        // Assigned here, so toggleSelection, hasSelection and the callbacks above must not run before
        // onCreateView.
        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onCreateView.
        viewModel.notificationItems.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
        viewModel.hasNotifications.observe(viewLifecycleOwner) {
            view.findViewById<RecyclerView>(R.id.notificationsRecyclerView).setVisible(it)
        }
        viewModel.emptyStateVisibility.observe(viewLifecycleOwner) {
            view.findViewById<FrameLayout>(R.id.notificationsEmptyViewContainer).setVisible(it)
        }
        viewModel.loadingMore.observe(viewLifecycleOwner) {
            view.findViewById<SwipeRefreshLayout>(R.id.notificationsSwipeRefreshLayout).isRefreshing = it
        }
        viewModel.actionInProgress.observe(viewLifecycleOwner) {
            // Pull-to-refresh is enabled only while actionInProgress emits true.
            view.findViewById<SwipeRefreshLayout>(R.id.notificationsSwipeRefreshLayout).isEnabled = it
        }
        viewModel.deletedItem.observe(viewLifecycleOwner) {
            showSingleItemDeletedSnackbar(it)
        }
        viewModel.deletedItems.observe(viewLifecycleOwner) {
            showMultipleItemsDeletedSnackbar(it)
        }
        viewModel.deletionEnabled.observe(viewLifecycleOwner) {
            setSwipeEnabled(it)
        }
        viewModel.hasSelection.observe(viewLifecycleOwner) {
            setActionModeActive(it)
        }
        viewModel.clearSelectionEvent.observe(viewLifecycleOwner) {
            actionMode?.invalidate()
        }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            showMessage(it)
        }
        viewModel.loadMoreEvent.observe(viewLifecycleOwner) {
            scrollListToTop()
        }
        view.findViewById<SwipeRefreshLayout>(R.id.notificationsSwipeRefreshLayout).setOnRefreshListener {
            viewModel.loadMore()
        }

        // Called after every observer is registered, so the first result already reaches the
        // adapter and the loading indicator.
        viewModel.loadMore()
    }

    private fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    private fun scrollListToTop() {
        // post defers the scroll until the current layout pass finishes, and the view is looked up
        // again because the fragment view may be gone by then.
        view?.findViewById<RecyclerView>(R.id.notificationsRecyclerView)?.post {
            view?.findViewById<RecyclerView>(R.id.notificationsRecyclerView)?.smoothScrollToPosition(0)
        }
    }

    private fun showSingleItemDeletedSnackbar(item: ListItem) {
        val view = view ?: return
        // The deletion is committed only when the snackbar closes without its undo button: a
        // timeout after 3000 ms, a swipe or replacement by another snackbar all call
        // deleteNotification, while pressing undo calls undoDeleteNotification instead.
        Snackbar.make(view, R.string.notification_center_notification_deleted, 3000).apply {
            setAction(R.string.notification_center_undo) {
                viewModel.undoDeleteNotification(item)
            }
            setActionTextColor(Color.WHITE)
            addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        viewModel.deleteNotification(item)
                    }
                }
            })
            show()
        }
    }

    /**
     * Same undo-or-commit flow as the single-item snackbar, applied to the whole list of removed
     * items at once.
     */
    private fun showMultipleItemsDeletedSnackbar(items: List<ListItem>) {
        val view = view ?: return
        Snackbar
            .make(view, R.string.notification_center_notifications_deleted, 3000)
            .apply {
                setAction(R.string.notification_center_undo) {
                    viewModel.undoDeleteNotifications(items)
                }
                setActionTextColor(Color.WHITE)
                addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        super.onDismissed(transientBottomBar, event)
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            viewModel.deleteNotifications(items)
                        }
                    }
                })
                show()
            }
    }

    private fun setSwipeEnabled(enabled: Boolean) {
        val dragDirections = if (enabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
        swipeCallback.setDefaultSwipeDirs(dragDirections)
    }

    private fun setActionModeActive(active: Boolean) {
        if (active) {
            // Starting the mode runs onCreateActionMode and then onPrepareActionMode, which sets
            // the title from the selected count.
            actionMode = activity?.startActionMode(this)
        } else {
            // Finishing the mode runs onDestroyActionMode, which clears the selection in the view
            // model.
            actionMode?.finish()
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.trackVisit()
    }

    override fun onStop() {
        super.onStop()
        // Ends any contextual mode when the fragment stops, which through onDestroyActionMode also
        // clears the selection.
        actionMode?.finish()
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.notifications_delete) {
            // Only the delete item is handled; it removes the selected items locally and returns
            // true, and any other item returns false.
            viewModel.deleteSelectedLocally()
            true
        } else {
            false
        }
    }

    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        actionMode.menuInflater.inflate(R.menu.notification_center_action_mode, menu)
        return true
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        // Runs again each time clearSelectionEvent invalidates the mode, so the title follows the
        // count, e.g. 3 selected gives the plural string formatted with 3.
        val count = viewModel.getSelectedCount()
        actionMode.title = resources.getQuantityString(R.plurals.notification_center_item_count, count, count)
        return false
    }

    override fun onDestroyActionMode(actionMode: ActionMode) {
        viewModel.clearSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun toggleSelection(item: ListItem) {
        viewModel.toggleSelection(item)
    }

    /**
     * Reads the count from the view model, so it is only meaningful after onCreateView has
     * assigned viewModel.
     */
    override fun hasSelection() = viewModel.getSelectedCount() > 0
}
