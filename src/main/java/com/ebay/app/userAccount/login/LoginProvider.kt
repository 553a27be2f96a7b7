package com.ebay.app.userAccount.login

import com.ebay.app.userAccount.login.fragments.LoginFragment

/**
 * Provides the login fragment and the name of its class.
 */
open class LoginProvider {
    open fun createLoginFragment(): LoginFragment {
        return LoginFragment()
    }

    /**
     * LoginActivity looks up the shown login fragment using this name as its tag.
     */
    open fun getLoginFragmentClassName(): String {
        return LoginFragment::class.java.name
    }
}
