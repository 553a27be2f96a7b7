/*
 * Runs a swipeable navigation-bar tutorial and records that it has been shown as soon as it opens.
 * Each page has its own label and icon on a single next button, and the button changes as the user
 * swipes. Tapping the button opens HomeActivity and closes the tutorial.
 */
package com.ebay.app.common.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.ebay.app.R
import com.ebay.app.common.adapters.NavBarTutorialPage
import com.ebay.app.common.adapters.NavBarTutorialPagerAdapter
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.home.activities.HomeActivity
import com.google.android.material.tabs.TabLayout
import org.jetbrains.anko.support.v4.onPageChangeListener

class NavBarTutorialActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navbar_tutotial_activity)
        // The flag is stored on creation, so the tutorial counts as shown even if the user leaves
        // before reaching the last page.
        StateUtils().setNavBarTutorialShown(true)
        setupNextButton()
        setupViewPager()
        setupTabs()
    }

    private fun setupTabs() {
        val viewPager = findViewById<ViewPager>(R.id.tutorialViewPager)
        findViewById<TabLayout>(R.id.navBarTutorialTab).setupWithViewPager(viewPager)
    }

    private fun setupNextButton() {
        findViewById<TextView>(R.id.navBarTutorialNextPageView).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            // Finishing removes the tutorial from the back stack, so Back from HomeActivity does
            // not return to it.
            finish()
        }
        // ViewPager does not call onPageSelected for the first page it shows, so page one's label
        // and icon are set here.
        updateNextButton(NavBarTutorialPage.PAGE_1)
    }

    private fun setupViewPager() {
        findViewById<ViewPager>(R.id.tutorialViewPager).apply {
            adapter = NavBarTutorialPagerAdapter(this@NavBarTutorialActivity)
            onPageChangeListener {
                onPageSelected { position ->
                    updateNextButton(NavBarTutorialPage.values()[position])
                }
            }
        }
    }

    private fun updateNextButton(navBarTutorialPage: NavBarTutorialPage) {
        findViewById<TextView>(R.id.navBarTutorialNextPageView).apply {
            setText(getString(navBarTutorialPage.navText))
        }
        // The icon goes in the end (right) slot; a 0 in the other slots leaves them with no
        // drawable.
        findViewById<TextView>(R.id.navBarTutorialNextPageView).setCompoundDrawablesWithIntrinsicBounds(0, 0, navBarTutorialPage.navIcon, 0)

    }
}
