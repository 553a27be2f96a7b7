package com.ebay.app.common.location.models.raw;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * XML model of the region a location belongs to: its name.
 */
@Root(name = "region", strict = false)
public class RawRegion {

    @Text(required = false)
    public String name;
}
