/*
 * Decides whether an ad's poster can be phoned or texted, and hands the chosen number back through
 * ContactCallback as a tel: or smsto: Uri. contactIfAllowed checks the EULA first, then login when
 * the config requires it, parking the request in pendingContact until resumePendingContact runs.
 * It then picks the number from the ad or from the poster's profile. Depending on config, it asks
 * the Echelon API for a per-ad verdict (cached in echelonResponses), fetches a revealed number for
 * call-tracking ads, or dispatches the number directly. Each refusal reaches the caller as
 * onNoNumber plus an analytics failure event.
 */
package com.ebay.app.contactPoster.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.raw.RawRevealPhoneNumber;
import com.ebay.app.common.networking.NetworkUtils;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.EulaManager;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.contactPoster.models.raw.EchelonRequest;
import com.ebay.app.contactPoster.models.raw.EchelonResponse;
import com.ebay.app.contactPoster.repositories.RevealPhoneNumberRepository;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserProfile;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

/**
 * Callers normally use the lazily created shared instance, so the Echelon cache and any pending
 * contact are common to every caller of getInstance.
 */
public class ContactAction {

    /**
     * PHONE_CALL leads to a tel: Uri; both SMS and IN_APP_MESSAGE lead to an smsto: Uri and to the
     * SMS availability check.
     */
    public enum ContactActionType {
        PHONE_CALL,
        SMS,
        IN_APP_MESSAGE;

