/*
 * Adds default headers to each request in an OkHttp chain, times the call, reports its status and
 * duration, and reads state back from the response. Compared with the CAPI interceptor, it sends
 * platform and app-version headers instead of API-version and Accept headers, and requests the
 * PAPI access token. For each request it refreshes the token, builds headers onto a copy of the
 * request, sends it and logs the response. It then stores a machine id and an A/B label from
 * response headers, and logs the user out on a 401. Caller-set headers always win over these
 * defaults.
 */
package com.ebay.app.common.networking;

import java.io.IOException;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ebay.app.abTesting.AbTestsManager;
import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.analytics.NetworkLatencyTracker;
import com.ebay.app.common.config.ApiConfig;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.search.analytics.SearchAnalytics;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;
import com.ebay.core.logging.Logger;
import com.ebay.core.networking.api.Endpoint;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor for PAPI calls, adding the proper HTTP Headers.
 * Note that the interceptor does NOT modify the URL in any way, it only adds a handful of HTTP headers.
 */
class PapiInterceptor implements Interceptor {
    private static final String logTag = Logger.tagFor(PapiInterceptor.class);

    private final Endpoint endpoint;
    private final AppSettingsManager appEnvironment;
    private final AppConfig config;
    private final EcgAuthenticationManager loginManager;
    private final NetworkLogger requestLogger;
    private final AuthorizationHeaderProvider authHeaderProvider;
    private final UserAccountManager userSession;
    private final NetworkLatencyTracker analytics;
    private final SearchAnalytics searchAnalytics;
    
    /**
     * Pulls each collaborator from the app singletons and creates a fresh logger and header
     * provider. The package-private constructor below lets each one be passed in directly.
     */
    public PapiInterceptor() {
        this(
                AppSettingsManager.getInstance().getEndpoint(),
                AppSettingsManager.getInstance(),
                AppConfig.instanceOf(),
                EcgAuthenticationManager.Companion.getInstance(),
                new NetworkLogger(),
                new AuthorizationHeaderProvider(),
                UserAccountManager.getInstance(),
                NetworkLatencyTracker.getInstance(),
                SearchAnalytics.getInstance()
        );
    }

    PapiInterceptor(Endpoint endpoint, AppSettingsManager appEnvironment, AppConfig config, EcgAuthenticationManager loginManager, NetworkLogger requestLogger,
                    AuthorizationHeaderProvider authHeaderProvider, UserAccountManager userSession, NetworkLatencyTracker analytics, SearchAnalytics searchAnalytics) {
        this.endpoint = endpoint;
        this.appEnvironment = appEnvironment;
        this.config = config;
        this.loginManager = loginManager;
        this.requestLogger = requestLogger;
        this.authHeaderProvider = authHeaderProvider;
        this.userSession = userSession;
        this.analytics = analytics;
        this.searchAnalytics = searchAnalytics;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The start time is taken before refreshLoginState, so the reported duration includes the
        // token refresh and header building, not only the network time.
        long requestStart = System.currentTimeMillis();

        // The builder receives the additions, while the original request stays unchanged so
        // addHeaderSafely can see which headers the caller already set.
        Request.Builder newRequestBuilder = chain.request().newBuilder();

        // The refresh runs before addRequestHeaders, so the Authorization value read there follows
        // whatever this refresh did.
        refreshLoginState();
        addRequestHeaders(chain.request(), newRequestBuilder);

        Request request = newRequestBuilder.build();
        requestLogger.logRequest(request);

        Response response = chain.proceed(request);
        long elapsedTime = System.currentTimeMillis() - requestStart;

        // Both trackers receive the raw status from chain.proceed, before the response goes
        // through the logger.
        analytics.track(request, response.code(), elapsedTime);
        searchAnalytics.track(request, response.code(), elapsedTime);

        // From here on the logger's returned response is used. The 401 check and both header
        // readers allow for it being null.
        Response returnResponse = requestLogger.logResponse(response, elapsedTime);

        processResponseHeaders(returnResponse);

        // An unauthorized status logs the user out, yet the response is still returned to the
        // caller as is.
        if(returnResponse != null && returnResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            userSession.logout();
        }

        return returnResponse;
    }

    private void refreshLoginState() {
        loginManager.refreshAccessToken();
    }

    private void processResponseHeaders(Response response) {
        // The machine id is stored only when isRefreshNeeded is true, the same condition under
        // which addRequestHeaders sends it back. The A/B label is stored from every response.
        if (config.isRefreshNeeded()) storeMachineId(response);
        storeAbTestGroup(response);
    }

