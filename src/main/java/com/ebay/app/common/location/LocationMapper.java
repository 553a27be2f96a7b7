/*
 * Converts a PapiLocation tree from the API into Location objects, copying each node recursively
 * with a link to its parent and dropping children that fail shouldSkip together with their whole
 * subtrees.
 */
package com.ebay.app.common.location;

import android.text.TextUtils;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.networking.papiDataModels.PapiLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationMapper implements Mapper<Location, PapiLocation> {
    private final AppConfig config;

    public LocationMapper() {
        this(AppConfig.instanceOf());
    }

    LocationMapper(AppConfig config) {
        this.config = config;
    }

    public Location toLocation(PapiLocation toMap) {
        // A null source maps to null; the root itself is never tested by shouldSkip.
        if (toMap == null) return null;

        return buildLocation(toMap, null);
    }

    private Location buildLocation(PapiLocation source, Location parent) {
        // Missing coordinates become 0, which LocationManager's distance filter treats as having
        // no position.
        Location result = new Location(parent, source.id,
                source.localizedName, getLocationName(source),
                (source.latitude == null ? 0 : source.latitude),
                (source.longitude == null ? 0 : source.longitude)
        );

        List<Location> children = new ArrayList<>();
        if (source.children != null) {
            for (PapiLocation child : source.children) {
                if (!shouldSkip(child)) {
                    children.add(buildLocation(child, result));
                }
            }
        }

        // Set on every node, so a leaf gets an empty list rather than null.
        result.setChildItems(children);
        return result;
    }

    private String getLocationName(PapiLocation source) {
        // The external id is preferred when non-empty, otherwise the localized name is used.
        return !TextUtils.isEmpty(source.externalId) ? source.externalId :
                source.localizedName;
    }

    private boolean shouldSkip(PapiLocation location) {
        return config.getPaypalConfirmUrlValue().contains(location.id)
                || TextUtils.isEmpty(location.id) || TextUtils.isEmpty(location.localizedName);
    }

    @Override
    public Location mapFromRaw(PapiLocation object) {
        return toLocation(object);
    }
}
