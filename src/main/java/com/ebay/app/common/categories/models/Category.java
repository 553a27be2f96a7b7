/*
 * Holds one node of a category tree, adding a maximum location level and a list of string flags to
 * the id, name, id-name, parent and children kept by HierarchicalItem. The nested adapter plugs
 * these two extra fields into the Gson reading and writing done by the base adapter, which starts
 * from an empty Category. The other methods filter child lists, decide whether an item can be
 * posted to or is hidden, and define equality and hashing that compare the parent only by its id,
 * so the parent-child cycle is never walked.
 */
package com.ebay.app.common.categories.models;

import com.ebay.app.common.models.HierarchicalItem;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for all the useful information of a category.
 */
@com.google.gson.annotations.JsonAdapter(Category.JsonAdapter.class)
public class Category extends HierarchicalItem<Category> {
    /**
     * Writes maxLvl before flgs but accepts them in any order on read; each string in a flgs array
     * is appended to mFlags in input order, duplicates kept.
     */
    static class JsonAdapter extends HierarchicalItem.JsonAdapter<Category> {
        private static final String FLAGS = "flgs";
        private static final String MAX_LOCATION_LEVEL = "maxLvl";

        @Override
        protected Category getEmptyItem() {
            return new Category();
        }

        @Override
        protected void writeAdditional(JsonWriter out, Category item) throws IOException {
            out.name(MAX_LOCATION_LEVEL);
            out.value(item.mMaxLocationLevel);
            out.name(FLAGS);
            out.beginArray();
            for (String flag : item.mFlags) {
                out.value(flag);
            }
            out.endArray();
        }

        @Override
        protected void readAdditional(Category item, String name, JsonReader in) throws IOException {
            // Any other name falls through this switch without touching the item.
            switch (name) {
                case MAX_LOCATION_LEVEL:
                    item.mMaxLocationLevel = in.nextInt();
                    break;
                case FLAGS:
                    in.beginArray();
                    while (in.peek() != JsonToken.END_ARRAY) {
                        item.mFlags.add(in.nextString());
                    }
                    in.endArray();
                    break;
            }
        }
    }

    /**
     * Both constants equal -1, while a Category read from JSON without maxLvl keeps the int
     * default 0.
     */
    public static final int ALL_LOCATION_LEVELS = -1;

    public static final int DEFAULT_LOCATION_LEVEL = -1;

    public static final String hiddenForSearchFlag = "HiddenOnBuySide";

    /**
     * Starts empty so readAdditional and addFlag can append without a null check.
     */
    private List<String> mFlags = new ArrayList<>();

    private int mMaxLocationLevel;

    /**
     * Only for JSON serialization library
     */
    private Category() {
    }

    public Category(Category parent, String id, String name, String idName, int maxLocationLevel) {
        mId = id;
        mName = name;
        mIdName = idName;
        mParentItem = parent;
        mMaxLocationLevel = maxLocationLevel;
    }

    public int getMaxLocationLevel() {
        return mMaxLocationLevel;
    }

    /**
     * Copies the children in order, leaving out any child whose id is the string "55555"; the
     * result is a new list, so changing it does not alter mChildItems.
     */
    public List<Category> getChildCategoriesWithoutFreebie() {
        List<Category> categoriesWithoutFreebie = new ArrayList<>();
        for (Category currentCategory : mChildItems) {
            if (!"55555".equals(currentCategory.getId())) {
                categoriesWithoutFreebie.add(currentCategory);
            }
        }

        return categoriesWithoutFreebie;
    }

    public boolean isPostable() {
        // Postable only for a leaf, meaning getChildren() is empty, whose id is neither "55555"
        // nor "0".
        return this.getChildren().size() == 0 && (!this.getId().equals("55555")) && (!this.getId().equals("0"));
    }

    @Override
    public String toString() {
        return "id=" + (mId != null ? mId : "<null>")
                + "; name=" + (mName != null ? mName : "<null>")
                + "; idName=" + (mIdName != null ? mIdName : "<null>")
                + "; maxLocationLevel=" + mMaxLocationLevel;
    }

    public void addFlag(String flag) {
        mFlags.add(flag);
    }

    /**
     * True when any flag equals hiddenForSearchFlag exactly, case included.
     */
    public boolean hiddenForSearch() {
        return mFlags.contains(hiddenForSearchFlag);
    }

    /**
     * Same filtering as getChildCategoriesWithoutFreebie but keyed on each child's flags; returns
     * a new list.
     */
    public List<Category> getChildCategoriesWithoutHiddenForSearch() {
        List<Category> categoriesWithoutHiddenCategories = new ArrayList<>();

        for ( Category currentCategory : mChildItems) {
            if (!currentCategory.hiddenForSearch()) {
                categoriesWithoutHiddenCategories.add(currentCategory);
            }
        }

        return categoriesWithoutHiddenCategories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        if (mMaxLocationLevel != category.mMaxLocationLevel) return false;
        if (mId != null ? !mId.equals(category.mId) : category.mId != null) return false;
        if (mName != null ? !mName.equals(category.mName) : category.mName != null) return false;
        if (mIdName != null ? !mIdName.equals(category.mIdName) : category.mIdName != null) return false;
        // The parent is compared only by id, because comparing whole parents would compare their
        // child lists, which contain this item, and recurse without end.
        if (mParentItem != null ?
                (category.mParentItem == null ||
                !mParentItem.mId.equals(category.mParentItem.mId))
                : category.mParentItem != null)
            return false;
        // Child lists must match in size and order, each child compared by this same method; the
        // flag lists must also match in order.
        if (!mChildItems.equals(category.mChildItems)) return false;
        return mFlags.equals(category.mFlags);

    }

    @Override
    public int hashCode() {
        // Mirrors equals: the parent adds only its id's hash, so hashing the children never loops
        // back up the tree.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mIdName != null ? mIdName.hashCode() : 0);
        result = 31 * result + mMaxLocationLevel;
        result = 31 * result + mChildItems.hashCode();
        result = 31 * result + (mParentItem != null ? mParentItem.mId.hashCode() : 0);
        result = 31 * result + mFlags.hashCode();
        return result;
    }

    /**
     * True only with exactly two ancestors above: for top, then mid, then leaf, the leaf's parent
     * is mid, mid's parent is top and top has no parent, so leaf gives true while mid and top give
     * false.
     */
    public boolean isL2Category() {
        if (mParentItem != null) {
            Category parentItem = mParentItem.getParent();
            if (parentItem != null) {
                return parentItem.getParent() == null;
            }
        }

        return false;
    }

}
