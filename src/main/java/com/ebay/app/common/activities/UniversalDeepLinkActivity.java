/*
 * Turns an incoming deep link URI into extras on the same intent that name a target activity and
 * carry its arguments. handleIntent accepts only URIs whose host is the deep link host or a CAPI
 * or PAPI host. It resolves the path to a DeepLinkPaths value, reads the shared query parameters,
 * and a switch picks the target class name, filling either an args bundle or extras directly on
 * the intent. DeepLinkPaths resolves a path through three static maps built on first use: exact
 * match first, then prefix match, then substring match. The chosen class and args are wrapped by
 * buildActivityBundleWithGa. Any other host gets a plain bundle pointing at HomeActivity.
 */
package com.ebay.app.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.favorites.activities.FavoritesActivity;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.indexing.DeepLinkUriHelper;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.recommendations.activities.SimilarAdListActivity;
import com.ebay.app.search.activities.PostersAdListActivity;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.settings.activities.SettingsActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.activities.ForgotPasswordActivity;
import com.ebay.app.userAccount.login.activities.LinkedLoginActivity;
import com.ebay.app.userAccount.login.activities.ResetPasswordActivity;
import com.ebay.app.userAccount.register.activate.ActivationActivity;
import com.ebay.app.userAccount.register.activities.RegistrationActivity;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.ebay.core.networking.api.Endpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes deep links on the app's deep link host or an allowed API host to the matching activity.
 */
public class UniversalDeepLinkActivity extends DeepLinkActivity {

    /**
     * Serves both as the query parameter name that is read and as the intent extra key that is
     * written, so the two stay in step.
     */
    private static final String EDITING_BLOCKED = "editingBlocked";
    /**
     * Extra key carrying the ad id for edit flows; it is put only when an id is known, and for VIP
     * links only when editing is not blocked.
     */
    private static final String EDIT_AD_ID_KEY = "editAdIdKey";

