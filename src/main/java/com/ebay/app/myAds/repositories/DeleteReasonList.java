package com.ebay.app.myAds.repositories;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.j;
import org.simpleframework.xml.n;

@j(a = "http://www.adsplatform.example/schema/ad/v1", b = "ad")
@n(a = "delete-reasons", b = false)
public class DeleteReasonList {
    @org.simpleframework.xml.e(b = "reason", f = true, e = true)
    public List<DeleteReason> mRawDeleteReasons = new ArrayList<>();

    /**
     * The argument replaces the initial empty list, so passing null leaves the field null.
     */
    public DeleteReasonList(@org.simpleframework.xml.e(b = "reason", f = true) List<DeleteReason> deleteReasons) {
        mRawDeleteReasons = deleteReasons;
    }
}
