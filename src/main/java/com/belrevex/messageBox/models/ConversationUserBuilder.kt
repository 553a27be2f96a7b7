/*
 * Mutable builder for ConversationUser; unset fields fall back to a generated local id, a
 * placeholder name and an empty URL.
 */
package com.belrevex.messageBox.models

import com.belrevex.messageBox.utils.generateLocalId

class ConversationUserBuilder {
    var id: String = generateLocalId()
    var name: String = "missing_name"
    var imageUrl: String = ""

    fun build() = ConversationUser(id, name, imageUrl)
}
