/*
 * Holds the metadata options of a reply-to-ad form, and any of them may be null.
 */
package com.ebay.app.contactPoster.models

import com.ebay.app.search.models.MetaDataOption

data class ReplyTemplate(
    val adId: MetaDataOption?,
    val username: MetaDataOption?,
    val replyFromEmail: MetaDataOption?,
    val replyMessage: MetaDataOption?,
    val phone: MetaDataOption?,
    val attachmentId: MetaDataOption?
)
