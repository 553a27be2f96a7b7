/*
 * Stand-in for App Indexing (com.google.android.gms.appindexing, play-services-appindexing, which
 * no registry serves here). A plain stand-in for a Google service: AppIndex.API is a real
 * play-services-base Api whose client connects at once without Play services, and actions are
 * accepted and indexed nowhere.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface AppIndexApi {
    PendingResult<Status> start(GoogleApiClient apiClient, Action action);

    PendingResult<Status> end(GoogleApiClient apiClient, Action action);
}
