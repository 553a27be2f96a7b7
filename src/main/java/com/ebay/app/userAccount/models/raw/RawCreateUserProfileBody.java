package com.ebay.app.userAccount.models.raw;

import com.google.gson.annotations.SerializedName;

/**
 * The body that creates the profile of a newly registered user.
 */
public class RawCreateUserProfileBody {
    @SerializedName("userEmail")
    public String userEmail;

    @SerializedName("userDisplayName")
    public String userDisplayName;

    @SerializedName("marketingOptIn")
    public boolean marketingOptIn;
}
