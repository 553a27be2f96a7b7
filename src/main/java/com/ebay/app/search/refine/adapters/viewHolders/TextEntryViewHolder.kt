/*
 * Binds a free-text entry row of the refine drawer to an edit text whose hint, value and input
 * type come from the row model. After filling the field, onBind passes the row to the presenter,
 * which holds this holder as its view. Through the callbacks, the presenter can switch the
 * keyboard action between done and next. It can also switch the row's left padding between parent
 * and child indentation. updateText rewrites only the value.
 */
package com.ebay.app.search.refine.adapters.viewHolders

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.ebay.app.R
import com.ebay.app.common.widgets.MaterialEditText
import com.ebay.app.search.refine.adapters.viewHolders.rowPresenters.TextEntryRowPresenter
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineDrawerTextEntryRow
import org.jetbrains.anko.dimen
import org.jetbrains.anko.leftPadding

class TextEntryViewHolder(itemView: View) : TextInputViewHolder(itemView), TextEntryRowPresenter.TextEntryView {
    private val editTextDelegate: MaterialEditText by lazy { itemView.findViewById<MaterialEditText>(R.id.refineTextEntryEditText) }
    private var presenter = TextEntryRowPresenter(this)

    override fun onBind(data: RefineDrawerRow) {
        val inputRowData = data as RefineDrawerTextEntryRow
        super.onBind(data)
        setTitleAndValue(inputRowData.contentDescription, inputRowData.label)
        editTextDelegate.hint = inputRowData.label
        editTextDelegate.setText(inputRowData.value)
        editTextDelegate.inputType = inputRowData.inputType
        // Moves the cursor to the end of the bound value so typing appends to it.
        editTextDelegate.setSelection(editTextDelegate.length())
        presenter.bind(inputRowData)
    }

    /**
     * Leaves hint, input type, cursor and presenter state untouched, unlike onBind.
     */
    fun updateText(data: RefineDrawerRow) {
        val inputRowData = data as RefineDrawerTextEntryRow
        editTextDelegate.setText(inputRowData.value)
    }

    override val editText: EditText get() {
        return editTextDelegate
    }

    override fun showClearButton() {
        // Despite the name, this only makes the keyboard action key finish input.
        editTextDelegate.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    override fun hideInput() {
        editTextDelegate.imeOptions = EditorInfo.IME_ACTION_NEXT
    }

    override fun showLabel() {
        itemView.leftPadding = itemView.context.dimen(R.dimen.refine_parent_attribute_row_left_padding)
    }

    override fun hideLabel() {
        itemView.leftPadding = itemView.context.dimen(R.dimen.refine_child_attribute_row_left_padding)
    }
}
