/*
 * Turns a RawCapiCategoryList into a Category tree with a single root named from the AllAds
 * string. buildCategoryTree picks or creates that root. buildCategory then walks the raw nodes
 * depth-first, copying flags and parsed location levels and dropping excluded children together
 * with their subtrees. config.isCollapsible() decides the freebie id 55555: when true an entry
 * with that id is appended under the root, and when false raw nodes with that id are filtered out.
 */
package com.ebay.app.common.categories;

import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.categories.models.RawCapiCategory;
import com.ebay.app.common.categories.models.RawCapiCategoryList;
import com.ebay.app.common.categories.models.RawCategoryFlag;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CapiCategoryMapper implements Mapper<Category, RawCapiCategoryList> {

    private final AppConfig config;
    private final ResourceProvider context;

    @Override
    public Category mapFromRaw(RawCapiCategoryList raw) {
        return buildCategoryTree(raw);
    }

    private static final String tag = Logger.tagFor(CapiCategoryMapper.class);

    /**
     * The default wiring uses the app-wide config and AppInstance as the string source. The second
     * constructor accepts both directly.
     */
    public CapiCategoryMapper() {
        this(AppConfig.instanceOf(), AppInstance.getInstance());
    }

    public CapiCategoryMapper(AppConfig config, ResourceProvider context) {
        this.config = config;
        this.context = context;
    }

    public Category buildCategoryTree(RawCapiCategoryList rawCategories) {
        Category allCategories = null;
        // A null list or a null topCategories yields null rather than an empty root.
        if (rawCategories != null && rawCategories.topCategories != null) {
            RawCapiCategory allRawCategories;
            // With exactly one top category, that raw node becomes the root itself and only its
            // name is overwritten, which mutates the raw object. Otherwise a synthetic root with
            // id "0" adopts all top categories as its children.
            if (rawCategories.topCategories.size() == 1) {
                allRawCategories = rawCategories.topCategories.get(0);
                allRawCategories.mName = context.getString(R.string.AllAds);
            } else {
                allRawCategories = new RawCapiCategory("0");
                allRawCategories.mName = context.getString(R.string.AllAds);
                allRawCategories.mIdName = context.getString(R.string.AllAds);
                allRawCategories.mChildCategories = rawCategories.topCategories;
            }
            allCategories = buildCategory(allRawCategories, null);
            if (config.isCollapsible()) {
                // The freebie entry is added after the tree is built, so isExcluded never sees it.
                // It gets an empty id name and location level -1.
                Category freebies = new Category(allCategories, "55555", context.getString(R.string.freebie), "", -1);
                allCategories.getChildren().add(freebies);
            }
        }

        return allCategories;
    }

    private Category buildCategory(RawCapiCategory rawCategory, Category parent) {
        Category category = new Category(parent, rawCategory.mId, rawCategory.mName, rawCategory.mIdName, parseLocationLevel(rawCategory.maxLocationLevel));
        if (rawCategory.mFlags != null && rawCategory.mFlags.mList != null) {
            for (RawCategoryFlag rawFlag : rawCategory.mFlags.mList) {
                category.addFlag(rawFlag.flag);
            }
        }
        List<Category> validChildren = new ArrayList<>();
        if (rawCategory.mChildCategories != null) {
            for (RawCapiCategory rawChild : rawCategory.mChildCategories) {
                if (!isExcluded(rawChild)) {
                    // The recursion passes the new category as the parent, so each child links
                    // back to it. Depth is bounded only by the raw data.
                    Category child = buildCategory(rawChild, category);
                    validChildren.add(child);
                }
            }
        }

        category.setChildItems(validChildren);

        return category;
    }

    private boolean isExcluded(RawCapiCategory rawCategory) {
        // Ids found in config.getPaypalHostValue() are removed along with their whole subtree.
        return isFreebieHidden(rawCategory) || config.getPaypalHostValue().contains(rawCategory.mId);
    }

    private boolean isFreebieHidden(RawCapiCategory rawCategory) {
        return !config.isCollapsible() && "55555".equals(rawCategory.mId);
    }

    /**
     * Returns -1 for null, empty or non-integer text: "3" gives 3 and "3a" gives -1.
     */
    private int parseLocationLevel(String maxLocationLevel) {
        int level = -1;
        if (!TextUtils.isEmpty(maxLocationLevel)) {
            try {
                level = Integer.parseInt(maxLocationLevel);
            }
            catch (NumberFormatException exception) {
                // keep the default level
            }
        }
        return level;
    }
}
