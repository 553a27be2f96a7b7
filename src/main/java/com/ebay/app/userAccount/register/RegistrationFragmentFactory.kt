/*
 * Supplies the get-started registration fragment, and that fragment's class name as a string,
 * through open methods that a subclass can override.
 */
package com.ebay.app.userAccount.register

import com.ebay.app.userAccount.register.fragments.RegistrationGetStartedFragment

open class RegistrationFragmentFactory {
    open fun createGetStartedFragment(): RegistrationGetStartedFragment {
        return RegistrationGetStartedFragment()
    }

    open fun getFragmentClassName(): String {
        return RegistrationGetStartedFragment::class.java.name
    }
}
