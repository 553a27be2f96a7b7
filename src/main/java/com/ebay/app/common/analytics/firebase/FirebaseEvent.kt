package com.ebay.app.common.analytics.firebase

import android.os.Bundle

/**
 * A Firebase Event Wrapper.
 *
 * @param action the name of the event logged to Firebase
 * @param bundle the parameters of the event
 */
internal data class FirebaseEvent(
    val action: String,
    val bundle: Bundle = Bundle(),
)
