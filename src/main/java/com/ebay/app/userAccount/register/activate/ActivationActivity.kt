/*
 * Hosts the account activation flow with its toolbar hidden, and hands the launching intent's
 * "activity" and "Email" extras to an ActivationProgressFragment, which becomes its first screen.
 * Back, whether from the system or the toolbar's home item, pops the fragment back stack and
 * finishes the activity only once that stack is empty.
 */
package com.ebay.app.userAccount.register.activate

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.userAccount.register.activate.error.ActivationProgressFragment

class ActivationActivity : NavigationDrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (mActionBarToolbar != null) {
            mActionBarToolbar.visibility = View.GONE
        }
    }

    override fun getInitialFragment(): BaseFragment {
        // Reuses any existing arguments bundle, so the two intent extras are added next to
        // whatever it already holds instead of replacing it.
        var args = arguments
        if (args == null) {
            args = Bundle()
        }
        args.putString("activity", intent.getStringExtra("activity"))
        args.putString("Email", intent.getStringExtra("Email"))
        val fragment: BaseFragment = ActivationProgressFragment()
        fragment.setArguments(args)
        return fragment
    }

    override fun getActivityTitle(): String {
        return getString(R.string.register_almost_there)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.getBackStackEntryCount() == 0) {
            finish()
        } else {
            getSupportFragmentManager().popBackStack()
        }
    }

    override fun atTopLevelScreen(): Boolean {
        return false
    }
}
