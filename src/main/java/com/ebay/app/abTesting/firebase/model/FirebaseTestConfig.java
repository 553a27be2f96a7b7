/*
 * Gson model of one test group's JSON config: a status written as on, off or onTesting, plus an
 * AdSense channel id and an ab label.
 */
package com.ebay.app.abTesting.firebase.model;

import com.google.gson.annotations.SerializedName;

public class FirebaseTestConfig {

    public enum TestStatus {
        @SerializedName("on")
        ON,
        @SerializedName("off")
        OFF,
        @SerializedName("onTesting")
        ON_TESTING
    }

    public TestStatus status;

    public String channelId;

    public String abLabel;
}
