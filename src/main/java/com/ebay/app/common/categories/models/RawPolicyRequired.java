/*
 * Maps a policy-required XML element with optional description and title attributes and its list
 * of policy texts.
 */
package com.ebay.app.common.categories.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "policy-required", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad")
public class RawPolicyRequired {

    @Attribute(name = "description", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public String description;

    @Attribute(name = "title", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public String title;

    /**
     * Unlike the inline lists in the category models, these entries are wrapped in a policy-texts
     * element, and each one is parsed as a RawPolicyText.
     */
    @ElementList(name = "policy-texts", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public List<RawPolicyText> policyTexts;

}
