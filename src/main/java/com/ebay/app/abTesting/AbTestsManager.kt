/*
 * Keeps one process-wide list of AB test objects and a set of label strings, and turns them into
 * tracking output. reloadAbTests rebuilds the list and refills the labels from each test's
 * abLabel, while addAbLabel and removeAbLabel edit the set directly. buildAbLabelParam joins the
 * extra labels and the set into one semicolon-separated string. The list is also filtered by type
 * to give DFP keys, active test ids and lookups by key. Access to the list and the label set is
 * synchronized on this object.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.abTesting.firebase.DeprecatedFirebaseAbTest
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.abTesting.firebase.MoveXPromoAbTest
import com.ebay.app.abTesting.firebase.PostCarAdShortcutAbTest
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * Tracks active ab testing so that it can then be applied to DFP tracking.
 *
 * For a group to be included in the Ad tracking it has to have a ptg value and return true when
 * [DfpTrackingAbTest.usePtgValue] is called.
 */
object AbTestsManager : DfpKeySetProvider {
    /**
     * Never null, because setExtraLabels maps null to an empty string.
     */
    private var extraLabels = ""

    fun reload() {
        reloadAbTests()
    }

    fun setExtraLabels(extraLabels: String?) {
        this.extraLabels = extraLabels ?: ""
    }

    /**
     * Returns the extra AB test labels set through [setExtraLabels].
     * @return A String value denoting the extra AB test labels
     */
    fun getExtraLabels(): String = extraLabels

    /* Will clear any existing ab tests and their labels. */
    fun reloadAbTests() = synchronized(this) {
        // The list is refilled in place with new test instances, and the labels are rebuilt
        // afterwards. Clearing the labels also drops any that were added through addAbLabel.
        trackableAbTests.clear()
        trackableAbTests.addAll(createAbTests())
        abLabels.clear()
        updateAbLabels()
    }

    @Suppress("DEPRECATION")
    private fun createAbTests() = mutableListOf<AbTest>(
        FavoritesStickyBannerAbTest(),
        SrpStickyBannerAbTest(),
        InfiniteScrollTest.activate(),
        VipTest(),
        DominantCategoryAbTest(),
        HomeFeedAbTest(),
        AdmarktPlacementTest(),
        IconBadgeAbTest(),
        NewAfsTest(),
        PostCarAdShortcutAbTest(),
        NavBarAbTest(),
        PhoneNumberOnHubAbTest(),
        PageBasedBannerTest(),
        VehicleValuationAbTest(),
        PostBayTreeTest(),
        MoveXPromoAbTest(),
        BucketingTestAa(),
    )

    /**
     * Empty on first access. Only updateAbLabels (run by reloadAbTests) and addAbLabel fill it, so
     * before any reload it holds only manually added labels.
     */
    private val abLabels by lazy { mutableSetOf<String>() }
    /**
     * Filled by createAbTests on its first access, so lookups work even before any reload.
     */
    private val trackableAbTests by lazy { createAbTests() }

    private fun updateAbLabels() {
        synchronized(this) {
            // Blank labels are skipped, and the set drops duplicates.
            abLabels.addAll(trackableAbTests.map { it.abLabel() }.filter { it.isNotBlank() })
        }
    }

    fun addAbLabel(abLabel: String?) {
        // Null or blank labels are ignored.
        if (abLabel == null || abLabel.isBlank()) {
            return
        }
        synchronized(this) { abLabels.add(abLabel) }
    }

    fun removeAbLabel(abLabel: String?) {
        if (abLabel == null || abLabel.isBlank()) {
            return
        }
        synchronized(this) { abLabels.remove(abLabel) }
    }

    fun buildAbLabelParam(): String {
        var returnValue = ""
        val tempExtraLabels = extraLabels.takeIf { it.isNotEmpty() }
        // For example, extra labels "x;" with the set {a, b} give "x;a;b". With no labels in the
        // set, the result is just "x;". With empty extra labels, only "a;b" is returned.
        if (tempExtraLabels != null) returnValue = "${tempExtraLabels.removeSuffix(";")};"
        returnValue += (getAbLabelList().joinToString(";"))
        return returnValue
    }

    /**
     * Keeps only tests that are in a group, are Firebase based and have a non-EMPTY id.
     */
    val activeTestIds get() = synchronized(this) {
        trackableAbTests
            .filter { it.isInAnyTestGroup() }
            .filterIsInstance<BaseFirebaseAbTest>()
            .filter { it.testId != FirebaseTestId.EMPTY }
            .map { it.testId }
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    fun getAbLabelList(): List<String> = synchronized(this) { ArrayList(abLabels) }

    /**
     * Collects the distinct non-blank ptg values of DFP tests whose usePtgValue accepts this ad
     * data.
     */
    override fun keysFor(dfpParamData: SponsoredAdModel): Set<String> = synchronized(this) {
        trackableAbTests
            .filterIsInstance<DfpTrackingAbTest>()
            .filter { it.usePtgValue(dfpParamData) }
            .mapNotNull { it.ptg }
            .filter { it.isNotBlank() }
            .toSet()
    }

    /**
     * Each call builds a new filtered list, and the find functions return the first match or null.
     */
    val deprecatedTests get() = synchronized(this) { trackableAbTests.filterIsInstance<DeprecatedFirebaseAbTest>() }
    val deprecatedBaseKeys get() = deprecatedTests.map { it.baseKey }
    fun findDeprecatedTest(baseKey: String) = deprecatedTests.find { it.baseKey == baseKey }

    val firebaseKeys get() = firebaseTests.map { it.firebaseKey }
    fun findFirebaseTest(firebaseKey: String) = firebaseTests.find { it.firebaseKey == firebaseKey }

    val firebaseTests get() = synchronized(this) { trackableAbTests.filterIsInstance<BaseFirebaseAbTest>() }
}
