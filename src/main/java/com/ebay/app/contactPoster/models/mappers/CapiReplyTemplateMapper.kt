/*
 * Copies a raw reply template into ReplyTemplate field by field, and can make a copy without its
 * attachment option.
 */
package com.ebay.app.contactPoster.models.mappers

import com.ebay.app.common.api.Mapper
import com.ebay.app.contactPoster.models.RawReplyTemplate
import com.ebay.app.contactPoster.models.ReplyTemplate

class CapiReplyTemplateMapper : Mapper<ReplyTemplate, RawReplyTemplate> {
    override fun mapFromRaw(replyTemplate: RawReplyTemplate?): ReplyTemplate {
        // A null input gives a template whose fields are all null instead of failing.
        return ReplyTemplate(
            replyTemplate?.adId,
            replyTemplate?.username,
            replyTemplate?.replyFromEmail,
            replyTemplate?.replyMessage,
            replyTemplate?.phone,
            replyTemplate?.attachmentId
        )
    }

    fun copyTemplateAndRemoveAttachmentTag(template: ReplyTemplate): ReplyTemplate {
        // Returns a new copy, and the template passed in keeps its attachmentId.
        return template.copy(attachmentId = null)
    }
}
