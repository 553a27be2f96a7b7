package com.ebay.app.common.categories.models;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * XML model of one paragraph of the policy that must be accepted to post in a category.
 */
@Root(name = "policy-text", strict = false)
public class RawPolicyText {

    @Text(required = false)
    public String mPolicyText;
}