    @Override
    protected void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // Without a data URI no extras are added at all, not even the HomeActivity fallback
        // bundle.
        if (uri == null) {
            return;
        }
        logDeepLink(uri);
        // Only handle links whose host is the deep link host or an allowed API host
        if (!StringUtils.isBlank(uri.getHost()) && (uri.getHost().equalsIgnoreCase(AppSettingsManager.getInstance().getEndpoint().getDeepLinkURL()) || isAllowedHost(uri
                        .getHost()))) {
            // The query string is stripped from this log line, so tokens and signatures in the
            // query are not logged.
            Logger.logDebug(getLogTag(),
                    "Deeplinking to URI " + uri.buildUpon().clearQuery().build());
            Bundle activityArgs = new Bundle();
            // fromValue never returns null; a blank or unmatched path comes back as INVALID, which
            // falls to the default case below.
            DeepLinkPaths deepLinkPath = DeepLinkPaths.fromValue(uri.getPath());
            // The query parameter name for the ad id comes from the indexing config rather than a
            // fixed string.
            String adId = uri.getQueryParameter(AppConfig.instanceOf().getIndexingConfig().getAdIdKey());
            // Each lookup tries one spelling and then the other: the lowercase form wins over the
            // camelCase form, and "keyword" wins over "keywords".
            String categoryId = uri.getQueryParameter("categoryid") != null ? uri.getQueryParameter("categoryid") : uri.getQueryParameter("categoryId");
            String locationId = uri.getQueryParameter("locationid") != null ? uri.getQueryParameter("locationid") : uri.getQueryParameter("locationId");
            String keyword = uri.getQueryParameter("keyword") != null ? uri.getQueryParameter("keyword") : uri.getQueryParameter("keywords");
            String messageKey = uri.getQueryParameter("messageKey");
            // Android returns the default false when the parameter is missing, false for "false"
            // or "0" in any case, and true for any other value, including an empty one.
            boolean isEditingBlocked = uri.getBooleanQueryParameter(EDITING_BLOCKED, false);
            boolean isAdExpired = uri.getBooleanQueryParameter("adExpired", false);
            // Only the MARKETING_CAROUSEL case sets this, and only for a user who is not logged
            // in.
            boolean requireLogin = false;
            String targetActivity;
            switch (deepLinkPath) {
                case CHANGE_PASSWORD:
                    targetActivity = ResetPasswordActivity.class.getName();
                    // setFlags replaces every flag already on the incoming intent rather than
                    // adding to them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case ACTIVATE_AD:
                    targetActivity = MyAdsActivity.class.getName();
                    break;
                case ACCOUNT_ACTIVATION:
                    // The token and signature parameter names come from the indexing config; a
                    // missing parameter stores null under its key.
                    activityArgs.putString("token", uri.getQueryParameter(AppConfig.instanceOf()
                                                                                     .getIndexingConfig()
                                                                                     .getTokenKey()));
                    activityArgs.putString("signature", uri.getQueryParameter(AppConfig.instanceOf()
                                                                                         .getIndexingConfig()
                                                                                         .getSignatureKey()));
                    targetActivity = ActivationActivity.class.getName();

                    break;
                case DELETE_AD:
                    targetActivity = MyAdsActivity.class.getName();
                    break;
                case EDIT_AD:
                    // Without an ad id this opens PostActivity; with one it opens MyAdsActivity
                    // and passes the id under the edit key.
                    targetActivity = StringUtils.isBlank(adId) ? PostActivity.class.getName() : MyAdsActivity.class.getName();
                    if (!StringUtils.isBlank(adId)) {
                        intent.putExtra(EDIT_AD_ID_KEY, adId);
                    }
                    break;
                case EDIT_PROMOTE_AD:
                    targetActivity = MyAdsActivity.class.getName();
                    break;
                case FORGOT_PASSWORD:
                case ALTERNATIVE_FORGOT_PASSWORD:
                    targetActivity = ForgotPasswordActivity.class
                            .getName();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case LOGIN:
                case ALTERNATIVE_LOGIN:
                    targetActivity = LinkedLoginActivity.class.getName();
                    // Add the extra to launch login only
                    activityArgs.putBoolean("userLoginOnly", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case MY_ADS:
                    targetActivity = MyAdsActivity.class.getName();
                    // The extra is put even when adId is null.
                    intent.putExtra("adId", adId);
                    break;
                case MAIN_INDEX:
                    // The ad id falls back to the last path segment, so a path ending in "/12345"
                    // with no ad id parameter yields "12345". isAdExpired is only logged, not
                    // passed on.
                    targetActivity = SingleAdDetailsActivity.class.getName();
                    if (StringUtils.isBlank(adId)) {
                        adId = uri.getLastPathSegment();
                    }
                    // repostUrl holds the full URI including its query string.
                    intent.putExtra("repostUrl", uri.toString());
                    activityArgs.putParcelable("ad", new Ad(adId));
                    Logger.logDebug(getLogTag(), "Deeplinking isAdExpired " + isAdExpired);
                    break;
                case MARKETING_CAROUSEL:
                    targetActivity = MyAdsActivity.class.getName();
                    if (!UserAccountManager.getInstance().isLoggedIn()) {
                        requireLogin = true;
                    }
                    // The requireLogin flag is not put into the args; it goes into the outer
                    // bundle after the switch.
                    activityArgs.putBoolean("StartMarketingCarousel", true);
                    break;
                case MY_WATCHLIST:
                case WATCHLIST:
                    targetActivity = FavoritesActivity.class.getName();
                    break;
                case POST_AD_CATEGORY:
                case POST_AD:
                    // With a category id, a draft ad holding only that category is saved before
                    // routing to PostActivity. Without one, the branch behaves like EDIT_AD.
                    if (!StringUtils.isBlank(categoryId)) {
                        final String categoryValue = categoryId;
                        // An anonymous subclass with an instance initializer sets the category on
                        // construction.
                        Ad adDraft = new Ad() {
                            {
                                setCategoryId(categoryValue);
                            }
                        };
                        DraftAd.getInstance().saveDraft(adDraft);
                        targetActivity = PostActivity.class.getName();
                        intent.putExtra("categoryId", categoryId);
                    } else {
                        targetActivity = StringUtils.isBlank(adId) ? PostActivity.class.getName() : MyAdsActivity.class
                                .getName();
                        if (!StringUtils.isBlank(adId)) {
                            intent.putExtra(EDIT_AD_ID_KEY, adId);
                        }
                    }
                    break;
                case POSTERS_OTHER_ADS:
                    // The poster id is the last path segment; when it is blank the target is
                    // HomeActivity, but the ad parcel is still added with that blank user id.
                    final String posterId = uri.getLastPathSegment();
                    targetActivity = StringUtils.isBlank(posterId) ? HomeActivity.class.getName() : PostersAdListActivity.class
                            .getName();
                    activityArgs.putParcelable("ad", new Ad() {
                        {
                            setUserId(posterId);
                        }
                    });
                    break;
                case PROMOTE_MY_ADS:
                    targetActivity = MyAdsActivity.class.getName();
                    break;
                case REPOST_AD:
                    // The query ad id wins; the last path segment is used only when the query has
                    // none. With neither, the link goes to HomeActivity without args.
                    if (StringUtils.isBlank(adId)) {
                        adId = uri.getLastPathSegment();
                    }
                    if (!StringUtils.isBlank(adId)) {
                        Logger.logDebug(getLogTag(),
                                "Deeplinking to adId " + adId);
                        Logger.logDebug(getLogTag(),
                                "Deeplinking isEditingBlocked " + isEditingBlocked);
                        targetActivity = SingleAdDetailsActivity.class.getName();
                        intent.putExtra("repostUrl", uri.toString());
                        intent.putExtra(EDITING_BLOCKED, isEditingBlocked);
                        activityArgs.putParcelable("ad", new Ad(adId));
                    } else {
                        targetActivity = HomeActivity.class.getName();
                    }
                    break;
                case RESET_PASSWORD:
                    targetActivity = ResetPasswordActivity.class.getName();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The reset URI is put back on the intent as its data along with the NEW_TASK
                    // flag.
                    intent.setData(uri);
                    break;
                case SETTINGS:
                    targetActivity = SettingsActivity.class.getName();
                    break;
                case SIMILAR_ITEMS:
                    // SIMILAR_ITEMS is matched by substring, so the path may be short; fewer than
                    // two segments or an empty second-to-last one sends the user home.
                    if (isPathIncomplete(uri)) {
                        targetActivity = HomeActivity.class.getName();
                        break;
                    }
                    // Take the second-to-last path segment as the ad id
                    String relatedAdId = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
                    targetActivity = SimilarAdListActivity.class.getName();
                    activityArgs.putString("ID", relatedAdId);
                    break;
                case SRP_BROWSE:
                case SRP_BROWSE_ALTERNATE:
                    DeepLinkUriHelper helper = new DeepLinkUriHelper();
                    // If any of category, location or keyword arrives as a query parameter, the
                    // search comes from the query; otherwise it is parsed from the path relative
                    // to the matched prefix.
                    boolean parseSearch = categoryId != null || locationId != null || keyword != null;
                    // toString yields the resource path text for the matched variant, which is the
                    // prefix handed to parsePathParameters.
                    String path = deepLinkPath == DeepLinkPaths.SRP_BROWSE ? DeepLinkPaths.SRP_BROWSE.toString()
                            : DeepLinkPaths.SRP_BROWSE_ALTERNATE.toString();
                    SearchParameters params = parseSearch
                            ? helper.parseSearchParameters(uri)
                            : helper.parsePathParameters(uri, path);
                    // An empty or null keyword in the parsed parameters means browse; any keyword
                    // means search.
                    targetActivity = TextUtils.isEmpty(params.getKeyword())
                            ? BrowseAdListActivity.class.getName()
                            : SearchAdListActivity.class.getName();

                    activityArgs.putParcelable("search-parameters", params);
                    break;
                case USER_REGISTRATION:
                    // A logged-in user is sent home instead of to registration.
                    targetActivity = UserAccountManager.getInstance().isLoggedIn() ? HomeActivity.class.getName() : RegistrationActivity.class.getName();
                    break;
                case VIP:
                case VIP_ALTERNATE:
                    // For a last segment of "c123" and no ad id parameter, isCasId is true,
                    // replaceFirst turns it into "cas_123", and that becomes adId. A segment such
                    // as "123" is used unchanged.
                    String alphaId = uri.getLastPathSegment();
                    // An id starting with 'c' gets the prefix 'cas_' in its place
                    boolean isCasId = !StringUtils.isBlank(alphaId) && alphaId.startsWith("c");
                    alphaId = isCasId ? alphaId.replaceFirst("c", "cas_") : alphaId;
                    // An ad id from the query always wins over the one taken from the path.
                    adId = StringUtils.isBlank(adId) ? alphaId : adId;
                    Logger.logDebug(getLogTag(), "Deeplinking to adId " + adId);
                    Logger.logDebug(getLogTag(), "Deeplinking isEditingBlocked " +
                            isEditingBlocked);
                    if (!StringUtils.isBlank(adId)) {
                        // A message key containing "postad.editing" routes to MyAdsActivity
                        // instead of the ad details screen; the edit key is added only when
                        // editing is not blocked.
                        boolean isManage = !StringUtils.isBlank(messageKey) && messageKey.contains("postad.editing");
                        intent.putExtra("adId", adId);
                        intent.putExtra(EDITING_BLOCKED, isEditingBlocked);
                        if (isManage) {
                            targetActivity = MyAdsActivity.class.getName();
                            if (!isEditingBlocked) {
                                intent.putExtra(EDIT_AD_ID_KEY, adId);
                            }
                        } else {
                            targetActivity = SingleAdDetailsActivity.class.getName();
                            activityArgs.putParcelable("ad", new Ad(adId));
                        }
                    } else {
                        targetActivity = HomeActivity.class.getName();
                    }
                    break;
                case MY_MESSAGES:
                    // The conversation id comes from the URI fragment after '#', not from the path
                    // or the query.
                    String conversationId = uri.getFragment();
                    if (StringUtils.isBlank(conversationId)) {
                        targetActivity = MessageBoxSdkActivity.class.getName();
                    } else {
                        activityArgs.putString("conversation_id", conversationId);
                        targetActivity = MessageBoxSdkChatActivity.class.getName();
                    }
                    break;
                case SAVED_SEARCHES:
                    targetActivity = SavedSearchActivity.class.getName();
                    break;
                // Every other enum value has its own case, so in practice only INVALID reaches
                // here.
                default:
                    targetActivity = HomeActivity.class.getName();
            }

            // Because toString is overridden, this is the app's resource path text, not the
            // constant name; the same holds for the log line below.
            String deepLinkPathForGa = deepLinkPath.toString();
            handleInApp(deepLinkPathForGa, uri, getReferrer());
            Logger.logDebug(getLogTag(),
                    "Deeplinking to categoryId " + categoryId);
            Logger.logDebug(getLogTag(),
                    "Deeplinking to deepLinkPath " + deepLinkPath);
            Logger.logDebug(getLogTag(),
                    "Deeplinking to targetActivity " + targetActivity);

            // Built after the switch so that targetActivity and every entry added to activityArgs
            // are final by this point.
            Bundle bundle = buildActivityBundleWithGa(deepLinkPathForGa, targetActivity, activityArgs);

            // The key is added only when true, so a missing key means no login is needed.
            if (requireLogin) {
                bundle.putBoolean("requireLogin", true);
            }

            // The bundle is merged into the incoming intent, next to any extras the switch already
            // put on it directly.
            intent.putExtras(bundle);
        } else {
            // Hosts that are not accepted go to HomeActivity with empty args and no analytics
            // path.
            intent.putExtras(buildActivityBundle(HomeActivity.class.getName(), new Bundle()));
        }
    }

