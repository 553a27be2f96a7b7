package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * This represents an XML object with a default value and an actual value.
 */
@Root(strict = false)
public class BooleanWithDefault {

    /**
     * Represent the default value for the boolean.  In the response objects this could be default and not include the value.
     */
    @Attribute(name = "default", required = false)
    public Boolean defaultValue;

    /**
     * The actual value of the boolean.  In the request objects this could be set and not include the default.
     */
    @Text(required = false)
    public Boolean value;

    /**
     * The parameters are default first, then value, the reverse of the assignment order below.
     * Either may be null, since both are optional in the mapping.
     */
    public BooleanWithDefault(Boolean defaultValue, Boolean value) {
        this.value = value;
        this.defaultValue = defaultValue;
    }

    /**
     * The XML reader needs this no-argument constructor.
     */
    public BooleanWithDefault() {

    }
}
