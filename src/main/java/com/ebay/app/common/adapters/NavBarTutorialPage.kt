package com.ebay.app.common.adapters

import com.ebay.app.R

/**
 * The pages of the navigation bar tutorial, in order: each page's layout, and the label and icon
 * of the button that leaves the tutorial while the page shows.
 */
enum class NavBarTutorialPage(val layoutResId: Int, val navText: Int, val navIcon: Int) {
    PAGE_1(R.layout.nav_bar_tutorial_page_1, R.string.nav_bar_tutorial_skip, R.drawable.ic_nav_bar_tutorial_skip),
    PAGE_2(R.layout.nav_bar_tutorial_page_2, R.string.nav_bar_tutorial_skip, R.drawable.ic_nav_bar_tutorial_skip),
    PAGE_3(R.layout.nav_bar_tutorial_page_3, R.string.nav_bar_tutorial_done, R.drawable.ic_nav_bar_tutorial_done)
}
