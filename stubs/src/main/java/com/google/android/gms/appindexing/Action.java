/*
 * Stand-in for App Indexing (com.google.android.gms.appindexing, play-services-appindexing, which
 * no registry serves here). A plain stand-in for a Google service: AppIndex.API is a real
 * play-services-base Api whose client connects at once without Play services, and actions are
 * accepted and indexed nowhere.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private final String type;
    private final String name;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }

    @Override
    public String toString() {
        return "Action{" + type + ", " + name + ", " + webUrl + ", " + appUri + "}";
    }
}
