package com.ebay.app.common.utils;

import android.util.Pair;
import android.util.SparseIntArray;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks and arranges the attributes that the post-ad form shows: finds them by name, drops the
 * types the form can't show and those the category doesn't post, lays them out in columns and
 * links each dependent attribute to the attribute it depends on.
 */
public class AttributeFilter {

    private static AttributeFilter instance;

    public static synchronized AttributeFilter getInstance() {
        if (instance == null) {
            instance = new AttributeFilter();
        }
        return instance;
    }

    /** The attribute with that name, or null. */
    public AttributeData findAttribute(List<AttributeData> attributes, String name) {
        int index = indexOfAttribute(attributes, name);
        return index < 0 ? null : attributes.get(index);
    }

    /** Where the attribute with that name is in the list, or -1. */
    public int indexOfAttribute(List<AttributeData> attributes, String name) {
        if (attributes == null || name == null) {
            return -1;
        }
        for (int i = 0; i < attributes.size(); i++) {
            if (name.equals(attributes.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A new list without the attributes of the types that the market's config excludes. */
    public List<AttributeData> removeExcludedTypes(List<AttributeData> attributes) {
        List<AttributeData.AttributeType> excluded = AppConfig.instanceOf().getAttributeTypes();
        List<AttributeData> result = new ArrayList<>();
        for (AttributeData attribute : attributes) {
            if (!excluded.contains(attribute.getType())) {
                result.add(attribute);
            }
        }
        return result;
    }

    /**
     * The attributes that the ad's form shows: those supported in posting and not hidden there.
     */
    public List<AttributeData> filterByRules(List<AttributeData> attributes, Ad ad) {
        List<AttributeData> result = new ArrayList<>();
        for (AttributeData attribute : attributes) {
            if (attribute.isSupportedForPost() && !attribute.isHiddenInPost()) {
                result.add(attribute);
            }
        }
        return result;
    }

    /**
     * The attributes in form order with the columns each one spans (by index): with more than one
     * column, choice attributes (lists and yes/no) take one column and the others a whole row.
     */
    public Pair<List<AttributeData>, SparseIntArray> getPostAttributes(List<AttributeData> attributes, int numCols) {
        SparseIntArray spans = new SparseIntArray();
        for (int i = 0; i < attributes.size(); i++) {
            AttributeData.AttributeType type = attributes.get(i).getType();
            boolean narrow = type == AttributeData.AttributeType.ENUM || type == AttributeData.AttributeType.BOOLEAN;
            spans.put(i, narrow ? 1 : numCols);
        }
        return new Pair<>(attributes, spans);
    }

    /** Points each dependent attribute at the attribute it depends on, so its options follow. */
    public List<AttributeData> linkDependentEnums(List<AttributeData> attributes) {
        for (AttributeData attribute : attributes) {
            if (attribute.hasDependentParent()) {
                attribute.setParentValue(findAttribute(attributes, attribute.getDependentParent()));
            }
        }
        return attributes;
    }
}
