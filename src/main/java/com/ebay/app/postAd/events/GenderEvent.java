/*
 * Carries a UserProfile.Gender value, exactly as given to the constructor, as an event payload.
 */
package com.ebay.app.postAd.events;

import com.ebay.app.userAccount.models.UserProfile;

public class GenderEvent {
    private UserProfile.Gender gender;

    public GenderEvent(UserProfile.Gender gender) {
        this.gender = gender;
    }

    public UserProfile.Gender getGender() {
        return gender;
    }
}
