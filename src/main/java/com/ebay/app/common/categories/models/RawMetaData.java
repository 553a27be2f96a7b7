/*
 * Maps a category's ad metadata XML onto public fields through Simple XML annotations, and callers
 * read those fields directly. The nested static types each describe one part of the ad. Field
 * carries a write mode and size limits. SupportedField adds a write mode to a list of supported
 * values. AddressField and PriceField group sub-fields. Every element and attribute is optional
 * and every root is non-strict, so unknown content is skipped and absent parts stay null or keep
 * their defaults.
 */
package com.ebay.app.common.categories.models;

import com.ebay.app.common.models.ad.SupportedValuesContainer;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * XML model of what posting an ad in a category takes: which fields can be written (and must be),
 * their sizes, the supported ad types, price types and frequencies, the policy to accept and the
 * category's attributes.
 */
@Root(name = "ad", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad")
@NamespaceList({
        // Declares the ad, types and attr prefixes on the root element; each field below picks one
        // of these namespaces by reference.
        @Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad"),
        @Namespace(reference = "http://www.belrevex.com/schema/types/v1", prefix = "types"),
        @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1", prefix = "attr")
})
public class RawMetaData {

    /** A field of the ad: whether it is written ("required", "optional", "unsupported") and its size limits. */
    @Root(strict = false)
    public static class Field {
        /**
         * When the element is present but has no write attribute, the field counts as
         * "unsupported"; when the element itself is missing, the whole Field is null.
         */
        @Attribute(name = "write", required = false)
        public String write = "unsupported";

        /**
         * A value of -1 means the XML gave no limit: for example, an element with only
         * max-size="80" yields maxSize 80 and minSize -1.
         */
        @Attribute(name = "min-size", required = false)
        public int minSize = -1;

        @Attribute(name = "max-size", required = false)
        public int maxSize = -1;

        /**
         * Also -1 when absent; the digit limits are parsed independently of the size limits.
         */
        @Attribute(name = "digits-integer", required = false)
        public int digitsInteger = -1;

        @Attribute(name = "digits-fraction", required = false)
        public int digitsFraction = -1;
    }

    /** A field whose value is one of a list of supported values. */
    @Root(strict = false)
    public static class SupportedField extends SupportedValuesContainer {
        /**
         * Same default as Field.write, but SupportedField does not extend Field, so it has no size
         * limits.
         */
        @Attribute(name = "write", required = false)
        public String write = "unsupported";
    }

    // AddressField is itself a Field, so the address element carries its own write mode and sizes
    // alongside its three nested parts, each of which is null when its child element is missing.
    @Root(strict = false)
    public static class AddressField extends Field {
        @Element(name = "street", required = false)
        public Field street;

        @Element(name = "zip-code", required = false)
        public Field zipCode;

        @Element(name = "full-address", required = false)
        public Field fullAddress;
    }

    // Has no write mode of its own; the price types and the amount each carry one.
    @Root(strict = false)
    public static class PriceField {
        @Element(name = "price-type", required = false)
        public SupportedField priceTypes;

        @Element(name = "amount", required = false)
        public Field amount;
    }

    @Element(name = "ad-type", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public SupportedField adTypes;

    @Element(name = "address", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public AddressField address;

    @Element(name = "email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public Field email;

    @Element(name = "phone", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public Field phone;

    @Element(name = "poster-contact-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public Field posterContactName;

    @Element(name = "title", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public Field title;

    @Element(name = "description", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public Field description;

    @Element(name = "price", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public PriceField price;

    // Price frequency is read at the top level of the ad, not from inside the price element.
    @Element(name = "price-frequency", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public SupportedField priceFrequency;

    @Element(name = "policy-required", required = false)
    public RawPolicyRequired policyRequired;

    // The entries sit inside an "attributes" wrapper element; when that wrapper is missing, the
    // list is null rather than empty.
    @ElementList(name = "attributes", entry = "attribute", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1")
    public List<RawCapiAttribute> attributesList;

    // Same wrapper pattern, with dependent-attribute entries under dependent-attributes.
    @ElementList(name = "dependent-attributes", entry = "dependent-attribute", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1")
    public List<RawDependentAttribute> dependentAttributes;
}
