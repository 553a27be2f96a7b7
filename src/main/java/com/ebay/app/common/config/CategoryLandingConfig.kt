/*
 * Answers per-category questions about landing widgets from one map keyed by category id, shared
 * through a single static instance, and reads the cars landing redirect keywords from remote
 * config. Lookups return null when a category or widget type is absent.
 */
package com.ebay.app.common.config

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.home.models.LandingScreenWidget.WidgetType
import com.ebay.app.search.browse.widgets.BaseLandingWidget

/** Holds the landing widgets of each category. */
class CategoryLandingConfig {
    private val widgetsByCategory: Map<String, List<BaseLandingWidget>> = HashMap()
    private val landingCategoryIds: List<String> = ArrayList()
    private val featuredCategoryIds: List<String> = ArrayList()

    fun hasCategory(categoryId: String): Boolean {
        return widgetsByCategory.containsKey(categoryId)
    }

    fun getWidgetsForCategory(categoryId: String): List<BaseLandingWidget>? {
        // Returns null for an unknown category; otherwise the CATEGORY_LANDING_MOVE_X_PROMO widget
        // is dropped unless isMlPromoEnabled is true, which is checked on each call.
        return widgetsByCategory[categoryId]?.let { widgets ->
            if (MoveXPromoConfig.getSharedInstance().isMlPromoEnabled) {
                widgets
            } else {
                widgets.filter { it.widgetType != WidgetType.CATEGORY_LANDING_MOVE_X_PROMO }
            }
        }
    }

    fun getRedirectKeywords(): Set<String> {
        val config = FirebaseRemoteConfigManager.getConfig()
        // Passes AppConfig's default keywords as the fallback argument.
        return config.getStringCsvAsSet(
            "csvCarsLandingPageRedirectKeywords",
            AppConfig.instanceOf()
                .defaults
                .carsLandingPageRedirectKeywords,
        )
    }

    fun findWidgetByType(
        categoryId: String,
        widgetType: WidgetType,
    ): BaseLandingWidget? {
        // Returns the first matching widget in list order, or null.
        return widgetsByCategory[categoryId]?.firstOrNull { it.widgetType == widgetType }
    }

    companion object {
        @JvmStatic
        val instance = CategoryLandingConfig()
    }
}
