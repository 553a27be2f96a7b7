/*
 * Drives one refine-drawer section for a parent attribute and a dependent attribute whose options
 * are grouped by parent value. buildList picks one of three layouts: a text search across both
 * levels, the chosen parent with its children, or the flat parent list. Reading visibleItems
 * caches the rows in items, and a filtered build fills matches. onItemSelected resolves a clicked
 * index against both, so a click is read against the list built last. applySelection writes the
 * choice into both AttributeData objects, reports it through analytics and returns rebuilt
 * SearchParameters.
 */
package com.ebay.app.search.refine.attributes

import android.text.TextUtils
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AttributeData
import com.ebay.app.common.models.ad.SupportedValue
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.search.refine.models.RefineDrawerOptionRow
import com.ebay.app.search.refine.models.RefineDrawerQuickFilterRow
import com.ebay.app.search.refine.models.RefineDrawerRow

class DependentAttributeRefine(
        attributeData: AttributeData,
        private val dependentAttributeData: AttributeData = AttributeData()
) : AttributeRefineRow(attributeData) {

    /**
     * Set when a row is picked while filter text is present. The next buildList passes it as
     * isReset to the quick filter row, then clears it and matches.
     */
    private var textEntered: Boolean = false
    /**
     * Rows from the last visibleItems read. selectItemAt and getItemCount index into it, so it
     * must reflect the list the user clicked.
     */
    private var items: List<RefineDrawerRow> = emptyList()
    /**
     * Parent value currently chosen, or empty if there is none. When a child is chosen, this.value
     * holds the child and this field holds its parent.
     */
    private var selectedParentValue: String = ""
    /**
     * Pairs of parent key and option from the last filtered build, with a null key for top-level
     * options; their order follows the filtered rows.
     */
    private var matches: List<Pair<String?, SupportedValue>> = emptyList()
    private var filterText: String = ""


    override fun updateParameters(searchParameters: SearchParameters, reset: Boolean): List<RefineDrawerRow> {
        // Drops search text and matches so the rebuilt list and later click indexes are not read
        // through stale results.
        setFilterText("")
        return super.updateParameters(searchParameters, reset)
    }

    override fun onItemSelected(index: Int, searchParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> = selectItemAt(index, searchParameters)

    override fun onSearchTextChanged(index: Int, newText: String): List<RefineDrawerRow> {
        setFilterText(newText)
        return super.onSearchTextChanged(index, newText)
    }

    private fun setFilterText(text: String) {
        filterText = text
        matches = emptyList()
    }

    /**
     * Non-option rows return the parameters unchanged. An empty backing value (the Any row) clears
     * the selection. With matches present, a click resolves to a child when the pair has a parent
     * key, otherwise to a top-level option. Without matches, a value missing from the parent
     * options while a parent is chosen is treated as a child.
     */
    private fun selectItemAt(index: Int, emptyParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        val item = items[index]
        if (item !is RefineDrawerOptionRow) return pairWith(emptyParameters)
        if (filterText.isNotEmpty()) textEntered = true
        val value: String = item.backingData ?: ""

        if (value == "") {
            return applySelection(emptyParameters, "", false)
        }

        if (matches.isNotEmpty()) {
            val match = matches[shiftIndex(index)]
            setFilterText("")
            val parent = match.first
            if (parent != null) {
                // dependent item clicked
                selectedParentValue = parent
                return selectDependentValue(value, emptyParameters)
            } else {
                // top-level item clicked
                selectedParentValue = match.second.value
                return applySelection(emptyParameters, selectedParentValue, false)
            }
        }

        if (selectedParentValue.isNotEmpty() && !hasMatchingOption(value)) {
            return selectDependentValue(value, emptyParameters)
        }

        // Looks up the parent option whose value equals the clicked row's backing value.
        val option = attributeData.optionsList.filter { it.value == value }[0]
        return applySelection(emptyParameters, option.value ?: "", false)
    }

    private fun hasMatchingOption(searchText: String) = attributeData.optionsList.any { it.value == searchText }

    private fun selectDependentValue(value: String, emptyParameters: SearchParameters): Pair<List<RefineDrawerRow>, SearchParameters> {
        // Children of the current parent. If value is not among them, selectedValue stays
        // this.value, so applySelection sees no change and returns the input parameters.
        val dependentList: List<SupportedValue> = dependentAttributeData.dependentAttributeData.getOptionsList(selectedParentValue)
        val matchingOption: List<SupportedValue> = dependentList.filter { it.value == value }

        val selectedValue =
                if (matchingOption.isNotEmpty()) matchingOption[0].value
                else this.value

        return applySelection(emptyParameters, selectedValue, selectedValue.isNotEmpty())
    }

    private fun applySelection(emptyParameters: SearchParameters, value: String, isParent: Boolean): Pair<List<RefineDrawerRow>, SearchParameters> {
        // Re-clicking the checked value rebuilds nothing. With isParent false, the value becomes
        // the new parent and the child is cleared. With true, the child is stored in the dependent
        // data and linked to the parent data.
        if (value != this.value) {
            this.value = value
            if (!isParent) {
                selectedParentValue = value
                attributeData.selectedOption = selectedParentValue
                dependentAttributeData.selectedOption = null
            } else {
                attributeData.selectedOption = selectedParentValue
                dependentAttributeData.parentValue = attributeData
                dependentAttributeData.selectedOption = this.value
            }
            persistSelection()
            // Parent attribute is applied before the dependent one, each from its freshly set
            // selectedOption.
            val builder: SearchParametersFactory.Builder
                    = SearchParametersFactory.Builder(emptyParameters).updateAttribute(attributeData)
                    .updateAttribute(dependentAttributeData)
            return pairWith(builder.build())
        } else {
            // value wasnt changed
            return pairWith(emptyParameters)
        }
    }

    /**
     * Every read refreshes the items cache used by click handling and getItemCount.
     */
    override val visibleItems: List<RefineDrawerRow> get() {
        items = super.visibleItems
        return items
    }

    override fun buildList(): MutableList<RefineDrawerRow> {
        val items = super.buildList()
        // Quick filter row appears only when the configured threshold is positive and reached. For
        // example, threshold 20 with 25 options adds it, and threshold 0 never does.
        if (isWithinDisplayLimit(attributeData.optionsList)) {
            items.add(RefineDrawerQuickFilterRow(sourceId, searchHint, isReset = textEntered, title = getTitle()))
        }

        // textEntered is consumed by a single build.
        if (textEntered) {
            textEntered = false
            matches = emptyList()
        }

        return when {
            // Search starts at two characters; one character still shows the normal layout.
            filterText.length > 1 -> addFilteredItems(items)
            selectedParentValue.isNotEmpty() && dependentAttributeData.hasDependentParent() -> addDependentItems(items)
            else -> addOptionItems(items)
        }
    }

    private fun addOptionItems(result: MutableList<RefineDrawerRow>): MutableList<RefineDrawerRow> {
        val resources = context.resources
        // The Any row has no backing data, so selectItemAt treats a click on it as clearing the
        // selection.
        result.add(RefineDrawerOptionRow(
                sourceId,
                resources.getString(R.string.Any),
                isDependent = dependentAttributeData.hasDependentParent(),
                isChecked = TextUtils.isEmpty(this.value)
        ))

        val options: List<RefineDrawerOptionRow> = attributeData.optionsList
                .map { RefineDrawerOptionRow(sourceId, it.localizedLabel, isDependent = dependentAttributeData.hasDependentParent(), isChecked = this.value == it.value, backingData = it.value) }

        result.addAll(options)
        return result
    }

    private fun addFilteredItems(list: MutableList<RefineDrawerRow>): MutableList<RefineDrawerRow> {
        // Case-insensitive substring match on localized labels over parents and every child list,
        // kept in row order so shiftIndex can map a click back.
        matches = buildOptionPairs().filter { (_, option) ->
            option.localizedLabel.contains(filterText, true)
        }

        val filteredOptions: List<RefineDrawerOptionRow> = matches.map { (parentKey, option) ->
            RefineDrawerOptionRow(
                    sourceId,
                    option.localizedLabel,
                    subtitle = getDisambiguatedLabel(matches, Pair(parentKey, option)),
                    isChecked = this.value == option.value,
                    backingData = option.value
            )
        }

        if (filteredOptions.isNotEmpty()) {
            list.addAll(filteredOptions)
        } else {
            list.add(RefineDrawerOptionRow(sourceId, context.resources.getString(R.string.NoResults), isNoResults = true))
        }
        return list
    }

    /**
     * All top-level options come first with a null key, then each child list in the map's key
     * order, tagged with its parent key.
     */
    private fun buildOptionPairs(): List<Pair<String?, SupportedValue>> {
        val options = mutableListOf<Pair<String?, SupportedValue>>()

        attributeData.optionsList.forEach { supportedValue: SupportedValue ->
            options.add(Pair(null, supportedValue))
        }

        dependentAttributeData.dependentAttributeData?.let {
            for (key in it.optionsListMap.keys) {
                it.optionsListMap[key]?.forEach { supportedValue: SupportedValue ->
                    options.add(Pair(key, supportedValue))
                }
            }
        }

        return options

    }

    /**
     * Gives a child its parent's display label only when more than one match shares its label. For
     * example, two children labelled the same under parents A and B get A's and B's labels, while
     * a top-level duplicate gets an empty subtitle.
     */
    private fun getDisambiguatedLabel(list: List<Pair<String?, SupportedValue>>, pair: Pair<String?, SupportedValue>): String {
        val potentialDuplicates = list.filter { (_, option) -> option.localizedLabel == pair.second.localizedLabel }
        if (potentialDuplicates.size > 1) {
            val key = pair.first

            return if (key != null) {
                attributeData.getOptionDisplayFromOption(key) ?: ""
            } else {
                ""
            }
        }
        return ""
    }

    private fun addDependentItems(list: MutableList<RefineDrawerRow>): MutableList<RefineDrawerRow> {
        val resources = context.resources

        list.add(RefineDrawerOptionRow(
                sourceId,
                resources.getString(R.string.Any),
                isDependent = dependentAttributeData.hasDependentParent(),
                isChecked = TextUtils.isEmpty(this.value)
        ))

        // Repeats the parent so it can be chosen on its own; it is checked when this.value is a
        // parent option. Its backing value is the parent, so a click on it reaches applySelection
        // as a parent.
        val parentValueOption = RefineDrawerOptionRow(
                sourceId,
                attributeData.getOptionDisplayFromOption(selectedParentValue),
                isDependent = true,
                isChecked = attributeData.optionsList.any { it.value == this.value },
                backingData = selectedParentValue
        )
        list.add(parentValueOption)

        // Null-safe on both the nested dependent data and the option list, so a missing list
        // yields only the Any and parent rows.
        val dependentOptions: List<RefineDrawerOptionRow> = dependentAttributeData.dependentAttributeData
                ?.getOptionsList(selectedParentValue)
                ?.map { RefineDrawerOptionRow(sourceId, it.localizedLabel, isChecked = this.value == it.value, backingData = it.value) }
                ?: emptyList()

        list.addAll(dependentOptions)
        return list
    }

    override fun getTitle() = when {
        // With both display strings present, for example A and B, the title reads "A & B".
        !TextUtils.isEmpty(dependentAttributeData.displayString) -> String.format("%s & %s", attributeData.displayString, dependentAttributeData.displayString)
        else -> attributeData.displayString
    }

    /**
     * Returns empty when no value or Any is set. When a child is chosen (value differs from a
     * non-empty parent), the parent and child display labels are joined by a space. Otherwise the
     * parent label of value is returned.
     */
    override fun getSummary(): String = when {
        TextUtils.isEmpty(this.value) ||
                TextUtils.equals(this.value, context.resources.getString(R.string.Any)) -> ""

        this.value != selectedParentValue && this.value.isNotEmpty() && selectedParentValue.isNotEmpty() ->
            attributeData.getOptionDisplayFromOption(attributeData.selectedOption) + " " +
                    dependentAttributeData.getOptionDisplayFromOption(dependentAttributeData.selectedOption)

        else -> attributeData.getOptionDisplayFromOption(this.value)
    }

    override fun updateValue(searchParameters: SearchParameters) {
        // A dependent value in the parameters wins as this.value, and the parent is read
        // separately.
        if (searchParameters.attributes[dependentAttributeData.name] != null) {
            this.value = searchParameters.attributes[dependentAttributeData.name] as String? ?: ""
            selectedParentValue = searchParameters.attributes[attributeData.name] as String? ?: ""
        } else {
            super.updateValue(searchParameters)
            // Parent is re-read in both branches, so selectedParentValue follows the parameters
            // even when no child is set.
            selectedParentValue = searchParameters.attributes[attributeData.name] as String? ?: ""
        }
    }

    /**
     * Expanded count comes from the cached rows, so it matches the last visibleItems read rather
     * than a fresh build.
     */
    override fun getItemCount() = if (isExpanded) items.size else super.getItemCount()

    /**
     * With both names present, names and values are sent joined by ";"; a null selection appears
     * as the text null in the string template. Otherwise only the named attribute is reported, and
     * nothing is sent when neither has a name.
     */
    private fun persistSelection() = when {
        attributeData.name.isNotEmpty() && dependentAttributeData.name.isNotEmpty() -> {
            sendParameterChangeAnalytics(
                    "${attributeData.name};${dependentAttributeData.name}",
                    "${attributeData.selectedOption};${dependentAttributeData.selectedOption}"
            )
        }

        attributeData.name.isNotEmpty() -> sendParameterChangeAnalytics(attributeData.name, attributeData.selectedOption)

        dependentAttributeData.name.isNotEmpty() -> sendParameterChangeAnalytics(dependentAttributeData.name, dependentAttributeData.selectedOption)
        else -> {
        }
    }

    /**
     * A null list never reaches the threshold.
     */
    private fun isWithinDisplayLimit(list: List<SupportedValue>?) = list?.let {
        AppConfig.instanceOf().optionSearchThreshold > 0 && AppConfig.instanceOf().optionSearchThreshold <= list.size
    } ?: false

    // Maps a row index of the filtered list to its index in matches
    private fun shiftIndex(index: Int) =

        index - 1 - 1
}
