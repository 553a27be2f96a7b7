/*
 * Binds a selectable option row in the refine drawer. onBind casts the row and passes it to an
 * OptionRowPresenter built with this holder as its OptionView. The presenter then picks which
 * callbacks below to run. Those callbacks map its decisions to title and subtitle text,
 * child-count visibility, the checkmark and one of three padding layouts. A click anywhere on the
 * row is forwarded to postItemClick.
 */
package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.search.refine.adapters.viewHolders.rowPresenters.OptionRowPresenter
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerRow
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

class RefineRowViewHolder(itemView: View) : RefineViewHolder(itemView), OptionRowPresenter.OptionView {

    private val title by lazy {
        itemView.findViewById<TextView>(R.id.title)
    }

    private val subtitle by lazy {
        itemView.findViewById<TextView>(R.id.subtitle)
    }

    private val childCount by lazy {
        itemView.findViewById<TextView>(R.id.child_count)
    }

    private val checkmark by lazy {
        itemView.findViewById<ImageView>(R.id.check_view)
    }

    private var presenter: OptionRowPresenter = OptionRowPresenter(this)

    override fun onBind(data: RefineDrawerRow) {
        // Throws ClassCastException if a non-option row is bound here.
        data as RefineDrawerOptionRow
        super.onBind(data)
        presenter.bind(data)
        // Setting the listener on every bind replaces the one left by the row this recycled holder
        // showed before.
        itemView.setOnClickListener {
            postItemClick()
        }
    }

    override fun setTitle(text: String) {
        title.text = text
    }

    override fun setSubtitle(text: String) {
        subtitle.text = text
        subtitle.visibility = View.VISIBLE
    }

    override fun clearSubtitle() {
        subtitle.visibility = View.GONE
    }

    /**
     * Each padding state sets all four sides, so switching states fully overwrites the last one.
     * Here the left inset comes from a dimen resource; top and bottom are 10dp and right is 24dp,
     * against 8dp and 16dp in the other two states.
     */
    override fun showSelected() {
        itemView.setPadding(
                itemView.context.dimen(R.dimen.refine_no_results_attribute_row_left_padding),
                itemView.context.dip(10),
                itemView.context.dip(24),
                itemView.context.dip(10))
    }

    /**
     * The left inset comes from the parent-row dimen. The bottom is converted through ViewUtils
     * rather than Anko's dip.
     */
    override fun hideSelected() {
        itemView.setPadding(
                itemView.context.dimen(R.dimen.refine_parent_attribute_row_left_padding),
                itemView.context.dip(8),
                itemView.context.dip(16),
                ViewUtils.dpToPx(8, itemView.resources)
        )
    }

    override fun showUnselected() {
        itemView.setPadding(
                itemView.context.dimen(R.dimen.refine_child_attribute_row_left_padding),
                itemView.context.dip(8),
                itemView.context.dip(16),
                itemView.context.dip(8))
    }

    override fun setCount(text: String) {
        childCount.text = text
        childCount.visibility = View.VISIBLE
    }

    override fun hideCount() {
        childCount.visibility = View.GONE
    }

    /**
     * Hides the child count as well. If setCount runs after this, the count shows again next to
     * the checkmark, so the presenter's call order decides the result.
     */
    override fun showHighlight() {
        checkmark.visibility = View.VISIBLE
        childCount.visibility = View.GONE
    }

    override fun hideHighlight() {
        checkmark.visibility = View.GONE
    }

    override fun setTitleAndValue(contentDescription: String, title: String) {
        super.setTitleAndValue(contentDescription, title)
    }
}
