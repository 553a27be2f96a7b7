/*
 * Names an environment "Production". It runs before the environment block, which may override the
 * name.
 */
package com.ebay.app.common.networking.api

import com.ebay.app.common.networking.api.NetworkApi.EnvironmentContext

object ProductionNameInitializer : (EnvironmentContext) -> Unit {
    override operator fun invoke(context: EnvironmentContext) {
        context.name = "Production"
    }
}
