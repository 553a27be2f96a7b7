package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ebay.app.search.refine.events.RefineDrawerRowClickedEvent
import com.ebay.app.search.refine.events.RefineDrawerRowExtraIconClickedEvent
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.core.logging.Logger
import org.greenrobot.eventbus.EventBus

abstract class RefineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Shared listener that subclasses attach to post a row click.
     */
    protected val clickListener = View.OnClickListener { postItemClick() }

    /**
     * Method to notify the event bus when an item in the row has been clicked
     */
    protected fun postItemClick() {
        Logger.logDebug(TAG, "ItemClick")
        // adapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is detached or a
        // layout is pending. It is posted as is.
        EventBus.getDefault().post(RefineDrawerRowClickedEvent(adapterPosition))
    }

    /**
     * Method to notify the event bus when the extra icon has been clicked
     */
    protected fun postExtraIconClick() {
        Logger.logDebug(TAG, "ItemExtraIconClick")
        EventBus.getDefault().post(RefineDrawerRowExtraIconClickedEvent(adapterPosition))
    }

    /**
     * Internal view holder state reset
     */
    open fun onReset() {}

    /**
     * Method which causes the viewHolder to bind itself to the specified data
     * @param data  The data to which the viewHolder should bind
     */
    open fun onBind(data: RefineDrawerRow) {

    }

    /**
     * Resets the view holder
     */
    open fun onRecycle() {

    }

    protected open fun setTitleAndValue(contentDescription: String, title: String) {
        // Only an exactly empty string falls back to the title. A blank description such as " " is
        // kept.
        if (contentDescription != "") {
            itemView.contentDescription = contentDescription
        } else {
            itemView.contentDescription = title
        }
    }

    companion object {
        @JvmStatic
        private val TAG = Logger.tagFor(RefineViewHolder::class.java)
    }
}
