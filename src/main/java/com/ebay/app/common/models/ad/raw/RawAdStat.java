/*
 * Maps one ad-stat element in the stat namespace: which ad, which counter and its count, all kept
 * as the strings found in the XML.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One counter of one of the user's ads: {@code <stat:ad-stat ad-id="1" type="VIEW">12</stat:ad-stat>}.
 */
@Root(name = "ad-stat", strict = false)
@Namespace(reference = Namespaces.STAT, prefix = Namespaces.Prefix.STAT)
public class RawAdStat {

    @Attribute(name = "ad-id", required = false)
    public String adId;

    @Attribute(name = "type", required = false)
    public String type;

    /**
     * The count is the element's text, for example "12", left unparsed; converting it is up to
     * whoever reads this object.
     */
    @Text(required = false)
    public String value;
}
