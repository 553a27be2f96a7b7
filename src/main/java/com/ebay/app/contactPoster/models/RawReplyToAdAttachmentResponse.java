package com.ebay.app.contactPoster.models;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The classifieds API's answer to an uploaded reply attachment: the id a reply then names.
 */
@Root(name = "reply-file", strict = false)
@Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
public class RawReplyToAdAttachmentResponse {

    @Element(name = "attachment-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String attachmentId;
}