    /**
     * Unlike the deep link host check, which ignores case, this compares case-sensitively against
     * the CAPI and PAPI hosts. A config that is null is skipped, not treated as a match.
     */
    private boolean isAllowedHost(String ebayHost) {
        if (ebayHost == null) return false;

        Endpoint endpoint = AppSettingsManager.getInstance().getEndpoint();
        boolean hostIsAllowed =
                ((endpoint.getCapiConfig() != null && ebayHost.equals(endpoint.getCapiConfig().getHost()))
                || (endpoint.getPapiConfig() != null && ebayHost.equals(endpoint.getPapiConfig().getHost())));
        return hostIsAllowed;
    }

    /**
     * Each constant holds a string resource id with its path text and a match type; the
     * one-argument constructor makes it ABSOLUTE.
     */
    public enum DeepLinkPaths {

        ACCOUNT_ACTIVATION(R.string.deeplink_activation_path),
        ACTIVATE_AD(R.string.activate_ad_path),
        CHANGE_PASSWORD(R.string.change_password_path),
        DELETE_AD(R.string.delete_ad_path),
        EDIT_AD(R.string.edit_ads_path),
        EDIT_PROMOTE_AD(R.string.edit_promote_ad_path),
        FORGOT_PASSWORD(R.string.forgot_password_path),
        INVALID(R.string.Invalid),
        LOGIN(R.string.login_path),
        MAIN_INDEX(R.string.main_index_path),
        MY_ADS(R.string.my_ads_path),
        MARKETING_CAROUSEL(R.string.marketing_carousel),
        MY_WATCHLIST(R.string.my_watchlist_path),
        POST_AD_CATEGORY(R.string.post_ad_category_path),
        PROMOTE_MY_ADS(R.string.promote_my_ads_path),
        REPOST_AD(R.string.repost_ad_path),
        RESET_PASSWORD(R.string.reset_password_path),
        SETTINGS(R.string.settings_path),
        SIMILAR_ITEMS(R.string.similar_items_path, PathType.SEGMENT),
        SRP_BROWSE(R.string.srp_browse_path),
        USER_REGISTRATION(R.string.user_registration_path),
        VIP(R.string.vip_path),
        POSTERS_OTHER_ADS(R.string.posters_other_ads_path, PathType.GENERIC),
        SRP_BROWSE_ALTERNATE(R.string.srp_browse_alternate_path, PathType.GENERIC),
        VIP_ALTERNATE(R.string.vip_alternate_path, PathType.GENERIC),
        POST_AD(R.string.post_ad_path),
        MY_MESSAGES(R.string.my_messages_path),
        WATCHLIST(R.string.watchlist_path),
        SAVED_SEARCHES(R.string.saved_searches_path),
        ALTERNATIVE_LOGIN(R.string.alternative_login_path),
        ALTERNATIVE_FORGOT_PASSWORD(R.string.alternative_forgot_password_path);

