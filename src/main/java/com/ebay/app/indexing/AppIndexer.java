/*
 * Builds one app-indexing action for this instance, from either a search or a single ad, and
 * reports its start and end through the App Indexing API. startSearchAction or startViewAction
 * fills the shared fields actionType, actionName, appUri and webUri, then startSession connects
 * the client and starts an Action built from them. stopSession builds an Action from the same
 * fields, ends it and disconnects. The started flag is set on the first start and is never
 * cleared, so each instance indexes at most one action, and stopSession does nothing unless a
 * start happened.
 */
package com.ebay.app.indexing;

import android.net.Uri;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.search.models.SearchParameters;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ebay.core.logging.Logger;

import java.util.List;

/**
 * Handles indexing start/stop calls
 */
public class AppIndexer {
    private static final String LOG_TAG = Logger.tagFor(AppIndexer.class);

    private final GoogleApiClient googleApiClient;
    private final AppIndexApi appIndexApi;
    private final ResourceProvider appContext;
    private final LocationManager locationManager;
    private final CategoryManager categoryManager;
    private final ActionFactory actionFactory;
    private final DeepLinkUriHelper deepLinkHelper;

    //parameters for google's action
    private String actionName;
    /**
     * These fields are written by the start methods and read again by stopSession, so the ended
     * Action carries the same values as the started one.
     */
    private Uri appUri;
    private Uri webUri;
    private String actionType;


    /**
     * Set in startSession just before connecting; it makes canStart refuse any later start and
     * lets stopSession run.
     */
    private boolean started;

    /**
     * Create app indexer with default dependencies
     */
    public AppIndexer() {
        // The default wiring builds a client with only the App Indexing API added, plus the
        // app-wide managers and fresh helper instances.
        this(
            new GoogleApiClient.Builder(AppInstance.getInstance()).addApi(AppIndex.API).build(),
            AppIndex.AppIndexApi,
            AppInstance.getInstance(),
            LocationManager.getInstance(),
            CategoryManager.getInstance(),
            new ActionFactory(),
            new DeepLinkUriHelper()
        );
    }

    /**
     * Create app indexer with specified dependencies
     */
    public AppIndexer(GoogleApiClient googleApiClient,
                      AppIndexApi appIndexApi,
                      ResourceProvider appContext,
                      LocationManager locationManager,
                      CategoryManager categoryManager,
                      ActionFactory actionFactory,
                      DeepLinkUriHelper deepLinkHelper) {
        this.googleApiClient = googleApiClient;
        this.appIndexApi = appIndexApi;
        this.appContext = appContext;
        this.locationManager = locationManager;
        this.categoryManager = categoryManager;
        this.actionFactory = actionFactory;
        this.deepLinkHelper = deepLinkHelper;
    }



    /**
     * Start logging a search usage
     * @param params the {@link SearchParameters} for indexing a search view
     * @param adList the {@link AdList} whose public web link is indexed, may be null
     */
    public void startSearchAction(SearchParameters params, AdList adList) {

        // Returns before any field is written, so a refused call leaves an earlier action's values
        // intact.
        if (params == null || !canStart()) {
            return;
        }

        actionType = "http://schema.org/SearchAction";
        String pattern = appContext.getString(R.string.appIndexingSearchPattern);
        List<Location> locations = locationManager.getItems(params.getLocationIds());

        // A non-empty keyword names the action; otherwise the name of the category from params is
        // used.
        if (!TextUtils.isEmpty(params.getKeyword())) {
            actionName = params.getKeyword();
        }
        else {
            actionName = ((Category) categoryManager.getCategory(params.getCategoryId())).getName();
        }

        // A location is added to the name only when exactly one location is selected and its level
        // is above 1; for keyword "bike" and one such location "Springfield", the pattern is
        // formatted with ("bike", "Springfield").
        if (locations.size() == 1 && locations.get(0).getLocationLevel() > 1) {
            actionName = String.format(pattern, actionName, locations.get(0).getName());
        }

        appUri = deepLinkHelper.buildSearchUri(params);

        // With no adList or an empty public link, webUri keeps its current value; a parse failure
        // is only logged, and the session still starts.
        if (adList != null) {
            try {
                if (!TextUtils.isEmpty(adList.getSelfPublicWebsite())) {
                    webUri = Uri.parse(adList.getSelfPublicWebsite());
                }
            } catch (Exception e) {
                Logger.logWarningWithError(LOG_TAG, "Could not parse srp public link: " + adList.getSelfPublicWebsite(), e);
            }
        }

        startSession();
    }

    /**
     * Start logging for an ad usage
     * @param ad the {@link Ad}
     */
    public void startViewAction(Ad ad) {

        // Both the id and the title are required because the id goes into the deep link and the
        // title becomes the action name.
        if (ad == null || TextUtils.isEmpty(ad.getId()) || TextUtils.isEmpty(ad.getUnicodeTitle()) || !canStart()) {
            return;
        }

        actionName = ad.getUnicodeTitle();

        appUri = deepLinkHelper.buildAdUri(ad);

        // A missing "self-public-website" link leaves webUri unchanged; a parse failure is logged
        // and the view is still indexed.
        String webUrl = (String) ad.getLinks().get("self-public-website");

        if (webUrl != null) {
            try {
                webUri = Uri.parse(webUrl);
            }
            catch (Exception e) {
                Logger.logWarningWithError(LOG_TAG, "Could not parse ad link: " + webUrl, e);
            }
        }
        actionType = "http://schema.org/ViewAction";

        startSession();
    }

    private boolean canStart() {
        if (started) {
            Logger.logError(LOG_TAG, "Attempt to re-start app indexing, this should only be done once per instance, aborting");
            return false;
        }

        return true;
    }

    /**
     * The client is connected and the action started in that order, both in this one call.
     */
    private void startSession() {

        Logger.logDebug(LOG_TAG, "App Indexing start called for " + actionName + " - " + appUri + " with web link " + webUri);
        started = true;
        googleApiClient.connect();

        Action a = actionFactory.createAction(actionType, actionName, webUri, appUri);

        appIndexApi.start(googleApiClient, a);
    }

    /**
     * Stop active indexing if it was started
     */
    public void stopSession() {

        if (!started) {
            return;
        }

        Logger.logDebug(LOG_TAG, "App Indexing stop called for " + actionName + " - " + appUri + " with web link " + webUri);
        // The Action is rebuilt from the stored fields instead of being kept from startSession.
        Action a = actionFactory.createAction(actionType, actionName, webUri, appUri);

        appIndexApi.end(googleApiClient, a);
        // Disconnecting comes after end so the end call still uses the connected client.
        googleApiClient.disconnect();
    }
}
