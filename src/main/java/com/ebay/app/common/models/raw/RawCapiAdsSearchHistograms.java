/*
 * Simple XML reads each ad:category child of the histograms root into one RawAdsCategory. It keeps
 * the element's id attribute and its text, both as strings, and returns the list through the
 * getter.
 */
package com.ebay.app.common.models.raw;

import com.ebay.app.common.models.Namespaces;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The number of ads found per category for a search:
 * {@code <ad:category id="5">12</ad:category>}.
 */
@Root(name = "ads-search-histograms", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiAdsSearchHistograms {

    /**
     * Inline means the category elements sit directly under the root with no wrapping list
     * element.
     */
    @ElementList(entry = "category", inline = true, required = false)
    @Namespace(reference = Namespaces.AD)
    private List<RawAdsCategory> rawAdsCategory;

    public List<RawAdsCategory> getRawAdsCategory() {
        // The list is returned as the parser left it, with no empty-list fallback for an answer
        // that has no categories.
        return rawAdsCategory;
    }

    @Root(name = "category", strict = false)
    public static class RawAdsCategory {
        @Attribute(name = "id", required = false)
        public String mId;

        /**
         * The count stays text, so the reader must turn it into a number.
         */
        @Text(required = false)
        private String value;

        public String getValue() {
            return value;
        }
    }
}
