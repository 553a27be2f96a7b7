/*
 * Maps the ad element of the XML API to fields through Simple XML, for both reading responses and
 * writing requests. Plain values such as title, phone, dates and counts are kept as strings.
 * Nested elements map to their own raw types and to the three static inner classes. Some fields
 * are private behind getters and setters, and others are public.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.categories.models.RawCapiCategory;
import com.ebay.app.common.location.models.raw.RawCapiLocation;
import com.ebay.app.common.models.Namespaces;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawCapiExtendedInfo;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * An ad as the XML API reads and writes it with Simple XML (the TkAd model is the same ad for
 * tikxml). CapiAdMapper turns it into an Ad; AdToRawAdMapper builds it from one.
 */
@Root(name = "ad", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
@NamespaceList({
        // Declaring every namespace on the root lets the nested elements of this ad use these
        // prefixes. The ad namespace is listed here as well as in the class-level annotation.
        @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD),
        @Namespace(reference = Namespaces.CATEGORY, prefix = Namespaces.Prefix.CATEGORY),
        @Namespace(reference = Namespaces.LOCATION, prefix = Namespaces.Prefix.LOCATION),
        @Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE),
        @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES),
        @Namespace(reference = Namespaces.PICTURE, prefix = Namespaces.Prefix.PICTURE),
        @Namespace(reference = Namespaces.FEATURE, prefix = Namespaces.Prefix.FEATURE)
})
public class RawCapiAd {

    // The id is an attribute of the root element, not a child element, and may be absent.
    @Attribute(name = "id", required = false)
    public String id;

    // data = true makes the writer wrap the title in CDATA, so characters such as < and & in user
    // text need no escaping.
    @Element(name = "title", required = false, data = true)
    @Namespace(reference = Namespaces.AD)
    public String title;

    // Also written as CDATA, for the same reason as the title.
    @Element(name = "description", required = false, data = true)
    @Namespace(reference = Namespaces.AD)
    public String description;

    // The category is parsed into its own raw type in the category namespace. It is private and
    // reached through getCategory and setCategory.
    @Element(name = "category", required = false)
    @Namespace(reference = Namespaces.CATEGORY)
    private RawCapiCategory category;

    // Locations come wrapped in a locations element with one location child each; unlike links,
    // this list is not inline.
    @ElementList(name = "locations", entry = "location", required = false)
    @Namespace(reference = Namespaces.LOCATION)
    private List<RawCapiLocation> locations;

    // Type and status share the RawCapiAdType model but map different elements: ad-type here, and
    // ad-status below.
    @Element(name = "ad-type", required = false)
    @Namespace(reference = Namespaces.AD)
    private RawCapiAdType type;

    @Element(name = "ad-status", required = false)
    @Namespace(reference = Namespaces.AD)
    public RawCapiAdType status;

    @Element(name = "price", required = false)
    @Namespace(reference = Namespaces.AD)
    private RawCapiPrice price;

    @Element(name = "price-frequency", required = false)
    @Namespace(reference = Namespaces.AD)
    public RawCapiAdPriceFrequency priceFrequency;

    // Kept as unparsed text, unlike price, which has its own RawCapiPrice type.
    @Element(name = "highest-price", required = false)
    @Namespace(reference = Namespaces.AD)
    public String highestPrice;

    @Element(name = "ad-address", required = false)
    @Namespace(reference = Namespaces.AD)
    private RawCapiAddress address;

    // Pictures form a wrapped list in the picture namespace, with each picture element mapped to a
    // RawCapiPicture.
    @ElementList(name = "pictures", entry = "picture", required = false)
    @Namespace(reference = Namespaces.PICTURE)
    private List<RawCapiPicture> pictures;

    // Attributes are a wrapped list in the attribute namespace. RawAttributeList maps the same
    // entries when they stand alone.
    @ElementList(name = "attributes", entry = "attribute", required = false)
    @Namespace(reference = Namespaces.ATTRIBUTE)
    private List<RawCapiAttribute> attributes;

    // Each active feature element becomes a Feature holding its name and its start and end times.
    @ElementList(name = "features-active", entry = "feature-active", required = false)
    @Namespace(reference = Namespaces.FEATURE)
    public List<Feature> featuresActive;

    // Links are inline: each link element sits directly under the ad, and they are told apart by
    // their rel attribute.
    @ElementList(entry = "link", inline = true, required = false)
    @Namespace(reference = Namespaces.AD)
    public List<Link> links;

    // Each contact method keeps its enabled flag as a string, so readers compare text rather than
    // get a boolean.
    @ElementList(name = "contact-methods", entry = "contact-method", required = false)
    @Namespace(reference = Namespaces.AD)
    public List<ContactMethod> contactMethods;

