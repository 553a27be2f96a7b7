/*
 * Binds the root delete-reasons element to a list of DeleteReason entries; because strict is
 * false, unknown child elements are skipped during parsing.
 */
package com.ebay.app.myAds.repositories;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.adsplatform.example/schema/ad/v1", prefix = "ad")
@Root(name = "delete-reasons", strict = false)
public class DeleteReasonList {
    @org.simpleframework.xml.ElementList(entry = "reason", inline = true, required = true)
    public List<DeleteReason> mRawDeleteReasons = new ArrayList<>();

    /**
     * The annotated constructor parameter lets Simple XML build the object directly from the
     * parsed reason list.
     */
    public DeleteReasonList(@org.simpleframework.xml.ElementList(entry = "reason", inline = true) List<DeleteReason> deleteReasons) {
        mRawDeleteReasons = deleteReasons;
    }
}
