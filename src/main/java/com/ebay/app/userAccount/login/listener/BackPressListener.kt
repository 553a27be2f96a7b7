package com.ebay.app.userAccount.login.listener

/**
 * Handles a back press passed on by the [com.ebay.app.userAccount.login.activities.LoginActivity].
 */
interface BackPressListener {
    /**
     * LoginActivity calls this only while its back stack is not empty.
     */
    fun handleBackPress()
}
