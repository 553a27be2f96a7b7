/*
 * Persists the location tree as a JSON file cache named "location", read back through a Location
 * TypeToken and marked as localized; LocationManager uses it as its repository cache.
 */
package com.ebay.app.common.location;

import com.ebay.app.common.JsonFileCache;
import com.ebay.app.common.location.models.Location;
import com.ebay.core.logging.Logger;
import com.google.gson.reflect.TypeToken;

public class LocationRepository extends JsonFileCache<Location> {
    private final static String logTag = Logger.tagFor(LocationRepository.class);

    @Override
    public TypeToken<Location> getTypeToken() {
        return TypeToken.get(Location.class);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public String getCacheName() {
        return "location";
    }

    @Override
    public boolean isLocalized() {
        return true;
    }
}
