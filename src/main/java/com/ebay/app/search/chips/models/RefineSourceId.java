/*
 * Identifies which refine filter a chip stands for, as a type plus an optional string value such
 * as an attribute name. Equality, hashing and the text form all use both parts.
 */
package com.ebay.app.search.chips.models;

public class RefineSourceId {

    public enum Type {
        CATEGORY("Category"),
        LOCATION("Location"),
        MAX_DISTANCE("MaxDistance"),
        PRICE("Price"),
        AD_TYPE("AdType"),
        SORT_TYPE("SortType"),
        REQUIRE_IMAGES("RequireImages"),
        ATTRIBUTE("Attribute"),
        ADD_FILTERS("AddFilters"),
        UNKNOWN("Unknown");

        /**
         * Returned by toString, so a type's text form is this label rather than the constant name.
         */
        public final String gaLabel;

        Type(String gaLabel) {
            this.gaLabel = gaLabel;
        }

        @Override
        public String toString() {
            return gaLabel;
        }
    }

    public Type type;
    public String value;

    public RefineSourceId(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RefineSourceId other = (RefineSourceId) o;

        if (this.type != other.type) {
            return false;
        }

        if (value != null) {
            return value.equals(other.value);
        } else {
            return other.value == null;
        }
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // With a null value only the type label is produced, e.g. "Category"; otherwise the label
        // and value are joined by a colon, e.g. "Attribute:" followed by the attribute name.
        StringBuilder builder = new StringBuilder();
        builder.append(type);
        if (value != null) {
            builder.append(":");
            builder.append(value);
        }
        return builder.toString();
    }
}
