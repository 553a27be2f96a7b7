/*
 * Shows refine drawer rows in a RecyclerView, choosing each view holder's layout from the row's
 * type. The row list starts empty and is replaced only when a RefineDrawerListUpdateEvent arrives
 * on EventBus, so registerEventBus must be called for rows to appear. Each new list is diffed
 * against the previous one and applied as fine-grained notifications. Changes that carry a payload
 * rebind only the text of text entry rows.
 */
package com.ebay.app.search.refine.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.R
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.refine.adapters.viewHolders.ExpandableAttributeViewHolder
import com.ebay.app.search.refine.adapters.viewHolders.PlaceholderViewHolder
import com.ebay.app.search.refine.adapters.viewHolders.QuickFilterViewHolder
import com.ebay.app.search.refine.adapters.viewHolders.RefineRowViewHolder
import com.ebay.app.search.refine.adapters.viewHolders.RefineViewHolder
import com.ebay.app.search.refine.adapters.viewHolders.SpacerViewHolder
import com.ebay.app.search.refine.adapters.viewHolders.TextEntryViewHolder
import com.ebay.app.search.refine.events.RefineDrawerListUpdateEvent
import com.ebay.app.search.refine.attributes.RefineDrawerDataProvider
import com.ebay.app.search.refine.diff.RefineDiffCallback
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineDrawerRowType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RefineDrawerAdapter(searchParameters: SearchParameters) : RecyclerView.Adapter<RefineViewHolder>() {

    /**
     * Replaced as a whole in onEvent, never mutated in place, so the diff always compares two
     * complete lists.
     */
    private var items: List<RefineDrawerRow> = mutableListOf()
    private var itemFactory = RefineDrawerDataProvider(searchParameters)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RefineViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // viewType is the row type's ordinal, as returned by getItemViewType, so both sides stay
        // in step if the enum is reordered. A row type with no branch here throws
        // NotImplementedError as soon as it is shown.
        return when (viewType) {
            RefineDrawerRowType.LABEL.ordinal -> ExpandableAttributeViewHolder(inflater.inflate(R.layout.search_attribute_label_refine, parent, false))
            RefineDrawerRowType.QUICK_FILTER.ordinal -> QuickFilterViewHolder(inflater.inflate(R.layout.quick_filter_edit_text_self_contained, parent, false))
            RefineDrawerRowType.OPTION.ordinal -> RefineRowViewHolder(inflater.inflate(R.layout.search_attr_list_item_child, parent, false))
            RefineDrawerRowType.TEXT_ENTRY.ordinal -> TextEntryViewHolder(inflater.inflate(R.layout.search_attr_list_item_single_edit_text, parent, false))
            RefineDrawerRowType.BLANK.ordinal -> PlaceholderViewHolder(inflater.inflate(R.layout.refine_drawer_blank_scroll_space, parent, false))
            RefineDrawerRowType.DIVIDER.ordinal -> SpacerViewHolder(inflater.inflate(R.layout.refine_drawer_thick_divider, parent, false))
            else -> throw NotImplementedError("Unknown drawer type: $viewType")
        }

    }

    // Perform an unbind event in the drawer. Unregisters EventBus
    fun unregisterEventBus() {
        // The isRegistered guard makes repeated calls harmless, for example an unbind without a
        // matching bind.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }


        itemFactory.unregisterListeners()
    }

    // Perform an bind event in the drawer. Registers EventBus
    fun registerEventBus() {
        // EventBus rejects registering the same subscriber twice, so the check keeps repeated bind
        // events from failing. The data provider's listeners are toggled together with the
        // subscription.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        itemFactory.registerListeners()
    }

    override fun onBindViewHolder(holder: RefineViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun onBindViewHolder(holder: RefineViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payloads indicate that there is an update to text -> so update the text in the view holder
        if (!payloads.isEmpty() && holder is TextEntryViewHolder) {
            holder.updateText(items[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewAttachedToWindow(holder: RefineViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Every holder is reset on attach and recycled on detach, so holder state does not carry
        // over between rows that reuse it.
        holder.onReset()
    }

    override fun onViewDetachedFromWindow(holder: RefineViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onRecycle()
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].rowType.ordinal
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // -> "Calculate"  difference in recycler view adapter
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onEvent(event: RefineDrawerListUpdateEvent) {
        // Runs on the main thread, since adapter notifications must. The diff is computed against
        // the old list before items is swapped, with move detection on. items must hold the new
        // list before dispatching, because the notifications make RecyclerView read counts and
        // rows from it.
        val diff = DiffUtil.calculateDiff(RefineDiffCallback(items, event.refineDrawerList), true)
        items = event.refineDrawerList

        diff.dispatchUpdatesTo(this)
    }
}
