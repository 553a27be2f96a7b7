package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * How long a feature option runs: a count of periods (value) and the period (days, weeks, ...).
 */
@Root(name = "feature-duration", strict = false)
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
        @Element(name = "value", required = false)
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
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

    @Element(name = "value", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String value;

    @Element(name = "period", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public Period period;
}