        @Override
        public String toString() {
            // Gives a readable label per type; the default branch only matters if a constant is
            // added without a case here.
            switch (this) {
                case PHONE_CALL:
                    return "Phone Call";
                case SMS:
                    return "SMS";
                case IN_APP_MESSAGE:
                    return "In App Message";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * Results arrive through exactly one of onUriReady, onNoNumber or onEulaRequired per attempt;
     * onLoadingStarted is only sent before an Echelon network request.
     */
    public interface ContactCallback {
        void onLoadingStarted();
        void onUriReady(Uri uri);
        void onNoNumber();
        void onEulaRequired();
    }

    // singleton instance
    private static ContactAction instance;
    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static ContactAction getInstance() {
        if(instance == null) {
            instance = new ContactAction();
        }
        return instance;
    }

    private AppConfig config;
    private final EulaManager networkChecker;
    private final AppInstance appContext;
    private UserAccountManager userAccount;
    /**
     * Maps ad id to the last Echelon verdict; entries are only ever added, so a verdict for an ad
     * is reused for the life of this instance.
     */
    private HashMap<String, EchelonResponse> echelonResponses = new HashMap<>();
    /**
     * Holds the subscriptions for revealed-number fetches so dispose can cancel them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    // These are needed so that we can continue the contact operation when returning from the login flow.
    private PendingContact pendingContact;

    /**
     * Snapshot of every argument to contactIfAllowed, so the same call can be replayed unchanged
     * once login completes.
     */
    private static class PendingContact {
        final Ad ad;
        final Boolean useProfilePhone;
        final Context context;
        final ContactActionType type;
        final ContactCallback callback;
        PendingContact(Ad ad, Boolean useProfilePhone, Context context, ContactActionType type, ContactCallback callback) {
            this.ad = ad;
            this.useProfilePhone = useProfilePhone;
            this.context = context;
            this.type = type;
            this.callback = callback;
        }
    }

    /**
     * Package-private so the collaborators can be supplied directly instead of through their
     * singletons.
     */
    ContactAction(AppConfig config, EulaManager networkChecker, AppInstance appContext, UserAccountManager userAccount) {
        this.config = config;
        this.networkChecker = networkChecker;
        this.appContext = appContext;
        this.userAccount = userAccount;
    }

    private ContactAction() {
        this(AppConfig.instanceOf(), new EulaManager(), AppInstance.getInstance(), UserAccountManager.getInstance());
    }

    /**
     * A cached Echelon refusal for this ad overrides device capability; with no cached verdict
     * only the device check decides.
     */
    public boolean canContact(Ad ad, ContactActionType type) {
        EchelonResponse response = echelonResponses.get(ad.getId());
        if (response != null && !response.isAllowed()) {
            return false;
        } else {
            return isContactTypeAvailable(type);
        }
    }

    /**
     * Any type other than PHONE_CALL is judged by the SMS check.
     */
    public boolean isContactTypeAvailable(ContactActionType type) {
        return type == ContactActionType.PHONE_CALL ? canMakeCalls() : canSendSms();
    }

    /**
     * Same as contactIfAllowed with the poster's profile number turned off.
     */
    public void contact(final Ad ad, final Context context, final ContactActionType type, final ContactCallback callback) {
        contactIfAllowed(ad, false, context, type, callback);
    }

    /**
     * useProfilePhone is unboxed, so it must not be null. Order matters: the EULA is checked
     * before login, and login before any number is resolved.
     */
    public void contactIfAllowed(final Ad ad, final Boolean useProfilePhone, final Context context, final ContactActionType type, final ContactCallback callback) {
        if (networkChecker.shouldShowEula()) {
            callback.onEulaRequired();
        } else if (!userAccount.isLoggedIn() && config.isPushRequired()) {
            // Stored before the login screen opens; resumePendingContact replays it after the user
            // returns logged in.
            pendingContact = new PendingContact(ad, useProfilePhone, context, type, callback);
            promptLogin(ad, context);
        } else {
            String phoneNumber = ad.getPhoneNumber();
            // The profile number replaces the ad's number only when a profile is found; otherwise
            // the ad's number is kept.
            if (useProfilePhone) {
                UserProfile profile = UserProfileManager.getInstance().getProfileForUser(ad.getUserId());
                if (profile != null) {
                    phoneNumber = profile.getPhoneNumber();
                }
            }

            // With useProfilePhone set, the canContact check is skipped, so only a non-empty
            // number is needed. An empty number always fails.
            if (!TextUtils.isEmpty(phoneNumber) && (useProfilePhone || canContact(ad, type))) {
                // When the config asks for a refresh, the Echelon verdict decides and its value is
                // the number dialled, ahead of call tracking.
                if (config.isRefreshNeeded()) {
                    contactWithCachedResponse(ad, callback, type);
                } else if (ad.isCallTracking() && type == ContactActionType.PHONE_CALL) {
                    // If the ad has call tracking, the revealed number is fetched rather than using the
                    // phone number provided on the ad. This only applies to the dialler flow.
                    String finalPhone = phoneNumber;
                    // Only reached for PHONE_CALL on call-tracking ads; the ad's own number is
                    // passed along as the fallback.
                    fetchRevealedNumber(ad.getId(), finalPhone, callback, type);
                } else {
                    dispatchContactUri(callback, type, phoneNumber);
                }
            } else {
                handleContactFailure(callback, type);
            }
        }
    }

    private void fetchRevealedNumber(String adId, String adPhoneNumber, ContactCallback callback, ContactActionType type) {
        // The result is delivered on the main thread. On error, the ad's number is dispatched
        // instead, so the caller still gets a Uri.
        disposables.add(RevealPhoneNumberRepository.getInstance().fetchRevealedPhoneNumber(adId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(phoneNumber -> {
                    dispatchRevealedNumber(callback, type, phoneNumber);
                })
                .doOnError(throwable -> {
                    onRevealFailed(callback, type, adPhoneNumber, throwable);
                })
                .subscribe(phoneNumber -> { }, throwable -> { }));
    }

    private void dispatchRevealedNumber(ContactCallback callback, ContactActionType type, RawRevealPhoneNumber phoneNumber) {
        // Uses the international form of the revealed number.
        dispatchContactUri(callback, type, phoneNumber.getPhone().getInternational());
    }

    private void onRevealFailed(ContactCallback callback, ContactActionType type, String adPhoneNumber, Throwable throwable) {
        dispatchContactUri(callback, type, adPhoneNumber);
    }

    /**
     * Runs the stored contact only if the user is now logged in. Either way the stored request is
     * discarded, so it is attempted at most once.
     */
    public void resumePendingContact() {
        if (pendingContact != null && userAccount.isLoggedIn()) {
            contactIfAllowed(pendingContact.ad, pendingContact.useProfilePhone, pendingContact.context, pendingContact.type, pendingContact.callback);
        }
        pendingContact = null;
    }

    /**
     * Clears current subscriptions; with CompositeDisposable.clear the container stays usable for
     * later fetches.
     */
    public void dispose() {
        disposables.clear();
    }

    /**
     * The ad and a flag marking the contact origin travel to the login screen in the arguments
     * Bundle.
     */
    private void promptLogin(Ad ad, Context context) {
        Bundle args = new Bundle();
        args.putParcelable("ad", ad);
        args.putBoolean("ARG_IS_FROM_CONTACT_ACTION", true);
        NavigationDrawerActivity activity =  MiscUtils.findAppActivity(context);
        // If no app activity is found, no login screen opens, yet pendingContact remains set.
        if (activity != null) {
            activity.gotoLoginActivity(null, null, -1, args);
        }
    }

    /**
     * A cached verdict is answered at once; only an ad with no cached entry triggers a network
     * request.
     */
    private void contactWithCachedResponse(final Ad ad, final ContactCallback callback, final ContactActionType type) {
        final EchelonResponse cachedResponse = echelonResponses.get(ad.getId());
        if (cachedResponse != null) {
            if (cachedResponse.isAllowed()) {
                dispatchContactUri(callback, type, cachedResponse.value);
            } else {
                handleContactFailure(callback, type);
            }
        } else {
            requestEchelonResponse(ad, type, callback);
        }
    }

    /**
     * The session token, ad id, local IP and machine id are sent, and the result is cached before
     * it is acted on.
     */
    private void requestEchelonResponse(final Ad ad, final ContactActionType type, final ContactCallback callback) {
        // Lets the caller show progress, since this path waits on the network.
        callback.onLoadingStarted();

        EchelonRequest request = new EchelonRequest(config.getSessionToken());
        request.setAdId(ad.getId());
        request.setIp(NetworkUtils.getLocalIpAddress());
        request.setMachineId(AppSettingsManager.getInstance().getMachineId());

        ApiRepositoryImpl.getDefault().sendEchelonRequest(request).enqueue(new SimpleApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleEchelonResponse((EchelonResponse) object);
            }

            public void handleEchelonResponse(EchelonResponse echelonResponse) {
                // A null body is replaced by a default EchelonResponse, which is cached and judged
                // by isAllowed like a real one.
                if (echelonResponse == null) {
                    Log.e(getClass().getSimpleName(), "no EchelonResponse returned; assume BLOCKED");
                    echelonResponse = new EchelonResponse();
                } else {
                    Log.d(getClass().getSimpleName(), "action '" + echelonResponse.action + "' message '" + (echelonResponse.message != null ? echelonResponse.message : "unknown") + "'");
                }
                // Cached before dispatch, so later canContact and contactWithCachedResponse calls
                // see this verdict.
                echelonResponses.put(ad.getId(), echelonResponse);
                if (!echelonResponse.isAllowed()) {
                    handleContactFailure(callback, type);
                } else {
                    dispatchContactUri(callback, type, echelonResponse.value);
                }
            }

            @Override
            public void onFail(ApiError error) {
                // A failed request caches nothing, so the next attempt asks the API again.
                handleContactFailure(callback, type);
            }
        });
    }

    /**
     * Example: PHONE_CALL with "0412" gives tel:0412; SMS or IN_APP_MESSAGE gives smsto:0412.
     */
    private void dispatchContactUri(ContactCallback callback, ContactActionType type, String phoneNumber) {
        if (type == ContactActionType.PHONE_CALL) {
            callback.onUriReady(buildTelUri(phoneNumber));
        } else {
            callback.onUriReady(buildSmsUri(phoneNumber));
        }
    }

    /**
     * Tells the caller first, then records the failure for analytics.
     */
    private void handleContactFailure(ContactCallback callback, ContactActionType type) {
        callback.onNoNumber();
        trackContactFailure(type);
    }

    /**
     * An empty or null number yields a null Uri, which is still passed to onUriReady.
     */
    private Uri buildTelUri(String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? null : Uri.parse("tel:" + phoneNumber);
    }

    private Uri buildSmsUri(String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? null : Uri.parse("smsto:" + phoneNumber);
    }

    /**
     * Asks the PackageManager whether any activity handles ACTION_SENDTO on an smsto: Uri.
     */
    private boolean canSendSms() {
        // Search for sms contact actions
        PackageManager pm = appContext.getPackageManager();

        String phoneNumber = "5555555555";
        Intent msgIntent = new Intent(Intent.ACTION_SENDTO);
        msgIntent.setData(Uri.parse("smsto:" + phoneNumber));
        boolean hasIntent = pm.queryIntentActivities(msgIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        Log.i(ContactAction.class.getSimpleName(), "canSendSMS: " + " hasIntent " + hasIntent);
        // Returns true when a handler exists, or else when AppInstance reports it is initialized.
        return hasIntent || AppInstance.getInstance().isInitialized();
    }

    private boolean canMakeCalls() {
        // Used only to label the telephony phone type in the log line below.
        final String[] phoneState = {"None", "GSM", "CDMA", "SIP"};

        // Search for dial contact actions
        PackageManager pm = appContext.getPackageManager();
        TelephonyManager tMgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tMgr.getPhoneType();
        // Only logged; it does not affect the result.
        boolean hasPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;

        boolean hasIntent = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0).size() > 0;
        // Types beyond the array's four entries are logged as "Other".
        Log.i(ContactAction.class.getSimpleName(), "canMakeCalls: " + "hasFeature " + " hasPhone " + hasPhone + " hasIntent " + hasIntent +
                " phoneType " + (phoneType < phoneState.length ? phoneState[phoneType] : "Other"));

        // Like canSendSms, returns true when a dialler exists, or else when AppInstance is
        // initialized.
        return hasIntent || AppInstance.getInstance().isInitialized();
    }

    /**
     * The builder is configured for every type, but only PHONE_CALL and SMS send an event;
     * IN_APP_MESSAGE records nothing.
     */
    private void trackContactFailure(ContactActionType type) {
        AnalyticsBuilder builder = new AnalyticsBuilder()
                .useDefaultPageName()
                .setLabel(AnalyticsParams.buildVersionInfo());
        if (type == ContactActionType.PHONE_CALL) {
            builder.trackSecondaryAction("R2SPhoneFail");
        } else if (type == ContactActionType.SMS) {
            builder.trackSecondaryAction("R2SSMSFail");
        }
    }

}