    private void addRequestHeaders(Request originalRequest, Request.Builder builder){
        addHeaderSafely(originalRequest, builder, "User-Agent", appEnvironment.getUserAgent());
        addHeaderSafely(originalRequest, builder, "Accept-Language", config.getAppName());
        addHeaderSafely(originalRequest, builder, "X-ECG-UDID", appEnvironment.getInstallationId());
        addHeaderSafely(originalRequest, builder, "Connection", "keep-alive");
        addHeaderSafely(originalRequest, builder,"Proxy-Connection", "keep-alive");
        addHeaderSafely(originalRequest, builder, "Pragma", "no-cache");
        addHeaderSafely(originalRequest, builder, "X-ECG-Platform", "android");
        addHeaderSafely(originalRequest, builder, "X-ECG-App-Version", appEnvironment.getAppVersionName());
        addHeaderSafely(originalRequest, builder, "X-ECG-AB-TEST-GROUP", AbTestsManager.INSTANCE.buildAbLabelParam());

        // The access token is fetched for the PAPI type. The separate user header comes from the
        // provider only when the user is logged in with a valid session, and each is skipped when
        // null or empty.
        final String accessToken = loginManager.getAuthorizationHeader(ApiConfig.ApiType.PAPI);
        if(!TextUtils.isEmpty(accessToken)) {
            addHeaderSafely(originalRequest, builder,"Authorization", accessToken);
        }

        final String authHeader = authHeaderProvider.getAuthorizationHeaderForActiveSession();
        if(!TextUtils.isEmpty(authHeader)) {
            addHeaderSafely(originalRequest, builder,"X-ECG-Authorization-User", authHeader);
        }

        // If a MachineID is needed and is available add the header for it
        if(config.isRefreshNeeded() && !TextUtils.isEmpty(appEnvironment.getMachineId())){
            addHeaderSafely(originalRequest, builder, "X-ECG-Original-MachineId", appEnvironment.getMachineId());
        }

        // Add the AB Test Headers if we are in testmode
        if(appEnvironment.isTestMode()) addAbTestHeaders(originalRequest, builder);

        // Add custom tracking headers if we have tracking headers that we need to add
        addCustomHeaders(originalRequest, builder);
    }

    /**
     * This method is responsible for adding any custom tracking headers that we need to send on each request
     */
    private void addCustomHeaders(Request originalRequest, Request.Builder builder) {
        // Every tracking entry is sent as a header, except one whose name the caller already set
        // on the original request.
        Map<String,String> trackingParams = config.getTrackingParams();
        if(!trackingParams.isEmpty()) {
            for(Map.Entry<String,String> entry : trackingParams.entrySet()){
                addHeaderSafely(originalRequest, builder, entry.getKey(), entry.getValue());
            }
        }
    }

    private void addAbTestHeaders(Request originalRequest, Request.Builder builder) {
        // Values come from the default SharedPreferences. A missing key returns "", which
        // TextUtils.isEmpty rejects, so no header is added.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getContext());

        String abTestForcedOptions = preferences.getString("abTestForcedOptions", "");
        if (!TextUtils.isEmpty(abTestForcedOptions)) {
            addHeaderSafely(originalRequest, builder, "X-ECG-ABT-ForcedOptions", abTestForcedOptions);
        }

        String abTestGroup = preferences.getString("abTestGroup", "");
        if (!TextUtils.isEmpty(abTestGroup)) {
            addHeaderSafely(originalRequest, builder, "X-ECG-ABT-Group", abTestGroup);
        }
    }

    /**
     * Skipped entirely if the original request already has a non-empty value. Otherwise non-ASCII
     * characters are stripped, so "Zürich" becomes "Zrich". A null value or a rejected header
     * throws, is logged and reported, and only that header is omitted.
     */
    private void addHeaderSafely(Request request, Request.Builder builder, String name, String value) {
        /*
         * If someone already set this header on the request then don't do anything.
         */
        if(TextUtils.isEmpty(request.header(name))) {
            try {
                // Strip out any non ascii characters so that no HTTP legality exceptions occur
                builder.header(name, value.replaceAll("[^\\p{ASCII}]",""));
            } catch (Exception e) {
                Logger.logErrorWithThrowable(logTag, "Could not add header " + name, e);
                CrashReportingTracker.INSTANCE.logException(e);
            }
        }
    }

    /**
     * Passes any non-empty label from the response to AbTestsManager as extra labels. Without the
     * header, nothing is called.
     */
    private void storeAbTestGroup(Response response) {
        if(response == null) return;
        String abTestGroupLabel = response.header("X-ECG-AB-TEST-GROUP");
        if(!TextUtils.isEmpty(abTestGroupLabel)) {
            AbTestsManager.INSTANCE.setExtraLabels(abTestGroupLabel);
        }
    }
    /**
     * Method for receiving the MachineID in the response headers.
     * If it is present store it so that future requests can use it.
     * @param response the Response object that the header needs to be received from.
     */
    protected void storeMachineId(Response response){
        // Unlike the private helpers, this method is protected, so a subclass can change how the
        // machine id is captured. A response without the header keeps the previously stored id.
        if(response == null) return;

        String headerMachineId = response.header("X-ECG-Set-MachineId");
        if(!TextUtils.isEmpty(headerMachineId)){
            appEnvironment.setMachineId(headerMachineId);
        }
    }
}
