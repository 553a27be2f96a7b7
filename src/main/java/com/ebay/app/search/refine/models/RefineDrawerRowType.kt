package com.ebay.app.search.refine.models

/**
 * The kinds of rows of the refine drawer; the drawer's adapter uses the ordinal as view type.
 */
enum class RefineDrawerRowType {
    LABEL,
    QUICK_FILTER,
    OPTION,
    TEXT_ENTRY,
    BLANK,
    DIVIDER
}
