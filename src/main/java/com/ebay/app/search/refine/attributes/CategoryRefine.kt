/*
 * Shows the category tree around the selected category as a drawer section and turns a row
 * selection into new search parameters. updateParameters and onItemSelected store the selected
 * categoryId, rebuild the ancestor path and child list from the category repository, and return
 * the expanded rows. Those rows are the header label, then the ancestors from the root down, the
 * current category, and the children sorted by histogram count. combinedCategories repeats that
 * order without the header, so a drawer position maps to categories[position - 1]. Histogram
 * counts label each row and are dropped when the search histogram parameters change.
 */
package com.ebay.app.search.refine.attributes

import com.ebay.app.R
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.categories.models.Category
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.search.chips.models.RefineSourceId
import com.ebay.app.search.models.SearchHistogram
import com.ebay.app.search.models.SearchHistogramParameters
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerRow

class CategoryRefine(
    private val categoryRepository: CategoryManager = CategoryManager.getInstance()
) : BaseRefine() {

    /**
     * Empty until updateParameters copies it from the search parameters; the summary and every row
     * build look it up in the repository.
     */
    private var categoryId = ""
    private var children = mutableListOf<Category>()
    private var ancestors = mutableListOf<Category>()
    private var histogramParameters: SearchHistogramParameters? = null
    private var histogram: SearchHistogram? = null

    override fun getTitle(): String = context.resources.getString(R.string.Category)

    override fun getSummary(): String =
        categoryRepository.get(categoryId).run { MiscUtils.getCategoryName(id, name) }

    override val sourceId: RefineSourceId get() = RefineSourceId(RefineSourceId.Type.CATEGORY, null)

    override fun updateParameters(searchParameters: SearchParameters, loadMoreItems: Boolean): List<RefineDrawerRow> {
        super.updateParameters(searchParameters, loadMoreItems)
        categoryId = searchParameters.categoryId
        // Keeps the old counts only when the histogram parameters are unchanged; on first use or
        // after any change, they are cleared until updateHistogram supplies new ones.
        if (histogramParameters == null || histogramParameters != searchParameters.searchHistogramParameters) {
            histogram = null
        }
        histogramParameters = searchParameters.searchHistogramParameters
        // Calls this class's own expand, which reloads the ancestors and children for the new
        // category.
        return expand()
    }

    override fun onItemSelected(position: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        val categories = combinedCategories()

        // Subtracts one because position 0 is the header row. Selecting the category that is
        // already checked returns the rows with the parameters unchanged.
        return if (categoryId != categories[position - 1].id) {
            categoryId = categories[position - 1].id
            val parametersBuilder = SearchParametersFactory.Builder(searchParameters)
                .setCategoryId(categoryId)
            // Attributes are cleared only when the chosen category differs from the one in the
            // incoming parameters.
            if (categoryId != searchParameters.categoryId) {
                // Clear all attributes which doesn't belong in selected category
                parametersBuilder.clearAttributes()
            }
            sendParameterChangeAnalytics("categoryId", categories[position - 1].name)
            expand() to parametersBuilder.build()
        } else {
            expand() to searchParameters
        }
    }

    /**
     * Unlike the base expand, this one does not set isExpanded; it only refreshes the cached
     * ancestor and child lists before building rows.
     */
    private fun expand(): List<RefineDrawerRow> {
        buildAncestors()
        loadChildren()
        return visibleItems
    }

    override fun buildList(): MutableList<RefineDrawerRow> =
        super.buildList().apply {
            // Sorting here reassigns children, so combinedCategories later sees the same order the
            // rows were built in.
            sortChildren()
            addAncestors(this)
            addCurrent(this)
            addChildren(this)
        }

    private fun addAncestors(items: MutableList<RefineDrawerRow>) {
        for (i in ancestors.indices) {
            items.add(toModel(ancestors[i], true))
        }
    }

    private fun addCurrent(items: MutableList<RefineDrawerRow>) {
        items.add(toModel(categoryRepository.get(categoryId), true))
    }

    private fun addChildren(items: MutableList<RefineDrawerRow>) {
        for (i in children.indices) {
            items.add(toModel(children[i], false))
        }
    }

    /**
     * Example: with the tree R > A > B and B selected, the loop adds A and stops because A's
     * parent is the root R. R is then appended and the list reversed to [R, A]. When R itself is
     * selected, nothing is added.
     */
    private fun buildAncestors() {
        ancestors.clear()

        var ancestor = categoryRepository.get(categoryId)
        while (ancestor?.parent != null &&
            ancestor.parent != categoryRepository.get(categoryRepository.currentId)) {
            ancestors.add(ancestor.parent!!)
            ancestor = ancestor.parent
        }

        // add the root category, which ends up first after the reverse below
        if (categoryId != categoryRepository.currentId) {
            ancestors.add(categoryRepository.get(categoryRepository.currentId))
        }
        ancestors.reverse()
    }

    private fun loadChildren() {
        children.clear()
        children.addAll(categoryRepository.get(categoryId).children)
    }

    /**
     * Ancestors and the current category are marked as parents and children are not; the count
     * text is empty when the histogram has no entry for the category.
     */
    private fun toModel(category: Category, hasDescendants: Boolean) =
        RefineDrawerOptionRow(
            sourceId,
            MiscUtils.getCategoryName(category.id, category.name),
            childCount = histogram?.map?.get(category.id)?.toString() ?: "",
            isParent = hasDescendants,
            isChecked = categoryId == category.id
        )

    private fun combinedCategories(): MutableList<Category> {
        val combined = mutableListOf<Category>()
        combined.addAll(ancestors)
        combined.add(categoryRepository.get(categoryId))
        combined.addAll(children)
        return combined
    }

    override fun updateHistogram(histogram: SearchHistogram?): List<RefineDrawerRow> {
        this.histogram = histogram
        sortChildren()
        return visibleItems
    }

    /**
     * Example: two ancestors and three children give 2 + 3 + 1 + 1 = 7 rows.
     */
    override fun getItemCount(): Int =
        if (isExpanded) ancestors.size + children.size + 1 + 1 // Add one for current category item and one for label item
        else super.getItemCount()

    private fun sortChildren() {
        children = children.sortedWith(histogramComparator()).toMutableList()
    }

    /**
     * Orders by descending count and treats a missing count as 0, so counts A=5 and B=12 put B
     * before A.
     */
    private fun histogramComparator() =
        Comparator<Category> { category1, category2 ->
            val count1 = histogram?.map?.get(category1.id) ?: 0
            val count2 = histogram?.map?.get(category2.id) ?: 0
            return@Comparator count2 - count1
        }
}
