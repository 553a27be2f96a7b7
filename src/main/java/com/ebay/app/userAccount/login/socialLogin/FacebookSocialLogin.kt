/*
 * Facebook social login setup: it supplies a FacebookLoginProvider and asks the Facebook SDK for a
 * deferred app link, calling completion only when a target URI comes back.
 */
package com.ebay.app.userAccount.login.socialLogin

import android.content.Context
import android.net.Uri
import com.facebook.applinks.AppLinkData

class FacebookSocialLogin : SocialLoginConfig() {

    override fun getProvider(): SocialLoginHandler {
        return FacebookLoginProvider()
    }

    override fun resolveAppLink(context: Context, completion: (Uri) -> Unit) {
        AppLinkData.fetchDeferredAppLinkData(context, object : AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                appLinkData?.targetUri?.let { completion.invoke(it) }
            }
        })
    }
}
