/*
 * Hosts a ChatImageFragment on a navigation-drawer screen that is never top level and has an empty
 * title. launch puts the image URL in a Bundle under "imageUrl", stores that Bundle in the intent
 * extra "args", and starts the activity. getInitialFragment passes the activity's arguments to the
 * fragment when they are present. Both onResume and configureSupportActionBar refresh the action
 * bar title.
 */
package com.ebay.app.messageBox.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.fragments.BaseFragment
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.messageBox.zoom.ChatImageFragment

class MessageBoxChatZoomImageActivity : NavigationDrawerActivity() {

    override fun getInitialFragment(): BaseFragment? {
        val fragment = ChatImageFragment()
        // When arguments is null, the fragment is returned with no arguments set.
        if(arguments != null) {
            fragment.arguments = arguments
        }
        return fragment
    }

    override fun onResume() {
        super.onResume()
        updateActionBarTitle()
    }

    override fun configureSupportActionBar() {
        if(mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar)
            with(supportActionBar) {
                // supportActionBar is nullable, so the safe-call run skips all action bar setup
                // when it is null.
                this?.run {
                    setDisplayHomeAsUpEnabled(isHomeAsUpEnabled)
                    setHomeButtonEnabled(isHomeButtonEnabled)
                    setDisplayShowTitleEnabled(isShowTitleEnabled)
                    updateActionBarTitle()
                }
            }
        }
    }

    override fun atTopLevelScreen(): Boolean {
        return false
    }

    override fun getActivityLayoutResId(): Int = R.layout.mb_chat_zoom_image_activity

    override fun getActivityTitle(): String = ""

    companion object {
        fun launch(context: Context, imageUrl: String) {
            val args = Bundle()
            args.putString("imageUrl", imageUrl)
            // The intent is built from the application instance, while the caller's context starts
            // it.
            val intent = Intent(AppInstance.getInstance(), MessageBoxChatZoomImageActivity::class.java)
            intent.putExtra("args", args)
            context.startActivity(intent)
        }
    }
}
