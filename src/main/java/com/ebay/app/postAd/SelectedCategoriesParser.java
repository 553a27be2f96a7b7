package com.ebay.app.postAd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectedCategoriesParser {

    private static final Pattern CATEGORY_PATTERN =
            Pattern.compile("category([0-9]+)\\{(.*)\\}");

    /**
     * Splits a comma separated string of selected categories. Entries of the form
     * "category&lt;id&gt;{a/b/...}" are put into {@code categoryItems}, all others are returned.
     *
     * @param selectedCategories string of categories
     * @param categoryItems      receives the category id and its items
     * @return entries that are not category items
     */
    public String[] parseCategories(String selectedCategories, Map<String, String[]> categoryItems) {
        if (TextUtils.isEmpty(selectedCategories)) {
            return new String[0];
        }

        List<String> categories = new ArrayList<>();
        // The string is split on commas first, so items inside braces cannot contain commas. A
        // repeated id replaces the earlier items.
        String[] names = selectedCategories.split(",");
        for (String name : names) {
            // Whole-entry match, so surrounding spaces make it a plain entry. For example,
            // "a,category12{x/y}" returns ["a"] and maps "12" to ["x","y"]. "category3{}" maps to
            // [""].
            Matcher matcher = CATEGORY_PATTERN.matcher(name);
            if (matcher.matches()) {
                String categoryIdStr = matcher.group(1);
                String menusStr = matcher.group(2);
                String[] menus = menusStr.split("/");
                categoryItems.put(categoryIdStr, menus);
            } else {
                categories.add(name);
            }
        }

        return categories.toArray(new String[categories.size()]);
    }

}
