/*
 * Marks an environment secure. It runs before the environment block, which may set secure back.
 */
package com.ebay.app.common.networking.api

import com.ebay.app.common.networking.api.NetworkApi.EnvironmentContext

object SecureInitializer : (EnvironmentContext) -> Unit {
    override operator fun invoke(context: EnvironmentContext) {
        context.secure = true
    }
}
