/*
 * Binds a quick-filter row of the refine drawer, made of an edit text with a tinted search icon, a
 * clear button and an extra icon. onBind fills the field from the row model and wires the clear
 * button to empty the field. It wires the extra icon to post an extra-icon click event through the
 * base class, then hands the current text and row to the presenter. The presenter, built with this
 * holder as its view, can toggle both buttons through the show and hide callbacks. Typed text
 * reaches it through acceptsText.
 */
package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.ebay.app.R
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.common.widgets.MaterialEditText
import com.ebay.app.search.refine.adapters.viewHolders.rowPresenters.QuickFilterRowPresenter
import com.ebay.app.search.refine.models.RefineDrawerQuickFilterRow
import com.ebay.app.search.refine.models.RefineDrawerRow

class QuickFilterViewHolder(itemView: View) : TextInputViewHolder(itemView),
        QuickFilterRowPresenter.QuickFilterView {
    private var presenter = QuickFilterRowPresenter(this)
    /**
     * Lazy, so the view lookup runs once per holder on first access and is not repeated on every
     * bind.
     */
    private val editTextDelegate: MaterialEditText by lazy { itemView.findViewById<MaterialEditText>(R.id.quick_filter_edit_text) }
    private val closeButtonDelegate: ImageView by lazy { itemView.findViewById<ImageView>(R.id.location_search_cancel) }
    private val extraButtonDelegate: ImageView by lazy { itemView.findViewById<ImageView>(R.id.extra_icon) }
    /**
     * A value in dp, converted to pixels at bind time for the gap between the search icon and the
     * text.
     */
    private val drawablePadding = 5
    /**
     * Kept as a field so the same listener instance is reused across binds; the event carries
     * adapterPosition at click time.
     */
    private val extraIconClickListener = View.OnClickListener { postExtraIconClick() }

    override fun onBind(data: RefineDrawerRow) {
        // The cast throws if this holder is bound to any other row type.
        val inputRowData = data as RefineDrawerQuickFilterRow
        super.onBind(data)

        editTextDelegate.hint = inputRowData.hint
        editTextDelegate.setText(inputRowData.text)
        editTextDelegate.setCompoundDrawablesWithIntrinsicBounds(
                ViewUtils.getTintedDrawable(R.drawable.ic_edittext_search, R.color.textHintLightBackground),
                null,
                null,
                null
        )

        editTextDelegate.compoundDrawablePadding = ViewUtils.dpToPx(itemView.context, drawablePadding)
        editTextDelegate.imeOptions = EditorInfo.IME_ACTION_DONE
        editTextDelegate.contentDescription = inputRowData.contentDescription
        closeButtonDelegate.setOnClickListener { editTextDelegate.setText("") }
        extraButtonDelegate.setOnClickListener(extraIconClickListener)
        // Reads the text back from the widget after setText rather than from the row model, and
        // uses an empty string if the widget's text is null.
        val text = editTextDelegate.text?.toString() ?: ""
        presenter.bind(text, inputRowData)
    }

    /**
     * Whether the text is accepted is decided entirely by the presenter.
     */
    override fun acceptsText(text: String): Boolean = presenter.textChanged(text)

    override val editText: EditText get() {
        return editTextDelegate
    }

    override fun showClearButton() {
        closeButtonDelegate.visibility = View.VISIBLE
    }

    override fun hideClearButton() {
        closeButtonDelegate.visibility = View.GONE
    }

    override fun showPlaceholder() {
        extraButtonDelegate.visibility = View.VISIBLE
    }

    override fun hidePlaceholder() {
        extraButtonDelegate.visibility = View.GONE
    }
}
