/*
 * Package-private singleton FavoritesSettings with hasFavorites off and sortOrder 100, returned by
 * MxAppConfig.getFavoritesConfig.
 */
package com.ebay.vivanuncios.mx;

import com.ebay.app.favorites.settings.FavoritesSettings;

public class FavoritesConfig extends FavoritesSettings {

    private FavoritesConfig() {
        hasFavorites = false;
        sortOrder = 100;
    }
    private static FavoritesConfig instance = new FavoritesConfig();
    static FavoritesConfig getInstance() { return instance; }
}
