package com.ebay.app.common.categories.models;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * XML model of one flag of a category: its name.
 */
@Root(name = "flag", strict = false)
public class RawCategoryFlag {

    @Text(required = false)
    public String flag;
}
