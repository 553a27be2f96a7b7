/*
 * Models a tree of named items, such as category or location trees, where each item knows its
 * children and its parent. The root is the single node with no parent, and every depth and level
 * is counted from it. Helpers walk the parent chain to build name paths, test ancestry and find
 * the ancestor at a given level. The nested JsonAdapter writes a subtree as nested JSON objects.
 * On reading, it rebuilds the parent links, which are not stored in the JSON.
 */
package com.ebay.app.common.models;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Transient;

public abstract class HierarchicalItem<T extends HierarchicalItem> {

    /**
     * Caps the length of the two-level label built in getHierarchyString.
     */
    private static final int MAX_HIERARCHY_LENGTH = 36;

    protected List<T> mChildItems;
    /**
     * Left out of Simple XML serialization, and the JSON adapter never writes it either. On JSON
     * reads it is rebuilt from the nesting, and it stays null for the item at the top of the data
     * that was read.
     */
    @Transient
    protected T mParentItem;
    protected String mName;
    protected String mIdName;
    protected String mId;

    public HierarchicalItem() {
        mChildItems = new ArrayList<>();
    }

    public String getName() {
        return mName;
    }

    public String getIdName() {
        return mIdName;
    }

    public String getId() {
        return mId;
    }

    public List<T> getChildren() {
        return mChildItems;
    }

    public T getParent() {
        return mParentItem;
    }

    public void setChildItems(List<T> children) {
        mChildItems = children;
    }

    /**
     * Puts the parent's name in front only when the parent is not the root, has a name, and the
     * result fits in 36 characters. For example, "Cars" under "Vehicles" gives 4+3+8=15, so the
     * label is "Vehicles > Cars". A direct child of the root shows only its own name.
     */
    public String getHierarchyString() {
        StringBuilder locationString = new StringBuilder();
        locationString.append(getName());

        T parent = getParent();
        boolean parentIsNotRoot = parent != null && parent.getParent() != null;
        if (parentIsNotRoot && !TextUtils.isEmpty(parent.getName())) {
            if ((locationString.length() + 3 + parent.getName().length()) <= MAX_HIERARCHY_LENGTH) {
                locationString.insert(0, " > ");
                locationString.insert(0, parent.getName());
            }
        }

        return locationString.toString();
    }

    /**
     * Fills slot depth-1 for each node on the way up and stops before the root. A depth-3 item
     * therefore gives [L1 name, L2 name, own name], and the root itself gives an empty array.
     */
    public String[] getNamesArray() {
        String[] catNames = new String[this.getTreeDepth()];

        HierarchicalItem currentLevel = this;
        while (currentLevel.getParent() != null) {
            catNames[currentLevel.getTreeDepth() - 1] = currentLevel.getName();
            currentLevel = currentLevel.getParent();
        }

        return catNames;
    }

    public String[] getIdNamesArray() {
        String[] catIdNames = new String[this.getTreeDepth()];

        HierarchicalItem currentLevel = this;
        while (currentLevel.getParent() != null) {
            catIdNames[currentLevel.getTreeDepth() - 1] = currentLevel.getIdName();
            currentLevel = currentLevel.getParent();
        }

        return catIdNames;
    }

    /**
     * Counts the ancestors, including the root, so the root is 0 and its children are 1.
     */
    public int getTreeDepth() {
        int depth = 0;
        HierarchicalItem parent = this.getParent();
        while (parent != null) {
            parent = parent.getParent();
            depth++;
        }
        return depth;
    }

    public boolean equalsOrHasParent(String id) {
        return id != null && (id.equals(this.getId()) || hasParent(id));
    }

