/*
 * Maps the class name of the activity that asked for login to a target label. The three chat
 * activities give R2S, the post-ad activity gives PostAd, and any other name gives Login.
 */
package com.ebay.app.userAccount

import androidx.fragment.app.Fragment
import com.ebay.app.messageBox.activities.MessageBoxDisplayNameActivity
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity
import com.ebay.app.postAd.activities.PostActivity

fun resolveCallbackTarget(callbackActivityName: String): String {
    return when {
        chatActivityNames().contains(callbackActivityName) -> r2sTarget
        postAdActivityNames().contains(callbackActivityName) -> postAdTarget
        else -> loginTarget
    }
}

fun resolveFragmentTarget(fragment: Fragment): String {
    // Without arguments the result is Login; otherwise the activity argument, or its default when
    // absent, goes through resolveCallbackTarget.
    val activityName = fragment.arguments?.getString("activity", "") ?: return loginTarget

    return resolveCallbackTarget(activityName)
}

private val loginTarget: String
    get() = "Login"

private val r2sTarget: String
    get() = "R2S"

private val postAdTarget: String
    get() = "PostAd"

private fun chatActivityNames(): Set<String> {
    return setOf(
        MessageBoxDisplayNameActivity::class.java.name,
        MessageBoxSdkChatActivity::class.java.name,
        MessageBoxSdkActivity::class.java.name
    )
}

private fun postAdActivityNames(): Set<String> {
    return setOf(
        PostActivity::class.java.name
    )
}
