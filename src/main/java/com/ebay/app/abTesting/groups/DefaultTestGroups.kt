/*
 * Supplies default group sets and home-feed variant decisions that subclasses can override.
 * defaultGroups holds only an OFF group, so a test built from it resolves only to OFF.
 * trackingGroups gives the A and B tracking buckets with labels but no ptg or test id.
 */
package com.ebay.app.abTesting.groups

import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.abTesting.firebase.FirebaseBucketName
import com.ebay.app.abTesting.firebase.FirebaseTestGroup

open class DefaultTestGroups {
    open fun defaultGroups() : Array<FirebaseTestGroup> {
        return arrayOf(
                FirebaseTestGroup(FirebaseBucketName.OFF)
        )
    }

    /**
     * Not open, unlike the other methods, so subclasses cannot replace these groups.
     */
    fun trackingGroups() : Array<FirebaseTestGroup> {
        return arrayOf(
                FirebaseTestGroup(
                        bucket = FirebaseBucketName.A_TRACKING,
                        abLabel = "GBLANDROID_7360_A"
                ),
                FirebaseTestGroup(
                        bucket = FirebaseBucketName.B_TRACKING,
                        abLabel = "GBLANDROID_7360_B"
                )
        )
    }

    /**
     * Each variant and native-ad check in this class ignores the test and returns false; only
     * subclasses can return true.
     */
    open fun isVariantOne(test: HomeFeedAbTest): Boolean {
        return false
    }

    open fun isVariantTwo(test: HomeFeedAbTest): Boolean {
        return false
    }

    open fun isVariantThree(test: HomeFeedAbTest): Boolean {
        return false
    }

    open fun isNativeAdShown(test: HomeFeedAbTest): Boolean {
        return false
    }
}
