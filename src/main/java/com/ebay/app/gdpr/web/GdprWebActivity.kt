package com.ebay.app.gdpr.web

import android.content.Context
import android.content.Intent
import com.ebay.app.R
import com.ebay.app.common.activities.WebViewActivity
import com.ebay.app.common.fragments.BaseFragment

class GdprWebActivity : WebViewActivity() {

    /**
     * Assigns webFragment before returning it, so the inherited field and the shown fragment
     * are the same GdprWebFragment.
     */
    override fun getInitialFragment(): BaseFragment {
        webFragment = GdprWebFragment.newInstance()
        return webFragment
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, GdprWebActivity::class.java)
            intent.putExtra("WebViewContent", "ExternalWebsite")
            intent.putExtra("WebViewTitle", context.getString(R.string.gdprPrivacySettings))
            context.startActivity(intent)
        }
    }
}
