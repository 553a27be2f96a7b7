package com.ebay.app.search.map;

import android.content.Context;
import android.text.TextUtils;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

import com.ebay.app.R;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.search.map.models.MapMarker;
import com.ebay.app.search.views.marker.MarkerFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class to manage GoogleMap Markers. Includes
 * - Fetching MapMarker data for some google MapMarker
 * - (De)selecting google markers
 * - Creating a group or single google MapMarker
 * - Removing a group or single google MapMarker
 * - Clearing all markers
 */
public class MapMarkerManager {

    private final MarkerFactory iconFactory; // creates marker icons and options
    private final String noPriceText; // fall-back text in case a price is missing
    private boolean symbolOnLeft; // Is currency symbol on the left hand side (eg $10 vs. 10usd)

    private GoogleMap map; // instance to interact with Google Map

    // Map data and selected marker...
    private Map<Marker, MapMarker> markerData = new HashMap<>();        // google marker -> marker data
    /**
     * markersByGeohash and markerData are updated together, so a marker present in one is present
     * in the other.
     */
    private Map<String, Marker> markersByGeohash = new HashMap<>();     // area geohash -> google marker
    private Marker selectedMarker;                                      // Selected pricing marker or null

    /**
     * symbolOnLeft is read once here. Later changes to the currency setting do not affect an
     * existing instance.
     */
    protected MapMarkerManager(MarkerFactory markerFactory, GoogleMap googleMap, String noPriceText) {
        iconFactory = markerFactory;
        map = googleMap;
        this.noPriceText = noPriceText;

        SupportedCurrency supportedCurrency = new SupportedCurrency();
        symbolOnLeft = supportedCurrency.showCurrencySymbolOnTheLeft();
    }

    public MapMarkerManager(Context context, GoogleMap map) {
        this(new MarkerFactory(context), map, context.getString(R.string.NoPriceAvailable));
    }

    /**
     * Fetch the MapGeohash data for a particular cluster marker
     *
     * @param googleMapMarker Cluster marker
     * @return Data associated with provided marker or new object if doesn't exist
     */
    public MapMarker getMapMarker(Marker googleMapMarker) {
        // An unknown marker yields a fresh, unstored MapMarker instead of null, so callers need no
        // null check.
        MapMarker result = markerData.get(googleMapMarker);
        return result != null ? result : new MapMarker();
    }

    /**
     * Select a marker.
     *
     * @param mapMarker geohash data
     */
    public void selectMarker(MapMarker mapMarker) {
        // Only single-ad markers can be selected. For an untracked geohash the lookup gives null,
        // and highlightMarker then only clears the current selection.
        if (mapMarker != null && mapMarker.count == 1) {
            Marker selectedMarker = markersByGeohash.get(mapMarker.areaGeohash);
            highlightMarker(selectedMarker, mapMarker);
        }
    }


