package com.ebay.app.common.startup

import com.ebay.app.common.networking.api.errors.ApiError

/** Events that are returned from the TaskManager that indicate the current state of the task */
sealed class SplashTaskEvent {
    /**
     * StartupViewModel acts only on TaskFinished and TaskFailed from the error stream. Other
     * events are ignored there.
     */
    object TaskStarted : SplashTaskEvent()

    /** Event indicating the Start tasks have finished */
    object TaskFinished : SplashTaskEvent()

    object TaskReady : SplashTaskEvent()

    object TaskSkipped : SplashTaskEvent()

    object TaskCancelled : SplashTaskEvent()

    /** Event indicating that the request failed, with the API error if there is one. */
    class TaskFailed(val apiResponse: ApiError? = null) : SplashTaskEvent()
}
