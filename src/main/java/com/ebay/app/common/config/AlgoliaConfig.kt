/*
 * Selects which Algolia application ID, API key and search-only key the app uses. On construction
 * it runs the subclass hook setUp(), then copies either the debug or the production key set into
 * the public fields. isEnabled() combines a remote-config flag with the app's debug setting.
 */
package com.ebay.app.common.config

import android.util.Log
import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.StateUtils

@Suppress("LateinitUsage")
abstract class AlgoliaConfig {
    var applicationId = ""
    var apiKey = ""
    var searchOnlyKey = ""
    
    /**
     * Set only by initKeys(); it is the fallback value for the remote flag in isEnabled().
     */
    private var hasStoredKey = false
    private var storedKey = ""
    private var storedKeySource: String = ""

    /**
     * Subclasses fill these and the production fields in setUp(), which runs before initKeys()
     * copies them.
     */
    protected var debugApplicationId: String = ""
    protected var debugApiKey: String = ""
    protected var debugSearchOnlyKey: String = ""

    protected var productionApplicationId: String = ""
    protected var productionApiKey: String = ""
    protected var productionSearchOnlyKey: String = ""

    private val stateUtils: StateUtils by lazy { StateUtils() }
    
    private val firebaseConfig: FirebaseConfigWrapper by lazy {
        FirebaseRemoteConfigManager.getConfig()
    }

    fun isEnabled(): Boolean {
        val algoliaFirebaseFlag = firebaseConfig.getBoolean(
            "bAlgoliaSDKEnabled",
            hasStoredKey
        )
        // The debug setting always turns Algolia off, whatever the remote flag says.
        return algoliaFirebaseFlag && !AppSettingsManager.getInstance().isDebugEnabled
    }

    /**
     * setUp() must run before initKeys(), or the copied keys stay empty; DefaultAlgoliaConfig
     * leaves them all empty.
     */
    init {
        setUp()
        initKeys()
    }

    companion object {
        val instance: AlgoliaConfig = DefaultAlgoliaConfig()
    }

    protected abstract fun setUp()

    private fun initKeys() {
        storedKey = storedKeySource
        hasStoredKey = storedKey.isNotEmpty()

        // The production-index state wins over test mode: with it off and test mode on, the debug
        // keys are used; otherwise the production keys are.
        if (stateUtils.isEnableAlgoliaProdIndex()) {
            useProductionKeys()
        } else if (AppSettingsManager.getInstance().isTestMode) {
            useDebugKeys()
        } else {
            useProductionKeys()
        }
    }

    private fun useProductionKeys() {
        Log.d("Algolia", "Algolia was initialised with production keys")
        applicationId = productionApplicationId
        apiKey = productionApiKey
        searchOnlyKey = productionSearchOnlyKey
    }

    private fun useDebugKeys() {
        Log.d("Algolia", "Algolia was initialised with debug keys")
        applicationId = debugApplicationId
        apiKey = debugApiKey
        searchOnlyKey = debugSearchOnlyKey
    }

    private class DefaultAlgoliaConfig : AlgoliaConfig() {
        override fun setUp() {}
    }
}
