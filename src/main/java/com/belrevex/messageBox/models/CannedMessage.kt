/*
 * Stock message text with a sort order; each default instance gets a new local id.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.utils.generateLocalId

data class CannedMessage(val identifier: String = generateLocalId(), val order: Int = 0, val text: String = "")
