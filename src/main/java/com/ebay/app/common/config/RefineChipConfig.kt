/*
 * Holds the refine chip settings for each category in a static instance that starts with three
 * empty maps. configure runs a block on a fresh Builder and then replaces instance as a whole, so
 * each call discards earlier settings instead of merging with them.
 */
package com.ebay.app.common.config

import com.ebay.app.search.chips.models.RefineSourceId

class RefineChipConfig(
    val chipsPrioritizedOrderByCategory: Map<String, List<RefineSourceId>>,
    val attributeChipsWhitelist: Map<String, Set<String>>,
    val chipsWithGuidance: Map<String, Set<RefineSourceId>>,
) {
    class Builder {
        val chipsByCategory = mutableMapOf<String, List<RefineSourceId>>()
        val attributeWhitelist = mutableMapOf<String, Set<String>>()
        val chipsWithGuidance = mutableMapOf<String, Set<RefineSourceId>>()

        fun addAttributeWhitelists(vararg whitelists: Pair<String, Set<String>>) {
            // putAll replaces an earlier entry with the same category key, so the last whitelist
            // given for a key wins.
            this.attributeWhitelist.putAll(whitelists)
        }

        fun addChipsWithGuidance(vararg chips: Pair<String, List<RefineSourceId>>) {
            this.chipsWithGuidance.putAll(
                chips.associate {
                    it.first to it.second.toSet()
                },
            )
        }

        fun addChipsByCategory(vararg chips: Pair<String, List<RefineSourceId>>) {
            this.chipsByCategory.putAll(chips)
        }

        fun toAttributeSet(vararg attribute: String): Set<String> {
            return attribute.toSet()
        }

        fun toRefineSourceList(vararg refineSources: Pair<RefineSourceId.Type, String?>): List<RefineSourceId> {
            return refineSources.map { RefineSourceId(it.first, it.second) }
        }
    }

    companion object {
        private val defaultInstance = RefineChipConfig(emptyMap(), emptyMap(), emptyMap())

        @JvmStatic
        var instance: RefineChipConfig = defaultInstance

        fun configure(block: Builder.() -> Unit) {
            val builder = Builder()
            builder.apply(block)
            instance = RefineChipConfig(builder.chipsByCategory, builder.attributeWhitelist, builder.chipsWithGuidance)
        }
    }
}
