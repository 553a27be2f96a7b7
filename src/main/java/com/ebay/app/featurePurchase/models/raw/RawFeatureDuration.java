package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * How long a feature option runs: a count of periods (the value attribute) and the period (days,
 * weeks, ...).
 */
@Root(name = "duration", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
@NamespaceList({
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawFeatureDuration {

    /**
     * The period a duration is counted in.
     */
    @Root
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public static class Period {
        @Text(required = false)
        public String value;

        /**
         * Create an empty Period (Required by serialization)
         */
        public Period() {
        }

        public Period(String value) {
            this.value = value;
        }
    }

    @Attribute(name = "value", required = false)
    public String value;

    @Element(name = "period", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public Period period;
}
