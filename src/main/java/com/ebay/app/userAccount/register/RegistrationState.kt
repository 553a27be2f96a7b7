/*
 * Holds the registration form's entered values in one process-wide singleton; reset puts every
 * field back to an empty string or false.
 */
package com.ebay.app.userAccount.register

object RegistrationState {
    var password = ""
    var email = ""
    var profileImagePath = ""
    var firstName = ""

    var isNewsletterOptedIn = false

    var isTermsAccepted = false

    fun reset() {
        password = ""
        email = ""
        profileImagePath = ""
        firstName = ""
        isNewsletterOptedIn = false
        isTermsAccepted = false
    }
}
