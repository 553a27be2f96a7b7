package com.ebay.app.common.utils.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays an ad's YouTube videos in the YouTube app (or the browser without it), and tracks videos
 * that can't be played.
 */
public class YouTubeVideoHandler {

    /** youtu.be/ID, youtube.com/watch?v=ID, youtube.com/embed/ID and youtube.com/v/ID. */
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/))([\\w-]{6,})");

    private final Activity activity;
    private final AnalyticsBuilder analyticsBuilder;
    private final Ad ad;

    public YouTubeVideoHandler(Activity activity, AnalyticsBuilder analyticsBuilder, Ad ad) {
        this.activity = activity;
        this.analyticsBuilder = analyticsBuilder;
        this.ad = ad;
    }

    /** The video id in a YouTube link, or null when the link is not to a YouTube video. */
    public static String extractVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The address of the still picture that YouTube shows for the video. */
    public static String getThumbnailUrl(String videoId) {
        return videoId == null ? null : "https://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

    /** Whether the device can play YouTube videos in the YouTube app. */
    public boolean isEnabled() {
        return activity != null && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity)
                .equals(YouTubeInitializationResult.SUCCESS);
    }

    public void reportInvalidUrl(String url) {
        analyticsBuilder.setAd(ad).setLabel(url).trackSecondaryAction("VideoInvalidUrl");
    }

    public void openVideo(String videoId) {
        if (activity == null || videoId == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }
}
