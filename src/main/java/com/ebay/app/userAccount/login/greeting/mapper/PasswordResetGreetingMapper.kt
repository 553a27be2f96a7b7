/*
 * Turns a password reset response into a PasswordResetGreeting by copying its id, email and
 * nickname fields; mapFromRaw simply delegates to toGreeting.
 */
package com.ebay.app.userAccount.login.greeting.mapper

import com.ebay.app.common.api.Mapper
import com.ebay.app.userAccount.login.greeting.PasswordResetGreeting
import com.ebay.app.userAccount.login.greeting.ResetPasswordUserResponse

/**
 * Maps the password reset response to [PasswordResetGreeting]
 */
class PasswordResetGreetingMapper : Mapper<PasswordResetGreeting, ResetPasswordUserResponse> {
    override fun mapFromRaw(response: ResetPasswordUserResponse?): PasswordResetGreeting = toGreeting(response)

    /**
     * A null response gives a greeting with all three fields null.
     */
    fun toGreeting(response: ResetPasswordUserResponse?): PasswordResetGreeting = PasswordResetGreeting(
            userId = response?.mUserId,
            userEmail = response?.mUserEmail,
            userNickname = response?.mUserNickname
    )
}
