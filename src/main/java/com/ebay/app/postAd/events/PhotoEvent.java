/*
 * Holds a name and a Uri given at construction, as an event about a photo.
 */
package com.ebay.app.postAd.events;

import android.net.Uri;

public class PhotoEvent {

    private final String name;
    private final Uri uri;

    public PhotoEvent(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

}