    /**
     * Highlight selected marker, and reset the current selected marker
     *
     * @param toHighlight Google marker to highlight, or null
     */
    public void highlightMarker(Marker toHighlight, MapMarker mapMarker) {
        String description;
        // The previous selection is redrawn unselected before the new one is drawn, so at most one
        // marker shows as highlighted.
        if (selectedMarker != null) {
            description = buildPriceLabel(markerData.get(selectedMarker));
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    iconFactory.createLabelBitmap(description, false)));
            selectedMarker.setZIndex(0.0F);
        }

        if (toHighlight != null) {
            selectedMarker = toHighlight;
            // The label comes from the mapMarker argument, not markerData. It must be non-null
            // with prices and should describe toHighlight.
            description = buildPriceLabel(mapMarker);
            toHighlight.setIcon(BitmapDescriptorFactory.fromBitmap(
                    iconFactory.createLabelBitmap(description, true)
            ));
            toHighlight.setZIndex(1.0F);
        } else {
            selectedMarker = null;
        }
    }

    /**
     * Clear marker selection, but do not remove markers
     */
    public void clearSelection() {
        highlightMarker(null, null);
        selectedMarker = null;
    }

    /**
     * Remove an individual marker
     *
     * @param geohash Area geohash of the marker data
     */
    public void removeMarker(String geohash) {
        Marker googleMarker = markersByGeohash.get(geohash);
        if (googleMarker != null) {
            // Remove marker from view
            googleMarker.remove();
            // Dropping the reference keeps the next highlight from redrawing a marker that is no
            // longer tracked.
            if (googleMarker.equals(selectedMarker)) {
                selectedMarker = null;
            }

            // Remove data reference
            markerData.remove(googleMarker);
            markersByGeohash.remove(geohash);
        }
    }

    /**
     * Add a mapMarker to Google Map
     *
     * @param mapMarker    Marker geohash data
     * @param isFullZoom True to show single price or leaf markers, false to show circle cluster markers
     * @param adId The ad ID to highlight. Optional
     */
    public void addMarker(MapMarker mapMarker, boolean isFullZoom, String adId) {
        String geohash = mapMarker.areaGeohash;
        // At most one marker per area geohash. Equal data is left in place, and changed data
        // replaces the old marker.
        if (markersByGeohash.keySet().contains(geohash)) {
            // If it is exactly the same marker, don't redo work
            Marker existingMarker = markersByGeohash.get(geohash);
            MapMarker existingData = markerData.get(existingMarker);
            if (existingData.equals(mapMarker)) {
                return;
            }

            removeMarker(geohash);
        }

        // The position is decoded from markerGeohash, while the map key is areaGeohash. The two
        // fields can differ.
        GeoHash hash = GeoHash.fromGeohashString(mapMarker.markerGeohash);
        WGS84Point mapLatLng = hash.getOriginatingPoint();
        double lat = mapLatLng.getLatitude();
        double lng = mapLatLng.getLongitude();
        Marker googleMarker = null;

        if (isFullZoom) {
            // Create a price marker, selected if adId matches the marker's ad ID
            if (mapMarker.count == 1) {
                String description = buildPriceLabel(mapMarker);
                // Selected only when adId equals the first ad ID. An empty adIds list never
                // selects.
                boolean isSelected = (adId != null && mapMarker.adIds.size() > 0 && adId.equals(mapMarker.adIds.get(0)));
                googleMarker = map.addMarker(iconFactory.createMarkerOptions(description, lat, lng, isSelected));
                if (isSelected) {
                    selectedMarker = googleMarker;
                }
            } else {
                googleMarker = map.addMarker(iconFactory.createLeafMarkerOptions(lat, lng, mapMarker.count));
            }
        } else {
            googleMarker = map.addMarker(iconFactory.createCircleMarkerOptions(lat, lng, mapMarker.count));
        }

        // Maintain the reference between the Google Marker and the map data
        markerData.put(googleMarker, mapMarker);
        markersByGeohash.put(geohash, googleMarker);
    }


    /**
     * Creates a price label for a MapMarker, using the average price.
     * <p>
     * The price average is combined with the currency symbol on its configured side
     */
    private String buildPriceLabel(MapMarker mapMarker) {
        // The int cast drops any fraction, so an average of 149.75 is labelled 149.
        String price = String.valueOf((int) mapMarker.prices.average.amount);
        String currencySymbol = SupportedCurrency.convertCurrencyCodeToSymbol(mapMarker.prices.average.currency);

        AdPrice priceObject = new AdPrice.Builder()
                .price(price)
                .currencySymbol(currencySymbol)
                .symbolOnLeft(symbolOnLeft)
                .build();
        return formatPrice(priceObject);
    }


    /**
     * Determines if priceValue is a number or a string and formats it with the currencySymbol
     * accordingly
     *
     * @return formatted price
     */
    private String formatPrice(AdPrice price) {
        if (price == null || TextUtils.isEmpty(price.getPriceValue())) {
            return noPriceText;
        }

        // Only numeric values get the symbol, with no space: "10" with "$" gives "$10" on the left
        // or "10$" on the right.
        if (PriceFormatter.isNumeric(price.getPriceValue())) {
            if (price.isCurrencySymbolOnLeft()) {
                return price.getCurrencySymbol() + price.getPriceValue();
            } else {
                return price.getPriceValue() + price.getCurrencySymbol();
            }
        }
        return price.getPriceValue();
    }

    /**
     * clearSelection runs first because it looks up the selected marker's data in markerData to
     * rebuild its label.
     */
    public void clear() {
        clearSelection();
        markerData.clear();
        markersByGeohash.clear();
    }

    /**
     * Clear all markers EXCEPT for the list provided
     */
    public void retainMarkers(Set<String> retainKeys) {
        // Iterator.remove allows removal during iteration without ConcurrentModificationException.
        // markerData and the selection are cleared in step so the two maps stay consistent.
        Iterator<Map.Entry<String, Marker>> iterator = markersByGeohash.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Marker> entry = iterator.next();
            String key = entry.getKey();
            Marker marker = entry.getValue();
            if (!retainKeys.contains(key)) {
                markerData.remove(marker);
                if (marker.equals(selectedMarker)) {
                    selectedMarker = null;
                }
                marker.remove();
                iterator.remove();
            }
        }
    }
}
