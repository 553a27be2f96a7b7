/*
 * Base for social login setups: Facebook and Google availability are remote config booleans that
 * default to false when unset, while subclasses supply the login handler and app-link resolution.
 * DisabledSocialLogin always reports Facebook as off, returns a no-op handler and ignores app
 * links. Its Google flag is still read from remote config, since isGoogleLoginSupported cannot be
 * overridden.
 */
package com.ebay.app.userAccount.login.socialLogin

import android.content.Context
import android.net.Uri
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager

abstract class SocialLoginConfig {
    companion object {
        private const val FACEBOOK_KILL_SWITCH = "bSupportsFacebookLogin"
        private const val GOOGLE_KILL_SWITCH = "bSupportsGoogleLogin"
    }

    open fun isFacebookLoginSupported(): Boolean {
        return FirebaseRemoteConfigManager.getConfig().getBoolean(FACEBOOK_KILL_SWITCH, false)
    }

    fun isGoogleLoginSupported(): Boolean {
        return FirebaseRemoteConfigManager.getConfig().getBoolean(GOOGLE_KILL_SWITCH, false)
    }

    abstract fun getProvider(): SocialLoginHandler
    abstract fun resolveAppLink(context: Context, completion: (Uri) -> Unit)
    /**
     * Returns a new GoogleSocialLogin on every call.
     */
    fun createDefaultFlow(): GoogleSocialLogin {
        return GoogleSocialLogin()
    }


    class DisabledSocialLogin : SocialLoginConfig() {
        override fun getProvider(): SocialLoginHandler {
            return NoOpSocialLoginProvider()
        }

        override fun isFacebookLoginSupported(): Boolean {
            return false
        }

        override fun resolveAppLink(context: Context, completion: (Uri) -> Unit) {
            // No operation
        }
    }
}
