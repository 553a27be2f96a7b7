/*
 * Shows a No/Yes choice in the refine drawer that decides whether search results must have images,
 * and keeps that choice in step with the search parameters. updateParameters copies the flag in
 * from the parameters, onItemSelected writes it back out through a parameter builder, and
 * buildList renders the No and Yes rows with the current choice checked.
 */
package com.ebay.app.search.refine.attributes

import com.ebay.app.R
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory.Builder
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerRow

/**
 *  Refine for filtering out any ads without images from the search results.
 */
class ImageRequirementRefinement : BaseRefine() {

    override val sourceId: RefineSourceId
        get() = RefineSourceId(RefineSourceId.Type.REQUIRE_IMAGES, null)

    override fun getTitle(): String =
            context.resources.getString(R.string.only_image_results)

    override fun getSummary(): String =
            if (requireImages) yesLabel else ""

    private val yesLabel = context.resources.getString(R.string.YES)
    private val noLabel = context.resources.getString(R.string.NO)

    /**
     * Local copy of the image requirement that drives the summary and which row is checked; each
     * updateParameters call overwrites it.
     */
    private var requireImages = false

    override fun updateParameters(searchParameters: SearchParameters, refresh: Boolean): List<RefineDrawerRow> {
        super.updateParameters(searchParameters, refresh)
        requireImages = searchParameters.isRequireImages
        return visibleItems
    }

    /**
     * Position 1 is the No row and 2 the Yes row, matching the order in buildList; any other
     * position returns the parameters unchanged.
     */
    override fun onItemSelected(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        return when (position) {
            1 -> applyRequireImages(false, searchParameters)
            2 -> applyRequireImages(true, searchParameters)
            else -> pairWith(searchParameters)
        }
    }

    private fun applyRequireImages(required: Boolean, parameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        // Analytics fire only on an actual change, but the parameters go through the builder
        // either way, so picking the row that is already checked still returns them with the same
        // flag.
        if (requireImages != required) {
            requireImages = required
            sendParameterChangeAnalytics("pictureRequired", requireImages.toString())
        }

        val updatedParameters = Builder(parameters).setRequireImages(requireImages).build()
        return pairWith(updatedParameters)
    }

    override fun buildList(): MutableList<RefineDrawerRow> {
        val list = super.buildList()
        list.add(RefineDrawerOptionRow(sourceId, noLabel, isChecked = !requireImages))
        list.add(RefineDrawerOptionRow(sourceId, yesLabel, isChecked = requireImages))
        return list
    }

    /**
     * Expanded, the count of 3 covers position 0 plus the No and Yes rows at 1 and 2.
     */
    override fun getItemCount(): Int =
            if (isExpanded) 3 else super.getItemCount()
}
