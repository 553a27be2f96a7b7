package com.ebay.app.search.map.models;

import java.util.List;

/**
 * The map search's answer: one marker per area geohash that holds ads.
 */
public class MapHistogram {

    public List<MapMarker> markers;
}
