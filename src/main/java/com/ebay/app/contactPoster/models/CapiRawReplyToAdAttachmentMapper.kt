package com.ebay.app.contactPoster.models

import com.ebay.app.common.api.Mapper

/**
 * Maps an uploaded attachment's answer to the attachment id that the reply then carries.
 */
class CapiRawReplyToAdAttachmentMapper : Mapper<String, RawReplyToAdAttachmentResponse> {
    override fun mapFromRaw(raw: RawReplyToAdAttachmentResponse?): String? = raw?.attachmentId
}
