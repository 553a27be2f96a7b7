/*
 * Binds a label-type refine drawer row whose value area expands and collapses. onBind casts the
 * row and hands it to a LabelRowPresenter built with this holder, which calls back through the
 * LabelView methods overridden below. Those methods set the title, detail and optional description
 * text, and rotate the expand-state arrow. Each child view is looked up once per holder, on first
 * use.
 */
package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.search.refine.adapters.viewHolders.rowPresenters.LabelRowPresenter
import com.ebay.app.search.refine.models.RefineDrawerLabelRow
import com.ebay.app.search.refine.models.RefineDrawerRow

class ExpandableAttributeViewHolder(itemView: View) : RefineViewHolder(itemView), LabelRowPresenter.LabelView {

    private val label by lazy {
        itemView.findViewById<TextView>(R.id.labelText)
    }

    private val value by lazy {
        itemView.findViewById<TextView>(R.id.valueText)
    }

    private val valueSuffix by lazy {
        itemView.findViewById<TextView>(R.id.valueSuffixText)
    }

    private val searchAttrLinearLayout by lazy {
        itemView.findViewById<LinearLayout>(R.id.searchAttLinearLayout)
    }

    private val expandedStateImageView by lazy {
        itemView.findViewById<ImageView>(R.id.expandedStateImageView)
    }

    private var presenter: LabelRowPresenter = LabelRowPresenter(this)

    override fun onBind(data: RefineDrawerRow) {
        // The cast throws ClassCastException if the adapter binds any other row type to this
        // holder.
        data as RefineDrawerLabelRow
        super.onBind(data)
        presenter.bind(data)
        itemView.setOnClickListener(clickListener)
    }

    override fun setTitle(text: String) {
        label.text = text
    }

    /**
     * Pairs with clearDescription: showing a value shrinks the label to 12sp. A recycled holder
     * keeps whichever size was set last, so every bind must call one of the two.
     */
    override fun setDescription(text: String) {
        searchAttrLinearLayout.visibility = View.VISIBLE
        value.text = text
        label.textSize = 12.0f
    }

    override fun setDetail(text: String) {
        valueSuffix.text = text
    }

    override fun clearDescription() {
        searchAttrLinearLayout.visibility = View.GONE
        label.textSize = 16.0f
    }

    /**
     * The rotation is absolute, not relative, so repeated calls do not add up: the arrow sits at
     * -180° when shown and 0° when hidden.
     */
    override fun showLabel() {
        expandedStateImageView.animate().rotation(-180f).start()
    }

    override fun hideLabel() {
        expandedStateImageView.animate().rotation(0f).start()
    }
}
