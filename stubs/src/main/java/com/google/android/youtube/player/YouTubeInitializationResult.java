/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any
 * registry), with the results that YouTubeApiServiceUtil below can give.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_DISABLED
}
