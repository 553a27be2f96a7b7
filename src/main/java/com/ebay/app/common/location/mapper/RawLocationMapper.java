package com.ebay.app.common.location.mapper;

import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.location.models.raw.RawCapiLocation;
import com.ebay.app.common.location.models.raw.RawLocations;
import com.ebay.app.common.location.models.raw.RawRegion;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The RawLocationMapper builds a location tree from the raw top level locations.
 * It skips locations whose ids are excluded by the app configuration, and groups
 * children of the top level location into regions where they carry a region.
 */
public class RawLocationMapper implements Mapper<Location, RawLocations> {
    private final AppConfig config;
    private final ResourceProvider resources;

    public RawLocationMapper() {
        this(AppConfig.instanceOf(), AppInstance.getInstance());
    }

    public RawLocationMapper(AppConfig config, ResourceProvider resources) {
        this.config = config;
        this.resources = resources;
    }

    @Override
    public Location mapFromRaw(RawLocations object) {
        return mapLocations(object);
    }

    public Location mapLocations(RawLocations rawLocations) {
        // Only a null result or null topLocations give null. An empty list still gets a
        // synthesized root with no children.
        if (rawLocations == null || rawLocations.topLocations == null) {
            return null;
        }

        RawCapiLocation location;
        if (rawLocations.topLocations.size() == 1) {
            // A single top location becomes the root as it is.
            location = rawLocations.topLocations.get(0);
        } else {
            // We need to synthesize a single location for our top level.
            location = new RawCapiLocation("0");
            // The synthesized root has id "0". AllLocation is used as a format pattern that takes
            // the country name.
            location.mName = String.format(resources.getString(R.string.AllLocation), resources.getString(R.string.CountryName));
            location.mIdName = location.mName;
            location.mChildLocations = rawLocations.topLocations;
        }

        // Our top level region will also be the top level Location.
        Location topLocation = buildLocation(location, null, new HashMap<>());

        return topLocation;
    }

    private Location buildLocation(RawCapiLocation location, Location parentLocation,
                                   Map<String, Location> currentRegions) {

        // Regions are inserted only under a level-1 parent, which is the root. A region is itself
        // level 2, so its children are never grouped again. currentRegions is shared across the
        // whole recursion of one mapLocations call.
        if (location.getRegionOrNull() != null && parentLocation != null && parentLocation.getLocationLevel() == 1) {
            // If the location has a Region name and its parent is a Top level location, we fabricate our own
            // Region location to put in the hierarchy.
            parentLocation = getOrCreateRegion(location, parentLocation, currentRegions);
        }

        // Missing or unparsable coordinates become 0.
        Location currentLocation = new Location(parentLocation, location.mId, location.mName, location.mIdName,
                parseCoordinate(location.mLatitude), parseCoordinate(location.mLongitude));

        // Split the breadcrumbs into strings.
        currentLocation.setBreadCrumbs(splitBreadCrumbs(location.breadCrumbs));

        // Only the root has no parent to attach to.
        if (parentLocation != null) {
            parentLocation.getChildren().add(currentLocation);
        }

        if (location.mChildLocations != null) {
            // We filter out the locations excluded by the configuration.
            for (RawCapiLocation childLocation : location.mChildLocations) {
                // Skipping a child also drops its entire subtree.
                if (isExcluded(childLocation)) {
                    continue;
                }

                buildLocation(childLocation, currentLocation, currentRegions);
            }
        }

        return currentLocation;
    }

    private List<String> splitBreadCrumbs(String breadCrumbs) {
        List<String> listBreadCrumbs = new LinkedList<>();
        if (breadCrumbs != null && !breadCrumbs.isEmpty()) {
            // Only the ends are trimmed before splitting, and split drops trailing empty strings.
            // "a; b;" gives ["a", " b"], while "a;;b" keeps an empty middle entry.
            listBreadCrumbs.addAll(Arrays.asList(breadCrumbs.trim().split(";")));
        }
        return listBreadCrumbs;
    }

    private Location getOrCreateRegion(RawCapiLocation location, Location parentLocation,
                                       Map<String, Location> currentRegions) {

        RawRegion region = location.getRegionOrNull();

        // A region is created once per name. Later children with the same region name join it, and
        // its id comes from the first child seen.
        if (!currentRegions.containsKey(region.name)) {
            String regionId;
            if (!TextUtils.isEmpty(location.mParentId)) {
                // The preference here is to continue using our parent id if we have one.
                regionId = location.mParentId;
            } else {
                // Otherwise we will synthesize one by taking the url encoding of our region name.
                try {
                    // For example "North West" becomes "North+West".
                    regionId = URLEncoder.encode(region.name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Fall back to an unencoded version.
                    regionId = region.name;
                }
            }

            // Synthesized regions have coordinates 0,0 and keep the default empty breadcrumbs.
            Location regionLocation = new Location(parentLocation, regionId, region.name, region.name, 0, 0);
            currentRegions.put(region.name, regionLocation);
            parentLocation.getChildren().add(regionLocation);
        }

        return currentRegions.get(region.name);
    }

    private double parseCoordinate(String coordinateString) {
        try {
            // A null string throws here as well, and it is caught below like any other parse
            // failure.
            return Double.parseDouble(coordinateString);
        } catch (Exception ignored) {
        }

        return 0;
    }

    private boolean isExcluded(RawCapiLocation childLocation) {
        return config.getPaypalConfirmUrlValue().contains(childLocation.mId);
    }

}
