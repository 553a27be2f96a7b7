/*
 * Saves and clears demographic details (gender, an age range and whether the gender request was
 * shown) in the same private "LoginData" preferences file that LoginPreferences uses, with each
 * write applied asynchronously through apply().
 */
package com.ebay.app.userAccount;

import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.core.logging.Logger;

public class UserDemographicsPreferences {
    private static final String logTag = Logger.tagFor(UserDemographicsPreferences.class);

    public void setGender(String gender) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor
                .putString("UserGender", gender)
                .apply();
    }

    /**
     * Stored as an int under its own key, independently of UserAgeMax.
     */
    public void setAgeMin(int ageMin) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor
                .putInt("UserAgeMin", ageMin)
                .apply();
    }

    public void setAgeMax(int ageMax) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor
                .putInt("UserAgeMax", ageMax)
                .apply();
    }

    public void setGenderRequestShown(boolean shown) {
        getPrefs().edit().putBoolean("UserShownGenderRequest", shown).apply();
    }

    private SharedPreferences getPrefs() {
        return AppInstance.getInstance().getSharedPreferences(
                "LoginData",
                Context.MODE_PRIVATE);
    }

    /**
     * Clear all the data stored as demographics data.
     */
    public void clearDemographics() {
        // Exactly these four keys are removed in one batched edit, so the login details that share
        // the file stay in place.
        getPrefs().edit()
                .remove("UserGender")
                .remove("UserAgeMin")
                .remove("UserAgeMax")
                .remove("UserShownGenderRequest")
                .apply();
    }
}
