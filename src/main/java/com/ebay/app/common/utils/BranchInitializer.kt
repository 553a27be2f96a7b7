package com.ebay.app.common.utils

import android.content.Context
import io.branch.referral.Branch

object BranchInitializer {
  fun initBranch(context: Context) {
    // Initialise Branch
    Branch.getAutoInstance(context)

    // Check if this is the first app open
    val settingsManager = AppSettingsManager.getInstance()
    // The listener is only registered while no first-use value is stored.
    if (settingsManager.getFirstTimeAppUsed() == null) {
      // Set up to receive Branch deep link referral
      val branch: Branch = Branch.getInstance()
      branch.initSession(DeepLinkListener())
    }
  }

}
