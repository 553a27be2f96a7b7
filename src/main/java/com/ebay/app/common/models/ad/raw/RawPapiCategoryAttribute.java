/*
 * Gson model of one ad attribute in the JSON API: a name, a typed kind and its value as text.
 * getInstance sets all three at once and the getters only read them back, so an attribute is fixed
 * once built. The Type enum names the kinds in lower case, accepts upper case when reading, and
 * maps free text through fromValue.
 */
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
        /**
         * Gson writes the lower-case name and also reads the upper-case alternate, so string and
         * STRING both give STRING.
         */
        @SerializedName(value = "string", alternate = {"STRING"}) STRING("string"),
        @SerializedName(value = "enum", alternate = {"ENUM"}) ENUM("enum"),
        @SerializedName(value = "integer", alternate = {"INTEGER"}) INTEGER("integer"),
        @SerializedName(value = "number", alternate = {"NUMBER"}) NUMBER("number"),
        @SerializedName(value = "long", alternate = {"LONG"}) LONG("long"),
        @SerializedName(value = "float", alternate = {"FLOAT"}) FLOAT("float"),
        @SerializedName(value = "boolean", alternate = {"BOOLEAN"}) BOOLEAN("boolean"),
        @SerializedName(value = "date", alternate = {"DATE"}) DATE("date"),
        @SerializedName(value = "datetime", alternate = {"DATETIME"}) DATETIME("datetime"),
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
                // UNKNOWN is skipped in the loop, yet unmatched input still ends there: for
                // example Integer gives INTEGER, while decimal or null returns UNKNOWN at the end.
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