    // Reuses RawCapiExtendedInfo. Inside an ad, its links list names where each extended-info
    // section is loaded from.
    @Element(name = "extended-info", required = false)
    @Namespace(reference = Namespaces.AD)
    public RawCapiExtendedInfo extendedInfo;

    @Element(name = "phone", required = false)
    @Namespace(reference = Namespaces.AD)
    public String phone;

    @Element(name = "email", required = false)
    @Namespace(reference = Namespaces.AD)
    public String email;

    // Kept as text rather than a boolean, so whatever the API sends is stored unchanged.
    @Element(name = "visible-on-map", required = false)
    @Namespace(reference = Namespaces.AD)
    public String visibleOnMap;

    @Element(name = "poster-contact-name", required = false)
    @Namespace(reference = Namespaces.AD)
    public String posterName;

    @Element(name = "poster-contact-email", required = false)
    @Namespace(reference = Namespaces.AD)
    public String posterEmail;

    @Element(name = "account-id", required = false)
    @Namespace(reference = Namespaces.AD)
    public String accountId;

    @Element(name = "user-id", required = false)
    @Namespace(reference = Namespaces.AD)
    public String userId;

    // Start, end and modification times stay as the API's text; nothing here parses them.
    @Element(name = "start-date-time", required = false)
    @Namespace(reference = Namespaces.AD)
    public String startDateTime;

    @Element(name = "end-date-time", required = false)
    @Namespace(reference = Namespaces.AD)
    public String endDateTime;

    @Element(name = "modification-date-time", required = false)
    @Namespace(reference = Namespaces.AD)
    public String modificationDateTime;

    // Rank and view count are numbers sent as text and are not converted here.
    @Element(name = "rank", required = false)
    @Namespace(reference = Namespaces.AD)
    public String rank;

    @Element(name = "view-ad-count", required = false)
    @Namespace(reference = Namespaces.AD)
    public String viewAdCount;

    @Element(name = "ad-source-id", required = false)
    @Namespace(reference = Namespaces.AD)
    public String sourceId;

    @Element(name = "ad-channel-id", required = false)
    @Namespace(reference = Namespaces.AD)
    public String channelId;

    @Element(name = "neighborhood", required = false)
    @Namespace(reference = Namespaces.AD)
    public String neighborhood;

    @Element(name = "reply-template", required = false)
    @Namespace(reference = Namespaces.AD)
    public String replyTemplate;

    // The getters and setters return and store the given objects and lists directly, with no
    // copies. A caller that changes a returned list therefore changes this ad.
    public RawCapiCategory getCategory() {
        return category;
    }

    public void setCategory(RawCapiCategory category) {
        this.category = category;
    }

    public List<RawCapiLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<RawCapiLocation> locations) {
        this.locations = locations;
    }

    public RawCapiAdType getType() {
        return type;
    }

    public void setType(RawCapiAdType type) {
        this.type = type;
    }

    public RawCapiPrice getPrice() {
        return price;
    }

    public void setPrice(RawCapiPrice price) {
        this.price = price;
    }

    public RawCapiAddress getAddress() {
        return address;
    }

    public void setAddress(RawCapiAddress address) {
        this.address = address;
    }

    public List<RawCapiPicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<RawCapiPicture> pictures) {
        this.pictures = pictures;
    }

    public List<RawCapiAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<RawCapiAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * A link of the ad, named by its relation (for example its page on the public website).
     */
    @Root(name = "link", strict = false)
    public static class Link {
        @Attribute(name = "rel", required = false)
        public String rel;

        /**
         * Target address of the link, stored exactly as the attribute gives it.
         */
        @Attribute(name = "href", required = false)
        public String href;
    }

    /**
     * A way to contact the poster, and whether the ad takes it.
     */
    @Root(name = "contact-method", strict = false)
    public static class ContactMethod {
        @Attribute(name = "name", required = false)
        public String name;

        /**
         * Kept as the attribute's text rather than a boolean, so interpreting it is left to the
         * reader.
         */
        @Attribute(name = "enabled", required = false)
        public String enabled;
    }

    /**
     * A paid feature active on the ad.
     */
    @Root(name = "feature-active", strict = false)
    public static class Feature {
        /**
         * The feature's name is an attribute, while its start and end times are child elements in
         * the feature namespace.
         */
        @Attribute(name = "name", required = false)
        public String name;

        @Element(name = "start-date-time", required = false)
        @Namespace(reference = Namespaces.FEATURE)
        public String startDateTime;

        @Element(name = "end-date-time", required = false)
        @Namespace(reference = Namespaces.FEATURE)
        public String endDateTime;
    }
}
