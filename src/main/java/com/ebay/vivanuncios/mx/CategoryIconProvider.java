/*
 * Singleton icon provider that, on creation, registers fifteen string keys against drawable
 * resources through the inherited put; MxAppConfig.getCategoryIconProvider hands out this one
 * instance.
 */
package com.ebay.vivanuncios.mx;

import com.ebay.app.common.utils.DefaultCategoryIconProvider;

public class CategoryIconProvider extends DefaultCategoryIconProvider {
    /**
     * Built eagerly when the class loads, so the mapping is complete before the package-private
     * getVivanunciosMX is first called.
     */
    private static CategoryIconProvider instance = new CategoryIconProvider();
    private CategoryIconProvider() {
        put("0",R.drawable.cat0);
        put("1",R.drawable.cat1);
        put("1089",R.drawable.cat1089);
        put("1120",R.drawable.cat1120);
        put("1230",R.drawable.cat1230);
        put("17",R.drawable.cat17);
        put("15",R.drawable.cat15);
        put("20",R.drawable.cat20);
        put("25",R.drawable.cat25);
        put("3",R.drawable.cat3);
        put("30",R.drawable.cat30);
        put("36",R.drawable.cat36);
        put("5",R.drawable.cat5);
        put("53",R.drawable.cat53);
        put("64",R.drawable.cat64);
    }
    static CategoryIconProvider getVivanunciosMX() {
        return instance;
    }
}
