/*
 * Holds Google advertising values that are loaded once and then read from a single shared
 * instance. init starts three separate loads: a background thread fetches the advertising id and
 * limit-tracking flag, a task on the main thread reads the WebView user agent after a one-second
 * delay, and a direct check records whether a WebView is installed. Because the first two loads
 * finish later, the getters return null or false until they complete, or for good if they fail.
 */
package com.ebay.app.sponsoredAd.googleAd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.ebay.app.common.networking.NetworkUtils;
import com.ebay.core.logging.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/** To 'cache' relatively static Google Advertising values */
public class GoogleAdHelper {

  private static GoogleAdHelper instance;

  private static final String logTag = Logger.tagFor(GoogleAdHelper.class);

  /**
   * Static, so the retry budget is shared by every call and is not reset between init calls.
   */
  private static int retryCount = 0;
  private boolean connected;

  private static final Object lock = new Object();

  private String advertisingId;
  private boolean limitAdTracking;
  private String userAgent;

  private GoogleAdHelper() {
  }

  public String getAdvertisingId() {
    return advertisingId;
  }

  public boolean isLimitAdTrackingEnabled() {
    return limitAdTracking;
  }

  public void init(final Context context) {
    loadAdvertisingId(context);
    loadUserAgent(context);
    checkConnectivity();
  }

  private void loadAdvertisingId(final Context context) {
    Thread thread =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                try {
                  AdvertisingIdClient.Info adIdInfo =
                      AdvertisingIdClient.getAdvertisingIdInfo(context);

                  Logger.logDebug(logTag, "Google Advertising id loaded, success:" + (adIdInfo != null));

                  // A null result leaves any earlier id and flag unchanged.
                  if (adIdInfo != null) {
                    advertisingId = adIdInfo.getId();
                    limitAdTracking = adIdInfo.isLimitAdTrackingEnabled();
                  }
                } catch (IOException
                    | GooglePlayServicesNotAvailableException
                    | GooglePlayServicesRepairableException e) {
                  // On failure the id stays null and tracking stays false.
                  Logger.logDebug(logTag, "Google Advertising id failed to load" + e.getMessage());
                  e.printStackTrace();
                }
              }
            });
    thread.start();
  }

  private void loadUserAgent(final Context context) {
    // reads the user agent on the main thread after a delay, retrying up to 10 times
    if (userAgent == null) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isWebViewInstalled()) {
                    // Built inside the main-looper task because a WebView needs a thread with a
                    // Looper.
                    WebView w = new WebView(context);
                    userAgent = w.getSettings().getUserAgentString();
                    // The WebView exists only to read its settings, so it is released straight
                    // away.
                    w.destroy();
                } else if (retryCount < 10) {
                    retryCount++;
                    // userAgent is still null, so this posts another delayed attempt; with no
                    // WebView the tenth retry is the last, about eleven seconds after init.
                    loadUserAgent(context);
                }
            }
          },
          1000);
        }
    }

    private void checkConnectivity() {
        // Set once, when init runs.
        connected = NetworkUtils.isWebViewInstalled();
    }

  public static GoogleAdHelper getInstance() {
    // Every call takes the lock, so concurrent first calls create only one instance.
    synchronized (lock) {
      if (instance == null) {
        instance = new GoogleAdHelper();
      }
    }
    return instance;
  }
}