        /**
         * The maps are keyed by resolved path text and filled on the first fromValue call. If two
         * constants share a text, the later one in values() order overwrites the earlier.
         */
        private static final Map<String, DeepLinkPaths> absoluteLinks = new HashMap<>();
        private static final Map<String, DeepLinkPaths> genericLinks = new HashMap<>();
        private static final Map<String, DeepLinkPaths> segmentLinks = new HashMap<>();

        private final int pathRes;
        private final PathType pathType;

        /**
         * ABSOLUTE paths must equal the whole URI path.
         */
        protected enum PathType {
            ABSOLUTE,
            // Generic links match any path that starts with them.
            GENERIC,
            // Segment links are identified by a keyword that may appear anywhere in the path.
            SEGMENT
        }

        DeepLinkPaths(int pathRes) {
            this.pathRes = pathRes;
            pathType = PathType.ABSOLUTE;
        }

        DeepLinkPaths(int pathRes, PathType type) {
            this.pathRes = pathRes;
            pathType = type;
        }

        @Override
        public String toString() {
            // Return the app specific path value for that enumerator
            AppInstance app = AppInstance.getInstance();
            // The text depends on the app's current resources, so every value resolves through the
            // application instance.
            return app.getString(pathRes);
        }

        private static void initAbsoluteLinks() {
            // A non-empty map means it was already built, so the resource lookups run once per
            // process.
            if (absoluteLinks.size() > 0) {
                return;
            }

            for (DeepLinkPaths path : DeepLinkPaths.values()) {
                if (path.pathType == PathType.ABSOLUTE) {
                    AppInstance app = AppInstance.getInstance();
                    absoluteLinks.put(app.getString(path.pathRes), path);
                }
            }
        }

