/*
 * Holds one UserProfile that is set only at construction and read through getProfile.
 */
package com.ebay.app.common.adDetails.events;

import com.ebay.app.userAccount.models.UserProfile;

/**
 * Event carrying a user profile.
 */
public class UserProfileEvent {
    private UserProfile profile;

    public UserProfileEvent(UserProfile profile) {
        this.profile = profile;
    }

    public UserProfile getProfile() {
        return profile;
    }
}
