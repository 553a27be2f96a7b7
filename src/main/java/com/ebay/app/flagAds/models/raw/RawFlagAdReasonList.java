/*
 * Parses the classic API's flag-ad-reasons root into raw reason entries that hold the unconverted
 * values.
 */
package com.ebay.app.flagAds.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The report reasons the classic API offers for a category.
 */
@Root(name = "flag-ad-reasons", strict = false)
public class RawFlagAdReasonList {

    /**
     * Starts as an empty list, so a response without entries leaves it empty rather than null.
     */
    @ElementList(inline = true, entry = "flag-ad-reason", required = false)
    public List<RawFlagAdReason> reasons = new ArrayList<>();

    @Root(name = "flag-ad-reason", strict = false)
    public static class RawFlagAdReason {
        @Element(name = "code", required = false)
        public String code;

        @Element(name = "description", required = false)
        public String description;

        /**
         * A primitive, so a missing element leaves it false.
         */
        @Element(name = "email-required", required = false)
        public boolean emailRequired;

        /**
         * Kept as the raw text; it is not mapped to a CommentMode here.
         */
        @Element(name = "comment-mode", required = false)
        public String commentMode;
    }
}