        private static void initGenericLinks() {
            if (genericLinks.size() > 0) {
                return;
            }

            for (DeepLinkPaths path : DeepLinkPaths.values()) {
                if (path.pathType == PathType.GENERIC) {
                    AppInstance app = AppInstance.getInstance();
                    genericLinks.put(app.getString(path.pathRes), path);
                }
            }
        }

        private static void initSegmentLinks() {
            if (segmentLinks.size() > 0) {
                return;
            }

            for (DeepLinkPaths path : DeepLinkPaths.values()) {
                if (path.pathType == PathType.SEGMENT) {
                    AppInstance app = AppInstance.getInstance();
                    segmentLinks.put(app.getString(path.pathRes), path);
                }
            }
        }

        private static DeepLinkPaths findGenericByPrefix(String path) {
            // HashMap iteration order is unspecified, so if several prefixes match, any one of
            // them may be returned.
            for (String prefix : genericLinks.keySet()) {
                if (path.startsWith(prefix)) {
                    return genericLinks.get(prefix);
                }
            }

            return INVALID;
        }

        private static DeepLinkPaths findSegmentByContains(String path) {
            // As with prefixes, the order in which segment keywords are tried is unspecified when
            // more than one is contained.
            for (String segment : segmentLinks.keySet()) {
                if (path.contains(segment)) {
                    return segmentLinks.get(segment);
                }
            }

            return INVALID;
        }

