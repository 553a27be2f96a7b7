/*
 * Marker interface with no members, which SortableMessage extends.
 */
package com.belrevex.messageBox.models

interface MessageBoxItem
