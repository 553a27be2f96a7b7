/*
 * Stores the user's contact and location details as strings in the private "LoginData"
 * shared-preferences file, opening it through the application context on every call. Each getter
 * returns an empty string when its key has never been written. Each setter writes its single key
 * with apply(), so readers see the new value at once while the disk write happens in the
 * background.
 */
package com.ebay.app.userAccount;

import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.common.utils.AppInstance;

/**
 * Handles reading and writing user details to SharedPreferences
 */
public class LoginPreferences {
    public String getPhoneNumber() {
        // A missing key yields the "" default rather than null, so callers cannot tell an unset
        // phone number from one saved as empty.
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserPhoneNumber", "");
    }

    public void setPhoneNumber(String phone) {
        // apply() updates the in-memory copy immediately and persists asynchronously; passing null
        // to putString removes the key, so the next read returns "".
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserPhoneNumber", phone)
                .apply();
    }

    public String getEmailAddress() {
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserEmailAddress", "");
    }

    public void setEmailAddress(String emailAddress) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserEmailAddress", emailAddress)
                .apply();
    }

    /**
     * Only the hashed form is written here, under its own key; the plain address stored under
     * UserEmailAddress is left unchanged.
     */
    public void setEmailHashedHex (String emailHex) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserEmailHashedHex", emailHex)
                .apply();
    }

    public String getDisplayName() {
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserDisplayName", "");
    }

    public void setDisplayName(String displayName) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserDisplayName", displayName)
                .apply();
    }

    public String getAddress() {
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserAddress", "");
    }

    public void setAddress(String displayName) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserAddress", displayName)
                .apply();
    }

    public String getPostalCode() {
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserPostalCode", "");
    }

    public void setPostalCode(String postalCode) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserPostalCode", postalCode)
                .apply();
    }

    /**
     * Coordinates are kept as strings, so any numeric parsing, and handling of the "" default,
     * falls to the caller.
     */
    public void setLatitude(String Latitude) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserLatitude", Latitude)
                .apply();
    }

    public String getLatitude() {
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserLatitude", "");
    }

    public void setLongitude(String Longitude) {
        SharedPreferences.Editor editor = getPrefs("LoginData", Context.MODE_PRIVATE).edit();
        editor
                .putString("UserLongitude", Longitude)
                .apply();
    }

    public String getLongitude() {
        return getPrefs("LoginData", Context.MODE_PRIVATE).getString("UserLongitude", "");
    }

    /**
     * Every call reads through the application-wide context from AppInstance.
     */
    private SharedPreferences getPrefs(String name, int mode) {
        return AppInstance.getInstance().getSharedPreferences(name, mode);
    }
}