        // Return the enum associated to the given string value
        public static DeepLinkPaths fromValue(String value) {
            // All three maps are built before the blank check, so even a blank value triggers the
            // first-time build.
            initAbsoluteLinks();
            initGenericLinks();
            initSegmentLinks();

            if (StringUtils.isBlank(value)) {
                return INVALID;
            }

            // Check if the full path matches an absolute deep link first.
            DeepLinkPaths path = absoluteLinks.get(value);

            // null here means no exact match; the generic search returns INVALID rather than null
            // when nothing matches.
            if (path == null) {
                // Check if the path matches a generic prefix.
                path = findGenericByPrefix(value);
            }

            // INVALID reaches the segment search either from a failed prefix search or from an
            // exact match on INVALID's own resource text.
            if (path == INVALID) {
                // Check if the path has a segment that matches.
                path = findSegmentByContains(value);
            }

            return path;
        }
    }

    /**
     * True when the path has fewer than two segments or an empty second-to-last one. For example
     * "/similar" has one segment, so it is incomplete.
     */
    private boolean isPathIncomplete(Uri uri) {
        return uri.getPathSegments().size() < 2 || TextUtils.isEmpty(uri.getPathSegments().get(uri.getPathSegments().size() -2));
    }

    /**
     * The bundle carries the class name under "activity", the args bundle under "args", and a true
     * flag marking that it came from a deep link.
     */
    private Bundle buildActivityBundle(String activity, Bundle args){
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity);
        bundle.putBundle("args", args);
        bundle.putBoolean("com.ebay.app.DeepLink", true);
        return bundle;
    }

    /**
     * Adds the resolved path text for analytics on top of the plain activity bundle.
     */
    private Bundle buildActivityBundleWithGa(String deepLinkPathForGa, String activity, Bundle args) {
        Bundle bundle = buildActivityBundle(activity, args);
        bundle.putString("EcgDeeplinkPathForGa", deepLinkPathForGa);
        return bundle;
    }
}
