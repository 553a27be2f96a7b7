/*
 * Shows an ad's address row and decides what a click on it does. It acts as the view for
 * AdDetailsAddressPresenter. A sticky AdPageSourceEvent passes the ad to presenter.bind, and the
 * presenter calls back through the AddressView methods to set the text, colours and click
 * behaviour. showPinExternally makes a click launch the ad's own map intent. showCircleInternally
 * makes a click open ViewAddressLocationActivity, either with the ad's coordinates or after the
 * presenter geocodes the address. The view stays GONE after construction until something else
 * changes its visibility.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.AdCounterTracker;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.actions.AdDetailsAddressPresenter;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.raw.AdCounterType;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.search.activities.ViewAddressLocationActivity;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the address of the ad and opens a map when clicked.
 */
public class AdDetailsAddress extends LinearLayout implements AdDetailsAddressPresenter.AddressView {
    /**
     * Log tag that showPinAt uses when it opens the internal map.
     */
    private final String logTag = Logger.tagFor(AdDetailsAddress.class);
    private ImageView addressIcon;
    private TextView addressText;
    private AdDetailsAddressPresenter presenter;

    /**
     * Inflates the row layout into this view, then looks up the icon and text children before it
     * creates the presenter that calls back into them.
     */
    public AdDetailsAddress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.ad_details_address, this, true);
        addressIcon = (ImageView) findViewById(R.id.addressIcon);
        addressText = (TextView) findViewById(R.id.addressText);
        presenter = new AdDetailsAddressPresenter(this);
        setVisibility(View.GONE);
    }

    public AdDetailsAddress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
        if (visibility == View.VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(AdPageSourceEvent event) {
        // Every sticky AdPageSourceEvent rebinds the presenter, which then calls back into the
        // view methods below.
        presenter.bind(event.getAd());
    }

    /**
     * This method will set the textview color and the icon color
     * @param color the resource color we will use to set the color for both icon and text
     */
    @Override
    public void setIconAndTextColor(@ColorRes int color) {
        // Turns the colour resource into an actual colour value once, so the text and the icon get
        // the same colour.
        final int fntColor = androidx.core.app.ActivityCompat.getColor(getContext(), color);
        if (addressText != null) {
            addressText.setTextColor(fntColor);
        }
        if (addressIcon != null) {
            // SRC_ATOP tints the icon's visible pixels with the colour and keeps its transparency.
            addressIcon.setColorFilter(fntColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setAddressText(String text) {
        if (addressText != null) {
            addressText.setText(text);
        }
    }

    @Override
    public void showMapIcon() {
        // Showing the map icon is forwarded to the presenter, which decides how a click will
        // behave.
        presenter.showOnMap();
    }

    @Override
    public void showPinExternally(final Ad ad) {
        // Replaces any earlier click listener with one that opens the ad's map intent outside the
        // app.
        setOnClickListener(view -> openMap(ad, view));
    }

    private void openMap(Ad ad, View view) {
        presenter.onMapClick();
        final Context context = getContext();
        final Intent mapIntent = ad.getMapIntent();

        // The intent starts only when some installed activity can handle it and the ad has some
        // usable address data. Otherwise the error toast from clearPin is shown.
        if (mapIntent.resolveActivity(context.getPackageManager()) != null && hasAddressData(ad)) {
            context.startActivity(mapIntent);
        } else {
            clearPin();
        }
    }

    /**
     * TreebayAd instances need only a non-empty address string. Other ads need a latitude or
     * longitude that is non-empty and not exactly "0.0", or a zip code, city or state. Because &&
     * binds tighter than ||, lat "0.0", lon "0.0" and an empty zip, city and state gives false. A
     * value of "0" counts as present, because only the string "0.0" is compared.
     */
    private boolean hasAddressData(Ad ad) {
        if (ad instanceof TreebayAd) {
            return !TextUtils.isEmpty(ad.getAddressString());
        }
        return (!TextUtils.isEmpty(ad.getAddressLatitude()) && !ad.getAddressLatitude().equals("0.0") ||
                    !TextUtils.isEmpty(ad.getAddressLongitude()) && !ad.getAddressLongitude().equals("0.0") ||
                    !TextUtils.isEmpty(ad.getAddressZipCode()) ||
                    !TextUtils.isEmpty(ad.getAddressCity()) ||
                    !TextUtils.isEmpty(ad.getAddressState()));
    }

    @Override
    public void showCircleInternally(final Ad ad) {
        // Sets a click listener that opens the in-app map and replaces any listener set earlier.
        setOnClickListener(view -> onAddressClicked(ad, view));
    }

    private void onAddressClicked(final Ad ad, View view) {
        presenter.onMapClick();

        // Only null and empty are checked here, so a non-empty coordinate must be a numeric string
        // for Double.valueOf. If either coordinate is null or empty, the presenter geocodes instead.
        if (!TextUtils.isEmpty(ad.getAddressLatitude()) && !TextUtils.isEmpty(ad.getAddressLongitude())) {
            showPinAt(ad, Double.valueOf(ad.getAddressLatitude()), Double.valueOf(ad.getAddressLongitude()));
        } else {
            presenter.requestGeocode(getContext());
        }
    }

    @Override
    public void showPinAt(Ad ad, double latitude, double longitude) {
        // Debug log of the coordinates passed to the internal map activity.
        Log.d(logTag, "startRestrictedMapActivity with lat/lng: " + latitude + ", " + longitude);
        Intent intent = new Intent();
        intent.setClass(getContext(), ViewAddressLocationActivity.class);

        // ViewAddressLocationActivity gets its latitude, longitude and title in one Bundle under
        // the "args" key.
        intent.putExtra("args", buildLocationArgs(latitude, longitude, ad.getTitle()));
        getContext().startActivity(intent);
    }

    @Override
    public void clearPin() {
        ViewUtils.showToast(getResources().getString(R.string.StartMapError), Toast.LENGTH_LONG);
    }

    @Override
    public void showMapLink(final Ad ad) {
        AdCounterTracker tracker = new AdCounterTracker();
        // Each call adds one to the ad's map counter through a new AdCounterTracker.
        tracker.incrementCounter(AdCounterType.map, ad);
    }

    private Bundle buildLocationArgs(double latitude, double longitude, String title) {
        Bundle data = new Bundle();
        data.putDouble("latitude", latitude);
        data.putDouble("longitude", longitude);
        data.putString("title", title);
        return data;
    }

    @Override
    public void hideMapIcon() {
        // Removes the listener and turns off clicking, long clicking and focus, so the row behaves
        // as plain text.
        setOnClickListener(null);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
    }
}
