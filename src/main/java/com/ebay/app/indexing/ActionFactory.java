package com.ebay.app.indexing;

import android.net.Uri;

import com.google.android.gms.appindexing.Action;

/**
 * Simple class that is used to create {@link Action} instances
 */
public class ActionFactory {

    /**
     * Create an {@link Action} object from supplied data
     * @param actionType type of action being performed
     * @param actionName human readable name for action
     * @param webUri http/https URL for web
     * @param appUri android-app:// URL for app deep linking
     * @return the {@link Action} ready for indexing
     */
    public Action createAction(String actionType, String actionName, Uri webUri, Uri appUri) {
        // An instance method rather than a static one, so AppIndexer receives a factory through
        // its constructor and another can be passed in.
        return Action.newAction(actionType, actionName, webUri, appUri);
    }
}
