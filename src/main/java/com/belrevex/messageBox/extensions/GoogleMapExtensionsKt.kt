/*
 * Map helpers that switch off rotation, the location button and zoom controls. They also drop a
 * pin marker drawn from a drawable resource and convert between the app's Location model and
 * LatLng.
 */
package com.belrevex.messageBox.extensions

import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources

import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.R
import com.belrevex.messageBox.models.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import org.jetbrains.anko.dip

fun GoogleMap.applyDefaultSettings() {
    val options = GoogleMapOptions()
    options.liteMode(true)
    setMapType(GoogleMap.MAP_TYPE_NORMAL)

    // uiSettings is read through safe calls, so each setting is skipped if it is null.
    uiSettings?.setRotateGesturesEnabled(false)
    uiSettings?.setMyLocationButtonEnabled(false)
    uiSettings?.setZoomControlsEnabled(false)
}

fun GoogleMap.addPinMarker(latLng: LatLng) {
    addMarker(MarkerOptions().apply {
        position(latLng)
        icon(BitmapDescriptorFactory.fromBitmap(createPinBitmap()))
        // The coordinate sits at the icon's horizontal center, 84% of the way down: about 54 dp
        // into a 64 dp icon.
        anchor(0.5f, 0.84f)
    })
}

/**
 * A new 64 dp bitmap is built for every marker from the application context. The !! throws if the
 * drawable cannot be loaded.
 */
private fun createPinBitmap(): Bitmap = MessageBox.instance.provider.application.let { context ->
    AppCompatResources.getDrawable(context, R.drawable.mb_image_place_pin)!!.toBitmap(width = context.dip(64), height = context.dip(64))
}

fun Location.toLatLng(): LatLng = LatLng(lat, lon)

fun LatLng.toLocation(): Location = Location(latitude, longitude)