    /**
     * Checks the ids of every ancestor up to and including the root, but not this item's own id.
     */
    public boolean hasParent(String id) {
        for (HierarchicalItem node = this; node.getParent() != null;) {
            node = node.getParent();
            if (node.getId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Climbs until the parent is the root, returning the depth-1 ancestor. When called on the root
     * it returns the root itself, which is why getL1OrNull exists.
     */
    public T getL1() {
        T level1 = (T)this;
        while (level1.getParent() != null &&
                level1.getParent().getParent() != null) {
            level1 = (T) level1.getParent();
        }
        return level1;
    }

    /**
     * Gives null only for the root, because any other item reaches a depth-1 node.
     */
    public T getL1OrNull() {
        T item = getL1();
        return item.getParent() != null ? item : null;
    }

    /**
     * Returns the depth-2 ancestor, or this item when it is shallower. getL3 and getL4 follow the
     * same pattern, one level deeper each time.
     */
    public T getL2() {
        T level2 = (T)this;
        while (level2.getParent() != null &&
                level2.getParent().getParent() != null &&
                level2.getParent().getParent().getParent() != null) {
            level2 = (T) level2.getParent();
        }
        return level2;
    }

    /**
     * Null when this item is shallower than depth 2; the L3 and L4 variants apply the same test
     * one and two levels deeper.
     */
    public T getL2OrNull() {
        T item = getL2();
        return item.getParent() != null &&
                item.getParent().getParent() != null ?
                item :
                null;
    }

    public T getL3() {
        T level3 = (T)this;
        while (level3.getParent() != null &&
                level3.getParent().getParent() != null &&
                level3.getParent().getParent().getParent() != null &&
                level3.getParent().getParent().getParent().getParent() != null) {
            level3 = (T) level3.getParent();
        }
        return level3;
    }

    public T getL3OrNull() {
        T item = getL3();
        return item.getParent() != null &&
                item.getParent().getParent() != null &&
                item.getParent().getParent().getParent() != null ?
                item :
                null;
    }

    public T getL4() {
        T level4 = (T) this;
        while (level4.getParent() != null &&
                level4.getParent().getParent() != null &&
                level4.getParent().getParent().getParent() != null &&
                level4.getParent().getParent().getParent().getParent() != null &&
                level4.getParent().getParent().getParent().getParent().getParent() != null) {
            level4 = (T) level4.getParent();
        }
        return level4;
    }

    public T getL4OrNull() {
        T item = getL4();
        return item.getParent() != null &&
                item.getParent().getParent() != null &&
                item.getParent().getParent().getParent() != null &&
                item.getParent().getParent().getParent().getParent() != null ?
                item :
                null;
    }

    /**
     * Subclasses supply a new blank item and handle any fields beyond id, name, id name and
     * children. readAdditional must consume the value of any name it receives, or the reader loses
     * its place in the stream.
     */
    public abstract static class JsonAdapter<T extends HierarchicalItem> extends TypeAdapter<T> {
        private static final String CHILDREN = "chldrn";
        private static final String NAME = "name";
        private static final String ID_NAME = "idname";
        private static final String ID = "id";

        protected abstract T getEmptyItem();

        protected abstract void writeAdditional(JsonWriter jsonWriter, T value) throws IOException;

        protected abstract void readAdditional(T value, String name, JsonReader jsonReader) throws IOException;

        protected void writeStringValue(String name, String value, JsonWriter jsonWriter) throws IOException {
            jsonWriter.name(name);
            if(value == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(value);
            }
        }

        protected String readString(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            } else {
                return in.nextString();
            }
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            writeStringValue(ID, value.mId, out);
            writeStringValue(NAME, value.mName, out);
            writeStringValue(ID_NAME, value.mIdName, out);

            // Children are written recursively as complete objects nested in the array, so a whole
            // subtree comes out as one JSON value.
            out.name(CHILDREN);
            out.beginArray();
            for (Object t : value.mChildItems) {
                write(out, (T)t);
            }
            out.endArray();

            writeAdditional(out, value);
            out.endObject();
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Children are appended to the list that the HierarchicalItem constructor creates, so
            // a subclass's getEmptyItem must return a new instance each time.
            T item = getEmptyItem();
            in.beginObject();
            // Fields may come in any order; names other than the four built-in keys go to
            // readAdditional.
            while (in.peek() != JsonToken.END_OBJECT) {
                String name = in.nextName();
                switch (name) {
                    case ID:
                        item.mId = readString(in);
                        break;
                    case NAME:
                        item.mName = readString(in);
                        break;
                    case ID_NAME:
                        item.mIdName = readString(in);
                        break;
                    case CHILDREN:
                        in.beginArray();
                        while (in.peek() != JsonToken.END_ARRAY) {
                            // A null child entry would fail on the next line, so the children
                            // array is expected to hold objects only.
                            T child = read(in );
                            child.mParentItem = item;
                            item.mChildItems.add(child);
                        }
                        in.endArray();
                        break;
                    default:
                        readAdditional(item, name, in);
                }
            }
            in.endObject();
            return item;
        }
    }
}
