package com.ebay.app.abTesting.firebase

/**
 * Only bucket is required. The other fields default to empty strings and FirebaseTestId.EMPTY;
 * the adjust test name and value label the group in attribution tracking.
 */
data class FirebaseTestGroup(
        val bucket: FirebaseBucketName,
        val abLabel: String = "",
        val ptg: String = "",
        val channelId: String = "",
        val testId: FirebaseTestId = FirebaseTestId.EMPTY,
        val adjustAbTestName: String = "",
        val adjustAbTestValue: String = ""
)
