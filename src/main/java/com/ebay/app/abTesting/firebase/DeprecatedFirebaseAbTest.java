/*
 * Base for A/B tests whose per-group settings are JSON strings, read once in the constructor. For
 * each group a subclass passes in, the JSON comes from a local override in shared preferences. If
 * there is no override and debug mode is off, it comes from Firebase remote config instead. Gson
 * parses the JSON, and empty or unparseable input falls back to DefaultFirebaseTestConfig. Parsed
 * configs are stored per group, and the last group whose status is ON_TESTING becomes the active
 * group. That group's label and channel id feed the tracking methods, and the group queries read
 * only this stored map.
 */
package com.ebay.app.abTesting.firebase;

import com.ebay.app.abTesting.AbTest;
import com.ebay.app.abTesting.DfpTrackingAbTest;
import com.ebay.app.abTesting.firebase.model.DefaultFirebaseTestConfig;
import com.ebay.app.abTesting.firebase.model.FirebaseTestConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.core.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class DeprecatedFirebaseAbTest implements DfpTrackingAbTest, AbTest {
    private static final String TAG = Logger.tagFor(DeprecatedFirebaseAbTest.class);
    private TestGroup mActiveTestGroup;
    private final String mBaseKey;
    /**
     * Stays the default config unless some group was ON_TESTING at construction. abLabel, getPtg
     * and getAdSenseChannelId all read from it.
     */
    private FirebaseTestConfig mActiveTestingConfig = new DefaultFirebaseTestConfig();
    /**
     * Holds one entry per group passed to the constructor. A group that was not passed is absent,
     * and getTestStatus reports it as OFF.
     */
    private Map<TestGroup, FirebaseTestConfig> mTestConfigMap = new HashMap<>();

    public enum TestGroup {
        A,
        B,
        C,
        D
    }

    protected DeprecatedFirebaseAbTest(String baseKey, TestGroup... expectedKeyGroups) {
        // Must be assigned before initializeTestConfig runs, because each group's lookup key is
        // built from it.
        this.mBaseKey = baseKey;
        initializeTestConfig(expectedKeyGroups);
    }

    private void initializeTestConfig(TestGroup... expectedKeyGroups) {
        for (TestGroup expectedKeyGroup : expectedKeyGroups) {
            FirebaseTestConfig config = getAbTestConfig(expectedKeyGroup);
            this.mTestConfigMap.put(expectedKeyGroup, config);
            // If several groups are ON_TESTING, the one that comes later in the argument order
            // overwrites the earlier one as the active group and config.
            if (config.status == FirebaseTestConfig.TestStatus.ON_TESTING) {
                this.mActiveTestingConfig = getAbTestConfig(expectedKeyGroup);
                this.mActiveTestGroup = expectedKeyGroup;
            }
        }
    }

    private FirebaseTestConfig getAbTestConfig(TestGroup expectedKeyGroup) {
        // A locally stored override wins over the remote config value
        String overrideConfig = getTestOverride(getTestGroupKey(expectedKeyGroup));
        // Remote config is consulted only when no override is stored and debug mode is off, so
        // debug builds see overrides only. Example: key SrpStickyBannerPercent_a with no stored
        // override in a non-debug build is read from remote config.
        if (overrideConfig.isEmpty() && !AppSettingsManager.getInstance().isDebugEnabled()) {
            overrideConfig = FirebaseRemoteConfigManager.getConfig().getAbConfig(getTestGroupKey(expectedKeyGroup));
        }
        if (overrideConfig.isEmpty()) {
            return new DefaultFirebaseTestConfig();
        }
        try {
            return new Gson().fromJson(overrideConfig, FirebaseTestConfig.class);
        } catch (JsonSyntaxException | AssertionError ex) {
            Logger.logError(TAG, ex.getMessage());
            return new DefaultFirebaseTestConfig();
        }
    }

    private FirebaseTestConfig.TestStatus getTestStatus(TestGroup expectedKeyGroup) {
        FirebaseTestConfig config = this.mTestConfigMap.get(expectedKeyGroup);
        // A group missing from the map reports OFF. A stored config whose JSON had no status field
        // returns null, which matches none of isOn, isOff or isOnTesting.
        return config != null ? config.status : FirebaseTestConfig.TestStatus.OFF;
    }

    private String getTestOverride(String testKey) {
        return AppInstance.getInstance().getSharedPreferences(AppSettingsManager.abOverridesKey, 0).getString(testKey, "");
    }

    protected boolean isOn(TestGroup expectedKeyGroup) {
        // isOn is true for both ON and ON_TESTING. isOff is true only for an explicit OFF status.
        return FirebaseTestConfig.TestStatus.ON == getTestStatus(expectedKeyGroup) || isOnTesting(expectedKeyGroup);
    }

    protected boolean isOff(TestGroup expectedKeyGroup) {
        return FirebaseTestConfig.TestStatus.OFF == getTestStatus(expectedKeyGroup);
    }

    protected boolean isOnTesting(TestGroup expectedKeyGroup) {
        return FirebaseTestConfig.TestStatus.ON_TESTING == getTestStatus(expectedKeyGroup);
    }

    protected boolean isGroupA() {
        return isGroup(TestGroup.A);
    }

    protected boolean isGroupB() {
        return isGroup(TestGroup.B);
    }

    protected boolean isGroupC() {
        return isGroup(TestGroup.C);
    }

    protected boolean isGroupD() {
        return isGroup(TestGroup.D);
    }

    protected String getTestGroupKey(TestGroup testGroup) {
        // Example: base key SrpStickyBannerPercent with group A gives SrpStickyBannerPercent_a.
        // The same key is used for the override lookup and for the remote lookup.
        return this.mBaseKey + "_" + testGroup.toString().toLowerCase();
    }

    private boolean isGroup(TestGroup expectedKeyGroup) {
        // Gives the same result as isOn, because isOn already accepts ON_TESTING.
        return isOn(expectedKeyGroup) || isOnTesting(expectedKeyGroup);
    }

    public String getAdSenseChannelId() {
        return this.mActiveTestingConfig.channelId;
    }

    @Override
    public String abLabel() {
        return this.mActiveTestingConfig.abLabel;
    }

    @Override
    public boolean isInAnyTestGroup() {
        // True only when some group was ON_TESTING at construction. A group whose status is plain
        // ON does not count.
        return this.mActiveTestGroup != null;
    }

    public String getBaseKey() {
        return this.mBaseKey;
    }

    public TestGroup getActiveTestGroup() {
        return this.mActiveTestGroup;
    }

    Map<TestGroup, FirebaseTestConfig> getTestConfigMap() {
        return this.mTestConfigMap;
    }

    @Override
    public String getPtg() {
        return abLabel();
    }
}
