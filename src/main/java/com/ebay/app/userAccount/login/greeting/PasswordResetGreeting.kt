package com.ebay.app.userAccount.login.greeting

/**
 * The greeting details of a user whose password was reset.
 */
data class PasswordResetGreeting(val userId: String?, val userEmail: String?, val userNickname: String?)
