/*
 * Holds a JSON registration body that can only be made through the Builder. getBuilder takes the
 * two required strings, the optional setters fill in the rest, and build copies them into an
 * immutable instance.
 */
package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

/**
 * Registers a new user on the platform API.
 */
class RawPapiUserRegistrationRequest private constructor(
        @SerializedName("email") val email: String,
        @SerializedName("password") val password: String,
        @SerializedName("displayName") val displayName: String?,
        @SerializedName("marketingEmailOptIn") val marketingEmailOptin: Boolean,
        @SerializedName("notificationEmailOptIn") val notificationEmailOptin: Boolean
) {
    /**
     * The constructor is internal, so code outside the module gets a builder only from getBuilder.
     */
    class Builder internal constructor(private val email: String, private val password: String) {
        private var displayName: String? = null
        /**
         * When their setters are not called, both opt-ins default to false and the display name to
         * null.
         */
        private var marketingEmailOptin = false
        private var notificationEmailOptin = false

        /**
         * Each setter returns the same builder, so calls can be chained.
         */
        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName }
        fun setMarketingEmailOptin(optin: Boolean) = apply { marketingEmailOptin = optin }
        fun setNotificationEmailOptin(optin: Boolean) = apply { notificationEmailOptin = optin }
        /**
         * Reads the builder's current values. Each call gives a new instance, and later setter
         * calls do not change instances already built.
         */
        fun build() = RawPapiUserRegistrationRequest(email, password, displayName, marketingEmailOptin, notificationEmailOptin)
    }

    companion object {
        /**
         * Lets Java call getBuilder on the class itself instead of through Companion.
         */
        @JvmStatic
        fun getBuilder(email: String, password: String) = Builder(email, password)
    }
}
