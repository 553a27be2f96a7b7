package com.ebay.app.common.startup

import android.content.ContentResolver
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.ebay.app.abTesting.NavBarAbTest
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.DeviceMemoryUtils
import com.ebay.app.common.utils.StateUtils
import io.reactivex.Single

/**
 * NavigationBar utils class
 *
 * [NavigationBarHelper] is used for ABTest of navbar, for save app state
 * (navigation bar state) and for the launch intent handed over between activities.
 *
 * [NavigationBarHelper.getYearClass] is used to retrieve device YearClass,
 * [updateNavBarState] saves it to state utils.
 *
 * [NavigationBarHelper.Companion] is used to set a custom launch intent.
 **/
internal class NavigationBarHelper(
    private val power: PowerManager?,
    private val wInstance: WindowManager?,
    private val resolver: ContentResolver?,
    private val stateUtils: StateUtils = StateUtils(),
    private val navBarAbTest: NavBarAbTest = NavBarAbTest(),
    private val appConfig: AppConfig = AppConfig.instanceOf(),
    private val appInstance: AppInstance = AppInstance.getInstance()
) {

    companion object {
        /**
         * These fields are shared by every instance in the process and stay set until replaced.
         */
        private var pendingIntent: Intent? = null
        private var fallbackIntent: Intent? = null

        fun setPendingIntent(intent: Intent?) {
            pendingIntent = intent
        }

        fun setFallbackIntent(intent: Intent?) {
            fallbackIntent = intent
        }
    }

    private var navBarState: Int

    init {
        // The state stays 0 when animations are off or power saving is on. Otherwise it takes the
        // stored device year class.
        navBarState = 0
        if (!isPowerSavingLimited()) {
            navBarState = stateUtils.deviceYearClass
        }

        registerConfigListener()
    }

    /**
     * The memory tier is read once, when the object is built, and not again on each subscribe.
     */
    val yearClass = Single.just(DeviceMemoryUtils.getMemoryTier(appInstance))

    /**
     * Method isNavBarVisible
     * is use for check if navigation bar currently visible
     *
     * @return true if navbar visible
     */
    fun isNavBarVisible(): Boolean {
        var isVisible = false
        wInstance?.let {

            val defaultDisplay = it.defaultDisplay
            val realMetrics = DisplayMetrics()
            defaultDisplay.getRealMetrics(realMetrics)
            val realHeight = realMetrics.heightPixels
            val screenMetrics = DisplayMetrics()
            defaultDisplay.getMetrics(screenMetrics)
            // A positive gap between real and usable height counts as a visible bar. For example,
            // 2400 px real minus 2256 px usable leaves 144 px, so this returns true. With no
            // WindowManager the result stays false.
            if (realHeight - screenMetrics.heightPixels > 0) {
                isVisible = true
            }
        }
        return isVisible
    }

    /**
     * Method updateNavBarState
     * is used for state saving, -1 is not saved
     *
     * @param yearClass
     */
    fun updateNavBarState(yearClass: Int) {
        // A year class of -1 is never saved, so the stored value is left as it was.
        stateUtils.takeIf { yearClass != -1 }?.let {
            it.setDeviceYearClass(yearClass)
        }
    }

    /**
     * Method getNavBarState
     * is user for get saved state
     *
     * @return state
     */
    fun getNavBarState(): Int {
        return navBarState
    }

    fun getLaunchIntent(): Intent? {
        // A pending intent wins over the fallback. The fallback is set only after the deep link
        // callback runs, so this can return null before then.
        return pendingIntent ?: fallbackIntent
    }

    fun isNavBarAbTestEnabled(): Boolean {
        return navBarAbTest.isNavBarEnabled()
                && !stateUtils.isNavBarTutorialShown()
    }

    /**
     * Overlay mode applies only when the state is exactly 1.
     */
    fun isNavBarOverlayMode() = navBarState == 1

    private fun isPowerSavingLimited() = (isAnimationScaleZero() || isPowerSaveEnabled())

    private fun registerConfigListener() {
        appConfig.takeIf {
            it.isCarouselAllowed()
        }?.apply {
            createSocialLoginConfig().resolveAppLink(appInstance, {
                setFallbackIntent(Intent().setData(it))
            })
        }
    }

    /**
     * Method isPowerSaveEnabled
     * is used for check if device power savings mode is ON
     *
     * @return `true` if mode is ON
     *
     */
    private fun isPowerSaveEnabled(): Boolean = power?.isPowerSaveMode == true
            || "1" == Settings.System.getString(resolver, "psm_switch")
            || "1" == Settings.System.getString(resolver, "user_powersaver_enable")

    /**
     * Method isAnimationScaleZero
     * is used for check if animator duration scale
     * or transition animation scale is set to zero
     *
     * @return `true` if animations are turned off
     *
     */
    private fun isAnimationScaleZero(): Boolean =
        resolver?.let {
            // A missing setting reads as 1.0, so only an explicit zero counts as animations off.
            Settings.Global.getFloat(it, "animator_duration_scale", 1.0f) == 0.0f
                    || Settings.Global.getFloat(it, "transition_animation_scale", 1.0f) == 0.0f
        } ?: false
}
