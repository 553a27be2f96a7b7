/*
 * Maps a PapiCategory tree into the app's Category tree. It starts from a single raw root rather
 * than a list, copies no flags, and fills the id-name slot from externalId when one is present.
 * Children are built recursively with exclusions applied. The freebie id 55555 is appended under
 * the root when config.isCollapsible() is true and filtered out of the raw data otherwise.
 */
package com.ebay.app.common.categories;

import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.papiDataModels.PapiCategory;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

public class PapiCategoryMapper implements Mapper<Category, PapiCategory> {

    private final AppConfig config;
    private final ResourceProvider context;

    @Override
    public Category mapFromRaw(PapiCategory raw) {
        return toCategory(raw);
    }

    public PapiCategoryMapper() {
        this(AppConfig.instanceOf(), AppInstance.getInstance());
    }

    /**
     * This package-private constructor lets config and the string source be injected.
     */
    PapiCategoryMapper(AppConfig config, ResourceProvider context) {
        this.config = config;
        this.context = context;
    }

    public Category toCategory(PapiCategory rawCategory) {
        // A null root maps to null.
        if(rawCategory == null){
            return null;
        }

        Category category = buildCategory(rawCategory, null);
        if (config.isCollapsible()) {
            Category freebies = new Category(category, "55555", context.getString(R.string.freebie), "", -1);
            category.getChildren().add(freebies);
        }

        return category;
    }

    private String getDisplayName(PapiCategory rawCategory) {
        // A non-empty externalId wins, so a node with externalId "x" and localizedName "y" gets
        // "x". Otherwise the localized name is used again.
        if(!TextUtils.isEmpty(rawCategory.externalId)){
            return rawCategory.externalId;
        }else {
            return rawCategory.localizedName;
        }
    }

    private Category buildCategory(PapiCategory rawCategory, Category parent) {
        // isExcluded does not check the root; it is applied only to children.
        Category category = new Category(parent, rawCategory.id, rawCategory.localizedName, getDisplayName(rawCategory), parseLocationLevel(rawCategory.maxLocationLevel));
        List<Category> validChildren = new ArrayList<>();
        if (rawCategory.children != null) {
            for (PapiCategory rawChild : rawCategory.children) {
                if (!isExcluded(rawChild)) {
                    Category child = buildCategory(rawChild, category);
                    validChildren.add(child);
                }
            }
        }

        category.setChildItems(validChildren);

        return category;
    }

    private boolean isExcluded(PapiCategory rawCategory) {
        // Ids found in config.getPaypalHostValue() are dropped together with their subtrees.
        return isFreebieHidden(rawCategory) || config.getPaypalHostValue().contains(rawCategory.id);
    }

    private boolean isFreebieHidden(PapiCategory rawCategory) {
        return !config.isCollapsible() && "55555".equals(rawCategory.id);
    }

    /**
     * Null, empty or non-integer text gives -1, so "3" gives 3 and "3a" gives -1.
     */
    private int parseLocationLevel(String maxLocationLevel) {
        int level = -1;
        if (!TextUtils.isEmpty(maxLocationLevel)) {
            try {
                level = Integer.parseInt(maxLocationLevel);
            } catch (NumberFormatException exception) {
                // keep the default level
            }
        }
        return level;
    }
}
