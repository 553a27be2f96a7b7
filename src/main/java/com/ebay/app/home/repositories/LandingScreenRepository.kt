package com.ebay.app.home.repositories

import android.content.Context
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.home.events.HomeFeedRefreshEvent
import com.ebay.app.home.events.LandingScreenWidgetEvent
import com.ebay.app.home.events.WidgetErrorEvent
import com.ebay.app.home.events.WidgetLoadedEvent
import com.ebay.app.home.events.WidgetSelectedEvent
import com.ebay.app.home.models.LandingScreenWidget
import com.ebay.app.home.models.SponsoredAdWidget
import org.greenrobot.eventbus.EventBus

abstract class LandingScreenRepository constructor(
    @JvmField protected val appConfig: AppConfig,
    @JvmField protected val eventBus: EventBus,
) {
    /**
     * Observers are kept in insertion order. Adding the same observer twice makes it notified
     * twice.
     */
    private val listeners: MutableList<ApiErrorListener> = mutableListOf()

    /**
     * Initializes the repository, with the given context, by registering it on the event bus
     */
    open fun start(context: Context) {
        registerEventBus()
    }

    /**
     * Disposes the repository, with the given context, by unregistering it from the event bus
     */
    open fun stop(context: Context) {
        unregisterEventBus()
    }

    /**
     * Re-Initializes the repository, with the given context
     */
    open fun restart(context: Context, isLoggedIn: Boolean) {
        // The register guard makes this harmless when the repository is already registered.
        registerEventBus()
    }

    /**
     * Removes all the registered [ApiErrorListener]s
     */
    open fun clearListeners(context: Context) {
        // Only the error observers are dropped; the event bus registration stays.
        listeners.clear()
    }

    /**
     * Refresh the widgets in the repository
     * @param forceRefresh if the widgets should be force refreshed
     */
    abstract fun refresh(context: Context, forceRefresh: Boolean)

    /**
     * refresh a specific widget in the repository
     */
    abstract fun refreshWidget(context: Context, widget: LandingScreenWidget)

    /**
     * Reset the repository, reset the state to its default
     */
    abstract fun reset()

    /**
     * Checks if the given repository configuration allows us to show associated widgets
     */
    abstract val isAvailable: Boolean

    /**
     * Checks the set of widgets contained in the repository should be shown given
     */
    abstract fun shouldShow(): Boolean

    /**
     * Post the [HomeFeedRefreshEvent] to indicate a system refresh of the feed
     * @see HomeFeedRefreshEvent see this event for details
     */
    protected fun postInitialEvent() {
        eventBus.post(HomeFeedRefreshEvent())
    }

    /**
     * Posts a [LandingScreenWidgetEvent] to trigger the creation/loading of one widget
     * @see LandingScreenWidgetEvent see this event for the details
     */
    protected fun postWidget(widget: LandingScreenWidget) {
        eventBus.post(LandingScreenWidgetEvent(widget))
    }

    /**
     * Posts a sticky [LandingScreenWidgetEvent] to trigger the creation/loading of one widget
     * @see LandingScreenWidgetEvent see this event for the details
     */
    protected fun postStickyWidget(widget: LandingScreenWidget) {
        // Sent through plain post; only the event's isAnimate field tells it apart from postWidget.
        eventBus.post(LandingScreenWidgetEvent(widget, isAnimate = true))
    }

    /**
     * Posts a [WidgetErrorEvent] to update the state of one widget
     * @see WidgetErrorEvent see this event for the details
     */
    protected fun postWidgetUpdate(widget: LandingScreenWidget) {
        eventBus.post(WidgetErrorEvent(widget))
    }

    /**
     * Posts a [WidgetLoadedEvent] to trigger the removal of one widget
     * @see WidgetLoadedEvent see this event for the details
     */
    protected fun postWidgetRemoval(widget: LandingScreenWidget) {
        eventBus.post(WidgetLoadedEvent(widget))
    }

    /**
     * Posts a [WidgetSelectedEvent] for the given widget
     */
    protected fun postSearchWidget(widget: SponsoredAdWidget) {
        eventBus.post(WidgetSelectedEvent(widget))
    }

    /**
     * EventBus.register throws if this object is already registered, so repeated start or restart
     * calls must go through this check.
     */
    protected fun registerEventBus() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    /**
     * Guarded so stop can run when start never did.
     */
    protected fun unregisterEventBus() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    fun addUpdateObserver(observer: ApiErrorListener) {
        listeners.add(observer)
    }

    /**
     * Removes one occurrence; an observer added twice stays registered once.
     */
    fun removeUpdateObserver(observer: ApiErrorListener) {
        listeners.remove(observer)
    }

    protected fun notifyApiError(apiError: ApiError) {
        // Called in order on the caller's thread; nothing happens when there are no observers.
        listeners.forEach { it.onApiError(apiError) }
    }
}
