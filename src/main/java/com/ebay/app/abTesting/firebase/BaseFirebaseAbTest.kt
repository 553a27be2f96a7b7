/*
 * Works out, once at construction, which of the supplied test groups a remotely configured A/B
 * test has put this install in, and exposes that group's data. The init block calls
 * populateActiveTestGroup, which takes the local override from the config wrapper if one is set
 * and otherwise the remote string. It maps that string to a bucket and picks the first supplied
 * group with that bucket. The label, ptg, channel id and test id all read from that one active
 * group. The test id can also be overridden on its own through shared preferences.
 */
package com.ebay.app.abTesting.firebase

import android.content.Context
import com.ebay.app.abTesting.AbTest
import com.ebay.app.abTesting.DfpTrackingAbTest
import com.ebay.app.common.utils.AppInstance

abstract class BaseFirebaseAbTest(
    val firebaseKey: String,
    vararg groups: FirebaseTestGroup,
    protected val firebaseConfig: FirebaseConfigWrapper = FirebaseRemoteConfigManager.getConfig()
) : DfpTrackingAbTest, AbTest {

    /**
     * Kept in the order passed in, because the lookup takes the first group whose bucket matches.
     */
    private val allTestGroups: Array<out FirebaseTestGroup> = groups

    /**
     * Stays null when no supplied group has the resolved bucket, and every getter below then falls
     * back to false or an empty string.
     */
    var activeTestGroup: FirebaseTestGroup? = null

    init {
        // Runs inside the base constructor, so subclass properties are not yet initialised at this
        // point; subclasses can call populateActiveTestGroup again later.
        populateActiveTestGroup()
    }

    protected fun populateActiveTestGroup() {
        activeTestGroup = getConfiguredTestGroup()
    }

    private fun getConfiguredTestGroup(): FirebaseTestGroup? {
        // A local override takes precedence over the remote config value
        var testGroupOverride = getTestGroupOverride(firebaseKey)
        // An override that is null or empty counts as not set, so the remote value is used.
        if (testGroupOverride.isNullOrEmpty()) {
            testGroupOverride = firebaseConfig.getString(firebaseKey)
        }

        // Matching is exact and case-sensitive, and any other string becomes OFF; for example
        // "AON" or a missing remote value resolves to FirebaseBucketName.OFF.
        val variation = when(testGroupOverride) {
            "OFF" -> FirebaseBucketName.OFF
            "aOn" -> FirebaseBucketName.A_ON
            "bOn" -> FirebaseBucketName.B_ON
            "cOn" -> FirebaseBucketName.C_ON
            "dOn" -> FirebaseBucketName.D_ON
            "eOn" -> FirebaseBucketName.E_ON
            "aTracking" ->  FirebaseBucketName.A_TRACKING
            "bTracking" ->  FirebaseBucketName.B_TRACKING
            "cTracking" ->  FirebaseBucketName.C_TRACKING
            "dTracking" ->  FirebaseBucketName.D_TRACKING
            "eTracking" ->  FirebaseBucketName.E_TRACKING
            else -> FirebaseBucketName.OFF
        }

        // If the resolved bucket is OFF and no OFF group was supplied, this returns null.
        return allTestGroups.find { it.bucket == variation }
    }

    private fun getTestGroupOverride(key: String): String? {
        return firebaseConfig.getAbConfigOverride(key)
    }

    /**
     * The ON and TRACKING buckets of a letter both count as that letter's group.
     */
    fun isGroupA(): Boolean = activeTestGroup?.bucket?.equalsAny(FirebaseBucketName.A_ON, FirebaseBucketName.A_TRACKING) ?: false
    fun isGroupB(): Boolean = activeTestGroup?.bucket?.equalsAny(FirebaseBucketName.B_ON, FirebaseBucketName.B_TRACKING) ?: false
    fun isGroupC(): Boolean = activeTestGroup?.bucket?.equalsAny(FirebaseBucketName.C_ON, FirebaseBucketName.C_TRACKING) ?: false
    fun isGroupD(): Boolean = activeTestGroup?.bucket?.equalsAny(FirebaseBucketName.D_ON, FirebaseBucketName.D_TRACKING) ?: false
    fun isGroupE(): Boolean = activeTestGroup?.bucket?.equalsAny(FirebaseBucketName.E_ON, FirebaseBucketName.E_TRACKING) ?: false

    /**
     * Returns false for OFF or a null group.
     */
    override fun isInAnyTestGroup(): Boolean {
        return isGroupA() || isGroupB() || isGroupC() || isGroupD() || isGroupE()
    }

    override fun abLabel(): String {
        return activeTestGroup?.abLabel ?: ""
    }

    override val ptg: String
        get() = activeTestGroup?.ptg ?: ""

    open fun getAdSenseChannelId(): String {
        return activeTestGroup?.channelId ?: ""
    }

    /**
     * A stored preference override wins over the active group's test id.
     */
    val testId: FirebaseTestId get() {
        val testId = getTestIdOverride(firebaseKey)
        return if ( testId == FirebaseTestId.EMPTY.value) {
            activeTestGroup?.testId ?: FirebaseTestId.EMPTY
        } else {
            // The stored value is upper-cased and looked up by constant name, so a stored "h"
            // gives FirebaseTestId.H.
            FirebaseTestId.valueOf(testId.toUpperCase())
        }
    }

    private fun getTestIdOverride(key: String) : String {
        // Reads the private preferences file named TEST_ID_OVERRIDE, keyed by firebaseKey; a
        // missing entry yields the EMPTY value.
        return AppInstance.getInstance().getSharedPreferences(TEST_ID_OVERRIDE, Context.MODE_PRIVATE).getString(key, FirebaseTestId.EMPTY.value) ?: FirebaseTestId.EMPTY.value
    }

    companion object {
        const val TEST_ID_OVERRIDE = "FirebaseAbTestIdOverride"
    }
}
