package com.ebay.app.common.profile

import com.ebay.app.common.models.HierarchicalItem

/**
 * A class for cleaning the child objects/items on a response tree
 *
 * The response graph for hierarchical collections may have duplicate
 * items in the tree structure. This class creates a deduplicated graph
 * in which every id appears only once; a child whose id was already
 * crawled is dropped.
 */
class TreeDeduplicator<T : HierarchicalItem<T>> {
    /**
     * Depth-first, and the first occurrence wins. For root A with children B and C, where B also
     * has child C, C stays under B and is dropped from A. Nodes are changed in place, not copied.
     */
    fun deduplicate(root: T): T {
        // Add the first item.id of the graph to the set of IDs and then
        // collect children of root recursively to add the rest of the IDs
        val children = collectUniqueChildren(root, emptySet())
        // Return the result of the first pair of the recursive collection
        return children.first
    }

    /**
     * Returns the item with its kept children, plus every id seen so far including idsCrawled, so
     * later siblings skip ids found in earlier subtrees.
     */
    private fun collectUniqueChildren(item: T, idsCrawled: Set<String>): Pair<T, Set<String>> {
        val uniqueChildren = mutableListOf<T>()
        // This copies the set, so the caller's set is left untouched; the caller merges the
        // returned set itself.
        val uniqueIds = idsCrawled.toMutableSet()
        // The id is added before visiting children, so a child repeating this id or an ancestor's
        // is dropped and a cycle cannot recurse forever.
        uniqueIds.add(item.id)

        // Each child is checked against ancestors and earlier siblings' subtrees; of two siblings
        // sharing an id, the earlier is kept.
        item.children.forEach { child ->
            if (!uniqueIds.contains(child.id)) {
                val uniqueChildResult = collectUniqueChildren(child, uniqueIds)

                // The child's children may contain new IDs traversed and
                // these are returned in the second result from traversal
                uniqueChildResult.second.let { newUniqueIds ->
                    uniqueIds.addAll(newUniqueIds)
                }
                uniqueChildren.add(uniqueChildResult.first)
            }
        }

        // This overwrites childItems on the original node; if every child was a duplicate, the
        // list is empty.
        item.setChildItems(uniqueChildren.toList())
        return Pair(item, uniqueIds)
    }
}
