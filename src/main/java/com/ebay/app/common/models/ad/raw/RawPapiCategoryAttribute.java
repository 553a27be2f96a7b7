package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * An attribute of an ad in the JSON API: a name, a type and one value.
 */
public class RawPapiCategoryAttribute {

    /**
     * The attribute types the JSON API knows, written in lower case.
     */
    public enum Type {
        @SerializedName("string") STRING("string"),
        @SerializedName("enum") ENUM("enum"),
        @SerializedName("integer") INTEGER("integer"),
        @SerializedName("number") NUMBER("number"),
        @SerializedName("long") LONG("long"),
        @SerializedName("float") FLOAT("float"),
        @SerializedName("boolean") BOOLEAN("boolean"),
        @SerializedName("date") DATE("date"),
        @SerializedName("datetime") DATETIME("datetime"),
        UNKNOWN("unknown");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Matches the value ignoring case; anything else is UNKNOWN.
         */
        public static Type fromValue(String value) {
            for (Type type : values()) {
                if (type != UNKNOWN && type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private Type type;
    @SerializedName("value")
    private String value;

    public static RawPapiCategoryAttribute getInstance(String name, Type type, String value) {
        RawPapiCategoryAttribute attribute = new RawPapiCategoryAttribute();
        attribute.name = name;
        attribute.type = type;
        attribute.value = value;
        return attribute;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
