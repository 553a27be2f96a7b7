/*
 * Holds the schema namespace URIs used for the listing API's data types, together with a short
 * prefix for each one. Each NS_ constant joins a prefix and its URI with "=", built from the two
 * sets of constants. Adding a namespace means adding the URI, a Prefix entry and the matching NS_
 * line together. All values are compile-time string constants and the class holds no state.
 */
package com.ebay.app.common.models;

public class Namespaces {

    /**
     * Each URI follows the same pattern, a schema path ending in a type segment and "/v1".
     * Changing a URI changes the matching NS_ string as well.
     */
    public static final String CATEGORY = "http://www.listings-group.example/schema/category/v1";
    public static final String LOCATION = "http://www.listings-group.example/schema/location/v1";
    public static final String ATTRIBUTE = "http://www.listings-group.example/schema/attribute/v1";
    public static final String AD = "http://www.listings-group.example/schema/ad/v1";
    public static final String PICTURE = "http://www.listings-group.example/schema/picture/v1";
    public static final String VIDEO = "http://www.listings-group.example/schema/video/v1";
    public static final String USER = "http://www.listings-group.example/schema/user/v1";
    public static final String PAYMENT = "http://www.listings-group.example/schema/payment/v1";
    public static final String FEATURE = "http://www.listings-group.example/schema/feature/v1";
    public static final String FEED = "http://www.listings-group.example/schema/feed/v1";
    public static final String VRN = "http://www.listings-group.example/schema/vrn/v1";
    public static final String TYPES = "http://www.listings-group.example/schema/types/v1";
    public static final String COUNTER = "http://www.listings-group.example/schema/counter/v1";
    public static final String FLAG = "http://www.listings-group.example/schema/flag/v1";
    public static final String ORDER = "http://www.listings-group.example/schema/order/v1";
    public static final String SUGGESTION = "http://www.listings-group.example/schema/suggestion/v1";
    /**
     * Unlike the other URIs, this one has no Prefix entry and no NS_ constant in this class.
     */
    public static final String SUGGESTIONS = "http://www.listings-group.example/schema/suggestions/v1";
    public static final String REPLY = "http://www.listings-group.example/schema/reply/v1";
    public static final String ECHELON = "http://www.listings-group.example/schema/echelon/v1";
    public static final String RATE = "http://www.listings-group.example/schema/rate/v1";
    public static final String NOTIFICATIONS = "http://www.listings-group.example/schema/notifications/v1";
    public static final String STAT = "http://www.listings-group.example/schema/stat/v1";

    /**
     * For example, NS_CATEGORY is "cat=" followed by the CATEGORY URI. Every other NS_ constant is
     * formed the same way from its Prefix and URI.
     */
    public static final String NS_CATEGORY = Prefix.CATEGORY + "=" + Namespaces.CATEGORY;
    public static final String NS_LOCATION = Prefix.LOCATION + "=" + Namespaces.LOCATION;
    public static final String NS_ATTRIBUTE = Prefix.ATTRIBUTE + "=" + Namespaces.ATTRIBUTE;
    public static final String NS_AD = Prefix.AD + "=" + Namespaces.AD;
    public static final String NS_PICTURE = Prefix.PICTURE + "=" + Namespaces.PICTURE;
    public static final String NS_VIDEO = Prefix.VIDEO + "=" + Namespaces.VIDEO;
    public static final String NS_USER = Prefix.USER + "=" + Namespaces.USER;
    public static final String NS_PAYMENT = Prefix.PAYMENT + "=" + Namespaces.PAYMENT;
    public static final String NS_FEATURE = Prefix.FEATURE + "=" + Namespaces.FEATURE;
    public static final String NS_FEED = Prefix.FEED + "=" + Namespaces.FEED;
    public static final String NS_VRN = Prefix.VRN + "=" + Namespaces.VRN;
    public static final String NS_TYPES = Prefix.TYPES + "=" + Namespaces.TYPES;
    public static final String NS_COUNTER = Prefix.COUNTER + "=" + Namespaces.COUNTER;
    public static final String NS_FLAG = Prefix.FLAG + "=" + Namespaces.FLAG;
    public static final String NS_ORDER = Prefix.ORDER + "=" + Namespaces.ORDER;
    public static final String NS_SUGGESTION = Prefix.SUGGESTION + "=" + Namespaces.SUGGESTION;
    public static final String NS_REPLY = Prefix.REPLY + "=" + Namespaces.REPLY;
    public static final String NS_ECHELON = Prefix.ECHELON + "=" + Namespaces.ECHELON;
    public static final String NS_RATE = Prefix.RATE + "=" + Namespaces.RATE;
    public static final String NS_NOTIFICATIONS = Prefix.NOTIFICATIONS + "=" + Namespaces.NOTIFICATIONS;
    public static final String NS_STAT = Prefix.STAT + "=" + Namespaces.STAT;

    /**
     * Declared as an inner class, yet it holds only static constant strings, so the prefixes are
     * read through the class name without an enclosing instance.
     */
    public class Prefix {

        public static final String CATEGORY = "cat";
        public static final String LOCATION = "loc";
        public static final String ATTRIBUTE = "attr";
        public static final String AD = "ad";
        public static final String PICTURE = "pic";
        public static final String VIDEO = "vid";
        public static final String USER = "user";
        public static final String PAYMENT = "pay";
        public static final String FEATURE = "feature";
        public static final String FEED = "feed";
        public static final String VRN = "vrn";
        public static final String TYPES = "types";
        /**
         * Some prefixes are shortened forms of the constant name, such as "count" for COUNTER and
         * "ord" for ORDER. Use the string value, not the constant name.
         */
        public static final String COUNTER = "count";
        public static final String FLAG = "flag";
        public static final String ORDER = "ord";
        public static final String SUGGESTION = "sug";
        public static final String REPLY = "reply";
        public static final String ECHELON = "ech";
        public static final String RATE = "rate";
        public static final String NOTIFICATIONS = "notif";
        public static final String STAT = "stat";
    }
}
