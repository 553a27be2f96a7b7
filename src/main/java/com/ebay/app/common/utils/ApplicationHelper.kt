package com.ebay.app.common.utils

import android.app.Application
import android.content.Context

/**
 * Application checks; all of them are no-ops in this build.
 */
object ApplicationHelper {
    fun validateApplication(app: Application) {
        // empty
    }

    fun isContextValid(context: Context): Boolean {
        return false
    }

    fun validateObject(obj: Any) {
        // empty
    }
}
