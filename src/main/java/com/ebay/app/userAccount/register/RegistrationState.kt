package com.ebay.app.userAccount.register

object RegistrationState {
    var email = ""
    var password = ""
    var lastName = ""
    var firstName = ""

    var isPendingActivation = false

    var isSubmitted = false

    /**
     * Resets every field, including both flags, to the same defaults the declarations use.
     */
    fun reset() {
        email = ""
        password = ""
        lastName = ""
        firstName = ""
        isPendingActivation = false
        isSubmitted = false
    }
}
