/*
 * Declares how Simple XML fills the XML suggestions answer into public fields. strict = false on
 * each root lets unknown elements through. required = false leaves a field null when its element
 * is absent.
 */
package com.ebay.app.search.models;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword suggestions of the XML API: keywords completing what was typed, and categories the
 * typed keyword has ads in.
 */
@Root(name = "suggestions", strict = false)
@Namespace(reference = Namespaces.SUGGESTIONS)
public class RawCapiSearchSuggestions {

    /**
     * Inline means each ad-suggestion sits straight under the root with no wrapping list element;
     * the list starts empty rather than null.
     */
    @ElementList(entry = "ad-suggestion", inline = true, required = false)
    public List<AdSuggestion> suggestions = new ArrayList<>();

    @Root(name = "ad-suggestion", strict = false)
    public static class AdSuggestion {
        @Element(name = "keyword", required = false)
        public String keyword;

        @Element(name = "suggestion-type", required = false)
        public String suggestionType;

        /**
         * An entry may have no category, so this can stay null.
         */
        @Element(name = "category", required = false)
        public Category category;

        @Element(name = "count", required = false)
        public String count;
    }

    @Root(name = "category", strict = false)
    public static class Category {
        /**
         * The category id is read from an attribute of the category element, while its name is the
         * child element localized-name.
         */
        @Attribute(name = "id", required = false)
        public String id;

        @Element(name = "localized-name", required = false)
        public String localizedName;
    }
}
