/*
 * Gson model of an ad in the JSON API, filled by reflection from the SerializedName fields when a
 * response is read and written the same way when a body is sent. getInstance starts an ad with
 * only the user id, and the with* methods set the writable parts; dates, videos, links and
 * statistics have no setter and arrive only from a response. The two enums carry JSON names and
 * text labels, and their fromValue methods map free text to a constant, ending at UNKNOWN. The
 * getters return fields as stored, except getCategoryAttributes, which substitutes an empty list.
 */
package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * An ad as the JSON API reads and writes it. The with* methods set a field and return the ad, so
 * a body to send is built in one expression.
 */
public class RawPapiAd {

    /**
     * The state of an ad, named as Ad.AdStatus names it. The JSON carries the name; fromValue
     * takes the lower-case label that Ad.AdStatus shows.
     */
    public enum Status {
        /**
         * Gson writes the upper-case name from value and also accepts the lower-case alternate on
         * read, so ACTIVE and active both give ACTIVE.
         */
        @SerializedName(value = "ACTIVE", alternate = {"active"}) ACTIVE("active"),
        @SerializedName(value = "PENDING", alternate = {"pending"}) PENDING("pending"),
        @SerializedName(value = "DELAYED", alternate = {"delayed"}) DELAYED("delayed"),
        @SerializedName(value = "DELETED", alternate = {"deleted"}) DELETED("deleted"),
        @SerializedName(value = "INACTIVE", alternate = {"inactive"}) INACTIVE("inactive"),
        @SerializedName(value = "PAUSED", alternate = {"paused"}) PAUSED("paused"),
        @SerializedName(value = "PAYABLE", alternate = {"payable"}) PAYABLE("payable"),
        @SerializedName(value = "EXPIRED", alternate = {"expired"}) EXPIRED("expired"),
        @SerializedName(value = "ARCHIVED", alternate = {"archived"}) ARCHIVED("archived"),
        @SerializedName(value = "CREATED", alternate = {"created"}) CREATED("created"),
        /**
         * UNKNOWN has no SerializedName, so Gson uses its constant name UNKNOWN for it; it is also
         * the fallback of fromValue.
         */
        UNKNOWN("unknown");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Matches the value ignoring case; anything else is UNKNOWN.
         */
        public static Status fromValue(String value) {
            // Compares against the lower-case labels in declaration order and stops at the first
            // match, so ACTIVE, Active and active all give ACTIVE. A null value never matches,
            // because equalsIgnoreCase returns false for null, and falls through to UNKNOWN.
            for (Status status : values()) {
                if (status.value.equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }

        /**
         * Returns the lower-case label, not the JSON name, so toString output such as paused
         * differs from what Gson writes, PAUSED.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Whether an ad offers something or asks for it.
     */
    public enum AdType {
        /**
         * Here the JSON name and the label are the same upper-case text, so toString and Gson
         * agree; there are no lower-case alternates for reading.
         */
        @SerializedName("OFFERED") OFFERED("OFFERED"),
        @SerializedName("WANTED") WANTED("WANTED"),
        UNKNOWN("UNKNOWN");

        private final String value;

        AdType(String value) {
            this.value = value;
        }

        /**
         * Matches the value ignoring case; anything else, null included, is UNKNOWN.
         */
        public static AdType fromValue(String value) {
            // For example wanted matches WANTED, while OFFER matches nothing and returns UNKNOWN.
            for (AdType adType : values()) {
                if (adType.value.equalsIgnoreCase(value)) {
                    return adType;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @SerializedName("id")
    private String id;
    @SerializedName("userId")
    private String userId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("categoryId")
    private Long categoryId;
    @SerializedName("adType")
    private AdType adType;
    @SerializedName("status")
    private Status status;
    @SerializedName("businessLogo")
    private URI businessLogo;
    /**
     * Dates are turned from JSON text by the Gson instance that reads the ad; this class sets no
     * format.
     */
    @SerializedName("postDate")
    private Date postDate;
    @SerializedName("expirationDate")
    private Date expirationDate;
    @SerializedName("lastModificationDate")
    private Date lastModificationDate;
    @SerializedName("price")
    private RawPapiPrice price;
    @SerializedName("location")
    private RawPapiLocation location;
    @SerializedName("contactInfo")
    private RawPapiContactInfo contactInfo;
    @SerializedName("contactMethods")
    private List<RawPapiContactMethod> contactMethods;
    @SerializedName("categoryAttributes")
    private List<RawPapiCategoryAttribute> categoryAttributes;
    @SerializedName("featuresActive")
    private List<RawPapiFeaturesActive> featuresActive;
    /**
     * Nested lists are stored as given; no flattening or check happens in this class.
     */
    @SerializedName("pictures")
    private List<List<RawPapiPicture>> pictures;
    @SerializedName("videos")
    private List<RawPapiVideo> videos;
    @SerializedName("links")
    private List<RawPapiLink> links;
    @SerializedName("statistics")
    private RawPapiStatistics statistics;

    /**
     * Every other field starts null, and Gson leaves null fields out of the JSON by default, so
     * only the parts set through with* are sent.
     */
    public static RawPapiAd getInstance(String userId) {
        RawPapiAd ad = new RawPapiAd();
        ad.userId = userId;
        return ad;
    }

    /**
     * Each with* method replaces one field and returns this, so calls chain, for example
     * getInstance(user).withTitle(t).withPrice(p); lists are stored as the same object, not
     * copied.
     */
    public RawPapiAd withId(String id) {
        this.id = id;
        return this;
    }

    public RawPapiAd withTitle(String title) {
        this.title = title;
        return this;
    }

    public RawPapiAd withDescription(String description) {
        this.description = description;
        return this;
    }

    public RawPapiAd withCategoryId(Long categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public RawPapiAd withBusinessLogo(URI businessLogo) {
        this.businessLogo = businessLogo;
        return this;
    }

    public RawPapiAd withStatus(Status status) {
        this.status = status;
        return this;
    }

    public RawPapiAd withAdType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public RawPapiAd withLocation(RawPapiLocation location) {
        this.location = location;
        return this;
    }

    public RawPapiAd withPrice(RawPapiPrice price) {
        this.price = price;
        return this;
    }

    public RawPapiAd withContactInfo(RawPapiContactInfo contactInfo) {
        this.contactInfo = contactInfo;
        return this;
    }

    public RawPapiAd withCategoryAttributes(List<RawPapiCategoryAttribute> categoryAttributes) {
        this.categoryAttributes = categoryAttributes;
        return this;
    }

    public RawPapiAd withContactMethods(List<RawPapiContactMethod> contactMethods) {
        this.contactMethods = contactMethods;
        return this;
    }

    public RawPapiAd withPictures(List<List<RawPapiPicture>> pictures) {
        this.pictures = pictures;
        return this;
    }

    public RawPapiAd withFeaturesActive(List<RawPapiFeaturesActive> featuresActive) {
        this.featuresActive = featuresActive;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public AdType getAdType() {
        return adType;
    }

    public Status getStatus() {
        return status;
    }

    public URI getBusinessLogo() {
        return businessLogo;
    }

    public Date getPostDate() {
        return postDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public RawPapiPrice getPrice() {
        return price;
    }

    public RawPapiLocation getLocation() {
        return location;
    }

    public RawPapiContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * Returns the stored list, which is null when the JSON had no contactMethods, unlike
     * getCategoryAttributes.
     */
    public List<RawPapiContactMethod> getContactMethods() {
        return contactMethods;
    }

    /**
     * Never null: an ad without attributes has an empty list.
     */
    public List<RawPapiCategoryAttribute> getCategoryAttributes() {
        // The empty list is created anew on each call and not stored, so adding to it changes
        // nothing in the ad; withCategoryAttributes sets a real list.
        return categoryAttributes != null ? categoryAttributes : new java.util.ArrayList<RawPapiCategoryAttribute>();
    }

    public List<RawPapiFeaturesActive> getFeaturesActive() {
        return featuresActive;
    }

    public List<List<RawPapiPicture>> getPictures() {
        return pictures;
    }

    public List<RawPapiVideo> getVideos() {
        return videos;
    }

    public List<RawPapiLink> getLinks() {
        return links;
    }

    public RawPapiStatistics getStatistics() {
        return statistics;
    }
}
