/*
 * Reads the cropping flag from remote config once; it defaults to false.
 */
package com.ebay.app.userAccount.edit

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager

class ImageCroppingConfig {
    val isImageCroppingEnabled = FirebaseRemoteConfigManager.getConfig().getBoolean("bImageCroppingEnabled", false)
}
