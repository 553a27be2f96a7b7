package com.ebay.app.userAccount.login.activities

import android.content.Intent
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.home.activities.HomeActivity

/**
 * Login screen that, when redirected, takes the user to the home page
 * with the extras of the launching intent.
 */
class LinkedLoginActivity : LoginActivity() {

    override fun redirectToTarget() {
        val redirect = Intent()
        // The launching intent must carry extras; without them this line throws.
        redirect.putExtras(intent.extras!!)
        redirect.setClass(AppInstance.getInstance(), HomeActivity::class.java)
        startActivity(redirect)
        // Finishing removes the login screen, so going back from home does not return here.
        finish()
    }
}
