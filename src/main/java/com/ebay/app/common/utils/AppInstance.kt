/*
 * The concrete application. During StartupApplication's onCreate it installs the Mx config
 * singletons in the repo-listener step and starts Branch in the security-provider step.
 */
package com.ebay.app.common.utils

import android.content.Context
import com.ebay.vivanuncios.mx.MxAppConfig
import com.ebay.vivanuncios.mx.MxSponsoredAdConfig

class AppInstance : StartupApplication() {
  override fun registerRepoListeners() {
    MxAppConfig.setInstance(MxAppConfig())
    MxSponsoredAdConfig.setInstance(MxSponsoredAdConfig())
  }

  override fun installSecurityProvider() {
    BranchInitializer.initBranch(this)
  }

  companion object {
    /** The running application, as set at its start. */
    @JvmStatic
    fun getInstance(): AppInstance = BaseApplication.instance as AppInstance

    /**
     * Returns the same object as getInstance, typed as Context so no cast is needed.
     */
    @JvmStatic
    fun getContext(): Context = BaseApplication.instance
  }
}
