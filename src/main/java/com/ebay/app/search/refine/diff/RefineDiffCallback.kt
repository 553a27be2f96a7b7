/*
 * Compares two lists of refine drawer rows for DiffUtil. Two rows are the same item only when they
 * share a sourceId and concrete class and also match on key text for their type: title and
 * subtitle, label, or hint. Content checks then use either whole-row equality or a narrower rule
 * for each type. Rows of any other type never match, so they are always treated as removed and
 * inserted. The change payload is the new row wrapped in a list.
 */
package com.ebay.app.search.refine.diff

import androidx.recyclerview.widget.DiffUtil
import com.ebay.app.search.refine.models.RefineDrawerBlankSpaceRow
import com.ebay.app.search.refine.models.RefineDrawerDividerRow
import com.ebay.app.search.refine.models.RefineDrawerLabelRow
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerQuickFilterRow
import com.ebay.app.search.refine.models.RefineDrawerRow
import com.ebay.app.search.refine.models.RefineDrawerTextEntryRow

/**
 * [DiffUtil.Callback] for use with diffing [RefineDrawerRow]s
 */
class RefineDiffCallback(
    private val oldItems: List<RefineDrawerRow>,
    private val newItems: List<RefineDrawerRow>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]

        // Check same type
        if ((oldItem.sourceId != newItem.sourceId) || (oldItem.javaClass != newItem.javaClass)) {

            return false
            // Check specific type
        } else {
            // The casts on newItem cannot fail, because the javaClass check above has already
            // required both rows to be of the same class.
            when (oldItem) {
                is RefineDrawerOptionRow -> {
                    if (oldItem.title != (newItem as RefineDrawerOptionRow).title || oldItem.subtitle != newItem.subtitle) return false
                }
                is RefineDrawerLabelRow -> {
                    if (oldItem.label != (newItem as RefineDrawerLabelRow).label) return false
                }
                is RefineDrawerQuickFilterRow -> {
                    if (oldItem.hint != (newItem as RefineDrawerQuickFilterRow).hint) return false
                }
                is RefineDrawerTextEntryRow -> {
                    if (oldItem.label != (newItem as RefineDrawerTextEntryRow).label) return false
                }
                is RefineDrawerDividerRow -> {
                }
                is RefineDrawerBlankSpaceRow -> {
                }
                else -> return false
            }
        }

        // If we get here, then items are similar enough
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]

        // Check same type
        if ((oldItem.sourceId != newItem.sourceId) || (oldItem.javaClass != newItem.javaClass)) {

            return false
            // Check specific type
        } else {
            when (oldItem) {
                is RefineDrawerOptionRow -> {
                    // Uses the row's equals, so any difference that equals detects forces a
                    // rebind.
                    if (oldItem != newItem) return false
                }
                is RefineDrawerLabelRow -> {
                    if (oldItem != newItem) return false
                }
                is RefineDrawerQuickFilterRow -> {
                    // A reset row always counts as changed even when its text is identical, e.g.
                    // old "abc" and new "abc" with isReset true returns false.
                    if (oldItem.text != (newItem as RefineDrawerQuickFilterRow).text || newItem.isReset) return false
                }
                is RefineDrawerTextEntryRow -> {
                    // Only clearing a filled value counts as a change: "5" to "" returns false,
                    // while "" to "5" or "5" to "7" count as unchanged, so typing into the field
                    // does not rebind it.
                    if (oldItem.value.isNotEmpty()) {
                        if ((newItem as RefineDrawerTextEntryRow).value.isEmpty()) {
                            return false
                        }
                    }
                }
                is RefineDrawerDividerRow -> {
                }
                is RefineDrawerBlankSpaceRow -> {
                }
                else -> return false
            }
        }

        // If we get here, then items are similar enough
        return true
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    /**
     * DiffUtil asks for this payload only when items match but contents differ, and it receives a
     * one-element list holding the new row.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        // Send the whole item as the payload
        return listOf(newItems[newItemPosition])
    }
}
