/*
 * Runs a developer settings dialog that loads the stored debug flags, server, GA and DFP choices,
 * cache limits and test-push ids into checkboxes, spinners and text fields, and writes them back
 * when Done is pressed. Some controls act at once: geohash zoom, Liberty config source and
 * variation, SSL trust mode, added network latency, Firebase override dialogs and every action
 * button. The server, GA and DFP choices are only staged in the selected* fields with dirty flags
 * and applied in saveDebugSettings. onCreate reads stored values or the saved bundle, onCreateView
 * builds and wires every view, and onResume moves the three staged spinners onto their keys. The
 * header, device, network and disk-usage rows are built in code, and a preference listener keeps
 * the A/B override text current until onDestroy removes it.
 */
package com.ebay.app.common.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ebay.app.R;
import com.ebay.app.abTesting.AbTestsManager;
import com.ebay.app.abTesting.firebase.DeprecatedFirebaseAbTestOverrideDialog;
import com.ebay.app.abTesting.firebase.FirebaseAbTestOverrideDialog;
import com.ebay.app.abTesting.firebase.FirebaseConfigOverrideDialog;
import com.ebay.app.abTesting.firebase.FirebaseConfigValuesDialog;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.analytics.AnalyticsTracker;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.debug.SlackLoggerFactory.Type;
import com.ebay.app.common.events.HideEvent;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiServiceFactory;
import com.ebay.app.common.networking.CapiServiceFactory;
import com.ebay.app.common.networking.PapiServiceFactory;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.push.fcm.FcmRegistrationStore;
import com.ebay.app.common.push.handler.MarketingPushHandler;
import com.ebay.app.common.utils.ApiCallback;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.CompletionCallback;
import com.ebay.app.common.utils.ETagPrefs;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.favorites.cache.WatchlistCache;
import com.ebay.app.favorites.push.FavoritesFomoPushHandler;
import com.ebay.app.featurePurchase.bumpup.BumpUpPushHandler;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.search.SaveSearchReminder;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.savedSearch.push.handler.SavedSearchNotificationHandler;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearchList;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.authorization.SharedIdProvider;
import com.ebay.app.userAccount.models.OauthAuthentication;
import com.ebay.core.interfaces.AppSettingsCoreInterface.SSLCertAuthenticationMode;
import com.ebay.core.logging.Logger;
import com.ebay.core.networking.api.Endpoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Most buttons share this fragment as their click listener, so onClick tells them apart by view
 * id; the spinners, overlay checkbox, step-up buttons and Slack logging buttons have their own
 * listeners.
 */
public class DebugDialogFragment extends BaseDialogFragment implements OnClickListener {

	/** Tag name for logging. */
	private static final String TAG = "DebugDialog";

	/**
	 * Static and sized to the LibertyTestVariation enum; its entries stay null until
	 * setupLibertyVariationSpinner fills them by ordinal, and libertyVariationListener reads them
	 * by spinner position, so position i always means the constant with ordinal i.
	 */
	private final static String[] libertyTestVariations = new String[StateUtils.LibertyTestVariation.values().length];

    /**
     * Only two config sources are offered, and spinner position indexes this array directly;
     * libertyConfigListener passes the chosen string to LibertyConfigSource.valueOf, so each entry
     * must match a constant's name.
     */
    private final static String[] libertyConfigSources = new String[] {
            StateUtils.LibertyConfigSource.Production.toString(),
            StateUtils.LibertyConfigSource.Local_Default.toString()
    };

	/**
	 * Spinner labels only; latencyListener maps each position to milliseconds with a switch, so
	 * adding or reordering a label means changing that switch too.
	 */
	private final static String[] latencyOptions = new String[] { "0 sec", ".25 sec", ".5 sec", "1 sec", "5 sec" };
	/**
	 * Static, so it outlives the dialog: it records the delay last installed on the API factories,
	 * lets setupLatencySpinner show it when the dialog is opened again, and lets latencyListener
	 * skip re-selection of the same option.
	 */
	private static String selectedLatency = latencyOptions[0];

    /**
     * These checkboxes mirror boolean settings: loadDebugToggles copies the stored values in and
     * saveDebugSettings writes them back only when Done is pressed.
     */
    private CheckBox libertyForceBackfillCheckBox;
	private CheckBox deviceFeaturesCheckBox;
	private CheckBox showInternalNamesCheckBox;
    private CheckBox shareActionCheckBox;
    private CheckBox algoliaProdIndexCheckBox;
    private CheckBox enableNavBarCheckBox;

    private CheckBox enableNotificationCenterCheckBox;

	private CheckBox dfpDebugCheckBox, dfpEnvQaCheckBox, adsenseDebugCheckBox, googlePlayCheckBox, logApiCheckBox,
			analyticsOverlayCheckBox, smaatoTestCheckBox, debugSrpAdListCheckBox, reportWifiConnectedCheckBox,
			useMapSearchCheckBox, disableAdsenseCheckBox, disableDfpCheckBox, disablePrebidCheckBox,
			disableAfshCheckBox, disableSmaatoCheckBox, disablePartnershipCheckBox, disableLibertyCheckBox,
			disableLeakCanaryCheckBox;

	/**
	 * Inflated in onCreateView; every view lookup and added info row goes through this layout, so
	 * the helpers that use it must not run before onCreateView.
	 */
	private LinearLayout rootLayout;

	private Spinner geohashZoomLevelSpinner, serverSpinner, gaSpinner, additionalLatencySpinner;
	private Spinner dfpSpinner, libertyConfigSpinner, libertyTestVariationSpinner;
    private Spinner firebaseOverridesSpinner;
    private Spinner newFirebaseOverridesSpinner;
    private Spinner firebaseConfigOverridesSpinner;

    private View libertyTestVariationView;

	/**
	 * Adapters whose positions the listeners turn back into keys with getItem, so each listener
	 * depends on the adapter its setup method installed.
	 */
	private ArrayAdapter<String> geohashZoomAdapter, serverAdapter, gaAdapter, dfpAdapter;

	private ArrayAdapter<SSLCertAuthenticationMode> sslCertAdapter;

	/**
	 * Key sets of these three maps fill the server, GA and DFP spinners; adapter positions and
	 * indexOfKey both follow the map's iteration order, which keeps them consistent while the maps
	 * are unchanged.
	 */
	private Map<String, Endpoint> serverEndpoints;
	private Map<String, String> gaKeys;
	private Map<String, String> dfpKeys;
	/**
	 * These defaults are overwritten in onCreate, either from the saved bundle or from
	 * AppSettingsManager.
	 */
	private String selectedServer = "Production";
	private String selectedGaKey = "Production";
	private String selectedDfpKey = "Production";
	/**
	 * Each dirty flag is true when the staged key differs from the stored one; saveDebugSettings
	 * applies only dirty choices and reports their OR to the listener so the caller can refresh.
	 */
	private boolean serverDirty = false;
	private boolean gaDirty = false;
	private boolean dfpDirty = false;
	/**
	 * Set by the Liberty listeners, whose changes are already stored; in saveDebugSettings these
	 * two flags only choose which toasts are shown.
	 */
	private boolean libertyConfigDirty = false;
	private boolean libertyVariationDirty = false;
	private TextView abTestOverridesView;

	private MaterialEditText abTestGroupField;

	private MaterialEditText changeOauthResponseField;
	private Button changeOauthResponseButton;
	private Button changeOauthResponseLocalButton;

    /**
     * Loaded from default shared preferences in onCreate with fallbacks, shown as text in
     * onCreateView and parsed back into both these fields and preferences in saveDebugSettings.
     */
    private int maxSearchRepositories = 0;
    private int maxSearchHistograms = 0;
    private int diskCacheSize = 0;

	private MaterialEditText abTestForcedOptionsField;
	private String savedAbTestGroup, savedAbTestForcedOptions, savedAdsenseForcedQuery;
	private DebugDialogListener dialogListener;

    private Spinner sslCertAuthSpinner;
    private MaterialEditText searchMaxRepositoriesField, searchMaxHistogramsField, diskCacheSizeField, postAdNotificationMinutesField, adsenseForcedQueryField;

    /**
     * Ids used to build the fake push payloads; onCreate fills them from preferences or from the
     * first cached saved search, own ad or watchlisted ad.
     */
    private String savedSearchIdValue = "";
    private String bumpUpIdValue = "";
    private String watchlistIdValue = "";
    private MaterialEditText savedSearchIdField, bumpUpIdField, watchlistIdField;
    private MaterialEditText marketingPushMessageField, marketingPushLinkField;

    /**
     * Same load-show-parse round trip as the cache limits above, with stored defaults 1, 1 and
     * 600.
     */
    private int vipOffScreenPageLimit = 0;
    private int zoomOffScreenPageLimit = 0;
    private int srpStaleTime = 0;

    private MaterialEditText vipOffScreenPageLimitField, zoomOffScreenPageLimitField, srpStaleTimeField;


	/**
	 * Writes the zoom option as soon as a position is picked; the stored value is the 0-based
	 * position, while setupGeohashSpinner labels the items from 1.
	 */
	private OnItemSelectedListener geohashZoomListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			StateUtils stateUtils = new StateUtils();
			stateUtils.setMapZoomGeohashOption(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

    /**
     * Unlike server, GA and DFP, the config source is stored the moment it is picked, so Cancel
     * does not undo it; the dirty flag only drives the restart toasts on Done.
     */
    private OnItemSelectedListener libertyConfigListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // libertyConfigSource
            StateUtils stateUtils = new StateUtils();

            String configSource = stateUtils.getLibertyConfigSource();
            String newConfigSource = libertyConfigSources[pos];

            // A spinner reports its initial selection once it is laid out, so without this check
            // setting up the stored source would mark it dirty and rewrite it.
            if (newConfigSource.equals(configSource)) {
                return;
            }
            libertyConfigDirty = true;
            stateUtils.setLibertyConfigSource(StateUtils.LibertyConfigSource.valueOf(newConfigSource));
            // The test variation row is only meaningful for the Production source, so it is shown
            // or hidden to match the new choice.
            if (newConfigSource.equals(StateUtils.LibertyConfigSource.Production.toString())) {
                showLibertyVariation();
            } else {
                hideLibertyVariation();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Reads the enabled flag of the Liberty config in SponsoredAdConfig2; it gates whether the
     * variation can be read or written.
     */
    public boolean isSponsoredAdEnabled() {
        return SponsoredAdConfig2.getInstance().getLibertyConfig().isEnabled();
    }

    private OnItemSelectedListener libertyVariationListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Ignores picks while the source is not Production and picks equal to the current
            // variation; the second case covers the spinner's initial selection event, because
            // getLibertyTestVariation returns the stored value here.
            if (!isLibertyProduction() ||
                    libertyTestVariations[pos].equals(getLibertyTestVariation())) {
                return;
            }
            libertyVariationDirty = true;
            String variation = libertyTestVariations[pos];
            // The variation preference is written right away, but only when sponsored ads are
            // enabled; the dirty flag is set either way.
            if (isSponsoredAdEnabled()) {
                SponsoredAdConfig2 config = SponsoredAdConfig2.getInstance();
                config.getLibertyConfig().getTestVariationPreference().setValue(variation);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

	private OnItemSelectedListener serverListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Only stages the choice; for example, picking "Production" while the stored server
			// key is "Production" leaves serverDirty false, so picking away and back again undoes
			// the change.
			selectedServer = serverAdapter.getItem(pos);
			serverDirty = !selectedServer.equals(AppSettingsManager.getInstance().getServerKey());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

    private OnItemSelectedListener sslCertListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The adapter holds SSLCertAuthenticationMode.values() in enum order, which is what
            // lets onResume select a mode by its ordinal; a changed mode is stored at once and
            // announced.
            SSLCertAuthenticationMode mode = sslCertAdapter.getItem(pos);
            if (mode != AppSettingsManager.getInstance().getSslCertMode()) {
                AppSettingsManager.getInstance().setSslCertMode(mode);
                ViewUtils.showToast("SSL Cert trust mode set to " + mode, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

	private OnItemSelectedListener gaListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Staged like the server choice; the GA key is only stored and the tracker restarted
			// in saveDebugSettings.
			selectedGaKey = gaAdapter.getItem(pos);
			gaDirty = !selectedGaKey.equals(AppSettingsManager.getInstance().getGaKey());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener dfpListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Staged like the server choice and compared against the stored DFP content type.
			selectedDfpKey = dfpAdapter.getItem(pos);
			dfpDirty = !selectedDfpKey.equals(AppSettingsManager.getInstance().getDfpContentType());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener latencyListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Picking the option already installed does nothing, which also absorbs the spinner's
			// initial selection event when the dialog is recreated.
			if (latencyOptions[pos].equals(selectedLatency)) {
				return;
			}

			// Removes the latency interceptor from all three factories before any new one is
			// added, so switching delays replaces the old delay instead of stacking a second one.
			CapiServiceFactory.removeInterceptor(new LatencyInterceptor(0));
			PapiServiceFactory.removeInterceptor(new LatencyInterceptor(0));
			ApiServiceFactory.removeInterceptor(new LatencyInterceptor(0));

			selectedLatency = latencyOptions[pos];

			int latency;
			// Positions map to milliseconds: 1 to 250, 2 to 500, 3 to 1000, 4 to 5000; position 0
			// ("0 sec") falls to default and gives 0, so only the removal above happens.
			switch (pos) { 
			case 1:
				latency = 250;
				break;
			case 2:
				latency = 500;
				break;
			case 3:
				latency = 1000;
				break;
			case 4:
				latency = 5000;
				break;
			default:
				latency = 0;
				break;
			}

			// A new interceptor is added only for a positive delay, to each of the Capi, Papi and
			// generic API factories.
			if (latency > 0) {
				CapiServiceFactory.addInterceptor(new LatencyInterceptor(latency));
				PapiServiceFactory.addInterceptor(new LatencyInterceptor(latency));
				ApiServiceFactory.addInterceptor(new LatencyInterceptor(latency));
			}

			// The toast mentions Capi calls only, although the delay was added to all three
			// factories.
			ViewUtils.showToast("Latency of " + latency + " milliseconds will be added to every Capi call", Toast.LENGTH_SHORT);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Refreshes the A/B override text whenever that preference file changes, for example after an
	 * override dialog saves; the null check keeps it from touching views before onCreateView has
	 * found the text view.
	 */
	private OnSharedPreferenceChangeListener prefsChangeListener = new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (abTestOverridesView != null)
				refreshAbTestOverrides();
		}
	};

	/**
	 * The listener is kept in a plain field, not in the arguments bundle, so a fragment recreated
	 * by the system has none and saveDebugSettings skips the callback.
	 */
	public static DebugDialogFragment newInstance(DebugDialogListener dialogListener) {

		DebugDialogFragment fragment = new DebugDialogFragment();

		fragment.dialogListener = dialogListener;

		return fragment;
	}

	/**
	 * Called after Done with true when the server, GA key or DFP content type was changed, so the
	 * caller can refresh its home content.
	 */
	public interface DebugDialogListener {
		void onDebugDialogFinished(boolean triggerHomeRefresh);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);

		// After recreation the staged selections and dirty flags come from the bundle written by
		// onSaveInstanceState; on a fresh start the stored settings are the staged ones and
		// nothing is dirty.
		if (savedInstanceState != null) {
			selectedServer = savedInstanceState.getString("serverKey");
			serverDirty = savedInstanceState.getBoolean("serverDirty");
			selectedGaKey = savedInstanceState.getString("gaKey");
			gaDirty = savedInstanceState.getBoolean("gaDirty");
			selectedDfpKey = savedInstanceState.getString("dfpKey");
			dfpDirty = savedInstanceState.getBoolean("dfpDirty");
		} else {
			selectedServer = AppSettingsManager.getInstance().getServerKey();
			selectedGaKey = AppSettingsManager.getInstance().getGaKey();
			selectedDfpKey = AppSettingsManager.getInstance().getDfpContentType();
		}
		
		// These lookups run on every onCreate, so the spinners always list the current endpoints,
		// custom GA settings and DFP environments.
		serverEndpoints = AppConfig.instanceOf().getEndpoints();
		gaKeys = AppConfig.instanceOf().getCustomSettings();
		dfpKeys = SponsoredAdConfig.getInstance().getEnvironments();

		AppInstance app = AppInstance.getInstance();

		// The default arguments are computed before each read, so the three default* helpers run
		// even when a stored id exists; if any read throws, all three ids fall back to those
		// defaults.
		try {
			savedSearchIdValue = PreferenceManager.getDefaultSharedPreferences(app).getString("SavedSearchIdToPush", defaultSavedSearchId());
			bumpUpIdValue = PreferenceManager.getDefaultSharedPreferences(app).getString("BumpUpIdToPush", defaultBumpUpId());
			watchlistIdValue = PreferenceManager.getDefaultSharedPreferences(app).getString("WatchlistFomoIdToPush", defaultWatchlistId());
		} catch (Exception e) {
			savedSearchIdValue = defaultSavedSearchId();
			bumpUpIdValue = defaultBumpUpId();
			watchlistIdValue = defaultWatchlistId();
		}

		// Fallbacks when nothing is stored: 50 repositories, 50 histograms, a disk cache of 4 *
		// 1024 * 1024 = 4,194,304 bytes, page limits of 1 and a stale time of 600.
		maxSearchRepositories = PreferenceManager.getDefaultSharedPreferences(app).getInt("maxSearchResultRepositories", 50);
		maxSearchHistograms = PreferenceManager.getDefaultSharedPreferences(app).getInt("maxSearchHistograms", 50);
		savedAbTestGroup = PreferenceManager.getDefaultSharedPreferences(app).getString("abTestGroup", "");
		savedAbTestForcedOptions = PreferenceManager.getDefaultSharedPreferences(app).getString("abTestForcedOptions", "");
		diskCacheSize = PreferenceManager.getDefaultSharedPreferences(app).getInt("DiskCacheSize", 4 * 1024 * 1024);
		zoomOffScreenPageLimit = PreferenceManager.getDefaultSharedPreferences(app).getInt("ZoomOffScreenPageLimit", 1);
		vipOffScreenPageLimit = PreferenceManager.getDefaultSharedPreferences(app).getInt("VIPOffScreenPageLimit", 1);
		srpStaleTime = PreferenceManager.getDefaultSharedPreferences(app).getInt("ad_list_stale_time", 600);
		savedAdsenseForcedQuery = PreferenceManager.getDefaultSharedPreferences(app).getString("AdSenseDebugForcedQuery", "");
	}

	/**
	 * Returns the id of the first saved search in the manager's snapshot, or an empty string when
	 * the snapshot is null or holds no searches.
	 */
	private String defaultSavedSearchId() {

		SavedSearchList savedSearches = SavedSearchManager.getInstance().getSnapshot();

		if (savedSearches != null && !savedSearches.searches.isEmpty()) {
			return savedSearches.searches.get(0).getId();
		}

		return "";
	}

	/**
	 * Returns the id of the first cached own ad, or an empty string when the cache list is empty.
	 */
	private String defaultBumpUpId() {

		List<Ad> ads = MyAdsRepository.getInstance().getCachedAds();

		if (!ads.isEmpty()) {
			return ads.get(0).getId();
		}

		return "";
	}

	/**
	 * Returns the id of the first cached watchlisted ad, or an empty string when none are cached.
	 */
	private String defaultWatchlistId() {
		List<Ad> watchlisted = WatchlistCache.getInstance().getCachedAds();

		if (!watchlisted.isEmpty()) {
			return watchlisted.get(0).getId();
		}

		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; rootLayout must be set first because every
		// setup helper below looks up views through it.
		rootLayout = (LinearLayout) inflater.inflate(R.layout.debug_dialog_fragment, container, false);

		// Builds the bold package name and version line plus the smaller build lines for the title
		// view.
		showBuildInfo();
		
		geohashZoomLevelSpinner = (Spinner) rootLayout.findViewById(R.id.geohashZoomLevelSpinner);
		// Listeners are attached before the adapters so that the initial selection made in each
		// setup method reaches the listener, where the unchanged-value checks keep it from acting.
		geohashZoomLevelSpinner.setOnItemSelectedListener(geohashZoomListener);
		setupGeohashSpinner();

		// Sets up the test variation spinner before the config source spinner.
		setupLibertyViews();

		serverSpinner = (Spinner) rootLayout.findViewById(R.id.server_choice);
		serverSpinner.setOnItemSelectedListener(serverListener);
		// The spinner gets its adapter here, but the staged server is only selected later in
		// onResume.
		setupServerSpinner();

		sslCertAuthSpinner = (Spinner) rootLayout.findViewById(R.id.ssl_cert_auth_spinner);
		sslCertAuthSpinner.setOnItemSelectedListener(sslCertListener);
		setupSslCertSpinner();

		gaSpinner = (Spinner) rootLayout.findViewById(R.id.ga_choice);
		gaSpinner.setOnItemSelectedListener(gaListener);
		setupGaSpinner();

		dfpSpinner = (Spinner) rootLayout.findViewById(R.id.dfp_content_type);
		dfpSpinner.setOnItemSelectedListener(dfpListener);
		setupDfpSpinner();

		// Three Firebase spinners: deprecated A/B tests, current A/B tests and remote config keys,
		// each opening its own override dialog.
		setupFirebaseAbSpinner();
		setupNewFirebaseAbSpinner();
        setupFirebaseConfigSpinner();

		// The latency spinner reflects the static selectedLatency, so it shows the delay still
		// installed from an earlier opening of the dialog.
		additionalLatencySpinner = (Spinner) rootLayout.findViewById(R.id.additional_latency);
		additionalLatencySpinner.setOnItemSelectedListener(latencyListener);
		setupLatencySpinner();

        libertyForceBackfillCheckBox = (CheckBox) rootLayout.findViewById(R.id.liberty_force_backfill);
		deviceFeaturesCheckBox = (CheckBox) rootLayout.findViewById(R.id.device_features);
		showInternalNamesCheckBox = (CheckBox) rootLayout.findViewById(R.id.show_internal_names);
        shareActionCheckBox = (CheckBox) rootLayout.findViewById(R.id.share_action);
        algoliaProdIndexCheckBox = (CheckBox) rootLayout.findViewById(R.id.algolia_prod_index);
        enableNavBarCheckBox = (CheckBox) rootLayout.findViewById(R.id.enableNavBar);
        disableLeakCanaryCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_leak_canary);

		enableNotificationCenterCheckBox = (CheckBox) rootLayout.findViewById(R.id.enableNotificationCenter);
		// The checkbox is hidden when the config already enables the notification center, but it
		// is still loaded and saved with the other toggles.
		if (AppConfig.instanceOf().getNotificationConfig().isNotificationCenterEnabled()) {

			enableNotificationCenterCheckBox.setVisibility(View.GONE);

		}

        dfpDebugCheckBox = (CheckBox) rootLayout.findViewById(R.id.dfp_debug);
		dfpEnvQaCheckBox = (CheckBox) rootLayout.findViewById(R.id.dfp_env_qa);
		adsenseDebugCheckBox = (CheckBox) rootLayout.findViewById(R.id.adsense_debug);
		googlePlayCheckBox = (CheckBox) rootLayout.findViewById(R.id.google_play_check);
		logApiCheckBox = (CheckBox) rootLayout.findViewById(R.id.log_api_check);
		smaatoTestCheckBox = (CheckBox) rootLayout.findViewById(R.id.smaato_test);
		debugSrpAdListCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_srp_ad_list);
		reportWifiConnectedCheckBox = (CheckBox) rootLayout.findViewById(R.id.report_wifi_connected);
		useMapSearchCheckBox = (CheckBox) rootLayout.findViewById(R.id.use_map_search);

		disableAdsenseCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_adsense);
		disableAfshCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_afsh);
		disableDfpCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_dfp);
		disablePrebidCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_prebid);
		disableSmaatoCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_smaato);
		disablePartnershipCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_partnership);
		disableLibertyCheckBox = (CheckBox) rootLayout.findViewById(R.id.debug_disable_liberty);

		// Wires the Slack logging buttons for analytics and for external ads; each shows either
		// its start button or the channel it logs to.
		setupSlackLogging(SlackLoggerFactory.Type.ANALYTIC);
		setupSlackLogging(SlackLoggerFactory.Type.EXTERNAL_ADS);

		analyticsOverlayCheckBox = (CheckBox) rootLayout.findViewById(R.id.analytics_overlay);
		// The overlay is requested or dismissed at once on each click, while the stored overlay
		// flag is only written from the checkbox on Done.
		analyticsOverlayCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (analyticsOverlayCheckBox.isChecked()) {
					DebugOverlay.requestOverlayPermission();
					ViewUtils.showToast("<-- You can scroll the overlay via the left edge", Toast.LENGTH_LONG);
				} else {
					DebugOverlay.dismiss();
				}
			}
		});

		// Must run after every checkbox field has been looked up, because it sets the checked
		// state of each of them.
		loadDebugToggles();

		abTestOverridesView = (TextView) rootLayout.findViewById(R.id.abtest_overrides);
		// Fills the override text and registers prefsChangeListener on the A/B override
		// preferences.
		refreshAbTestOverrides();

		abTestGroupField = (MaterialEditText) rootLayout.findViewById(R.id.ab_test_group);
		abTestGroupField.setText(savedAbTestGroup);

		abTestForcedOptionsField = (MaterialEditText) rootLayout.findViewById(R.id.ab_test_forced_options);
		abTestForcedOptionsField.setText(savedAbTestForcedOptions);

		Button resetLoginTimer = (Button) rootLayout.findViewById(R.id.reset_login_timer);
		resetLoginTimer.setOnClickListener(this);
		Button clearUserToken = (Button) rootLayout.findViewById(R.id.clear_user_token);
		clearUserToken.setOnClickListener(this);
		Button dd = (Button) rootLayout.findViewById(R.id.reset_first_log);
		dd.setOnClickListener(this);

		Button clearDebugDrafts = rootLayout.findViewById(R.id.clear_debug_drafts);
		// Clearing drafts and forcing a crash use static method references because they need
		// nothing from the fragment.
		clearDebugDrafts.setOnClickListener(DebugDialogFragment::clearDebugDrafts);

		Button clearDistrictMap = (Button) rootLayout.findViewById(R.id.invalidate_saved_category_location);
		clearDistrictMap.setOnClickListener(this);
		Button resetLocationsETag = (Button) rootLayout.findViewById(R.id.reload_location_tree);
		resetLocationsETag.setOnClickListener(this);
        Button viewFirebaseConfigs = (Button) rootLayout.findViewById(R.id.view_firebase_button);
        viewFirebaseConfigs.setOnClickListener(this);

        // Setup saved search reminder
		rootLayout.findViewById(R.id.reset_save_search_reminder).setVisibility(View.VISIBLE);
		Button resetSaveSearchReminder = (Button) rootLayout.findViewById(R.id.reset_save_search_reminder);
		resetSaveSearchReminder.setOnClickListener(this);

        // Setup MessageBox profile tooltip
        Button reset_mb_profile_tooltip = (Button) rootLayout.findViewById(R.id.reset_mb_profile_tooltip);
        reset_mb_profile_tooltip.setOnClickListener(this);

        //Setup nav bar tutorial
        Button resetNavBarTutorial = (Button) rootLayout.findViewById(R.id.reset_navbar_tutorial);
        resetNavBarTutorial.setOnClickListener(this);

		// PUSH TESTS
        Button sendTestNotification = (Button) rootLayout.findViewById(R.id.send_saved_search_notification);
        sendTestNotification.setOnClickListener(this);

		// Cross promo dialog testing
		rootLayout.findViewById(R.id.reset_xpromo_dialog_conditions).setOnClickListener(this);

		rootLayout.findViewById(R.id.reset_xpromo_dialog_timestamp_30).setOnClickListener(this);

		savedSearchIdField = (MaterialEditText) rootLayout.findViewById(R.id.saved_search_id_to_push);
		// The id fields start with the values chosen in onCreate; editing them affects the pushes
		// sent from this dialog at once and is stored on Done.
		savedSearchIdField.setText(String.valueOf(savedSearchIdValue));

		Button sendBumpUpNotification = (Button) rootLayout.findViewById(R.id.send_bump_up_notification);
		sendBumpUpNotification.setOnClickListener(this);
		bumpUpIdField = (MaterialEditText) rootLayout.findViewById(R.id.bump_up_id_to_push);
		bumpUpIdField.setText(String.valueOf(bumpUpIdValue));

		Button sendWatchlistFomoNotification = (Button) rootLayout.findViewById(R.id.send_watchlist_fomo_notification);
		sendWatchlistFomoNotification.setOnClickListener(this);
		watchlistIdField = (MaterialEditText) rootLayout.findViewById(R.id.watchlist_fomo_id_to_push);
		watchlistIdField.setText(String.valueOf(watchlistIdValue));

		marketingPushMessageField = (MaterialEditText) rootLayout.findViewById(R.id.marketing_push_message);
		marketingPushLinkField = (MaterialEditText) rootLayout.findViewById(R.id.marketing_push_link);

		View sendMarketingPush = rootLayout.findViewById(R.id.send_marketing_push);
		sendMarketingPush.setOnClickListener(this);

		// Appends the locale, display, Google Play, first launch, category, location, network and
		// disk rows to the info section.
		showDeviceInfo();

		Button done = (Button) rootLayout.findViewById(R.id.done);
		done.setOnClickListener(this);
		done.setAllCaps(true);
		Button cancel = (Button) rootLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		cancel.setAllCaps(true);

		// Throws from the click handler on purpose, to exercise crash reporting.
		rootLayout.findViewById(R.id.force_crash).setOnClickListener(DebugDialogFragment::forceCrash);

		searchMaxRepositoriesField = (MaterialEditText) rootLayout.findViewById(R.id.search_max_search_repositories);
		// Numeric settings are shown as plain decimal text and parsed back with Integer.parseInt
		// when saving.
		searchMaxRepositoriesField.setText(String.valueOf(maxSearchRepositories));

		searchMaxHistogramsField = (MaterialEditText) rootLayout.findViewById(R.id.search_max_search_histograms);
		searchMaxHistogramsField.setText(String.valueOf(maxSearchHistograms));

		diskCacheSizeField = (MaterialEditText) rootLayout.findViewById(R.id.disk_cache_size);
		diskCacheSizeField.setText(String.valueOf(diskCacheSize));

		vipOffScreenPageLimitField = (MaterialEditText) rootLayout.findViewById(R.id.vip_off_screen_page_limit);
		vipOffScreenPageLimitField.setText(String.valueOf(vipOffScreenPageLimit));

		zoomOffScreenPageLimitField = (MaterialEditText) rootLayout.findViewById(R.id.zoom_off_screen_page_limit);
		zoomOffScreenPageLimitField.setText(String.valueOf(zoomOffScreenPageLimit));

		srpStaleTimeField = (MaterialEditText) rootLayout.findViewById(R.id.srp_stale_time_limit);
		srpStaleTimeField.setText(String.valueOf(srpStaleTime));

		postAdNotificationMinutesField = (MaterialEditText) rootLayout.findViewById(R.id.postAdNotificationMinutes);
		// The draft ad delay is read from AppSettingsManager rather than from preferences;
		// saveDebugSettings writes it back with Integer.valueOf.
		postAdNotificationMinutesField.setText(String.valueOf(AppSettingsManager.getInstance().getDraftAdDelay()));

		adsenseForcedQueryField = (MaterialEditText) rootLayout.findViewById(R.id.adsense_forced_query);
		adsenseForcedQueryField.setText(savedAdsenseForcedQuery);

		// Text from this field is used by both OAuth buttons: as a raw token for the shared id
		// provider, or as JSON for local storage.
		changeOauthResponseField = (MaterialEditText) rootLayout.findViewById(R.id.change_oauth_response);

		changeOauthResponseButton = (Button) rootLayout.findViewById(R.id.change_oauth_response_submit);
		changeOauthResponseButton.setOnClickListener(this);

		changeOauthResponseLocalButton = (Button) rootLayout.findViewById(R.id.change_oauth_response_local_submit);
		changeOauthResponseLocalButton.setOnClickListener(this);

		// Wires the buttons that set the mockStepUpAuth preference.
		setupStepUpButtons();

		return rootLayout;
	}

	private static void clearDebugDrafts(View view) {
		DraftStore.clearDrafts();
	}

	private static void forceCrash(View view) {
		throw new RuntimeException("Forcing crash from debug dialog.");
	}

	/**
	 * Builds the title as two spans: the package name and version name in bold, then the fixed
	 * build lines in normal style at half size. If reading the package info fails, the error is
	 * logged and only the second part is shown.
	 */
	private void showBuildInfo() {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

		try {
			PackageInfo packageInfo = getActivity()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);

			stringBuilder
					.append(packageInfo.packageName)
					.append(" ")
					.append(packageInfo.versionName);

			// The bold span covers only the package and version text; the newline is appended
			// after it so the span does not grow onto it.
			stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			stringBuilder.append("\n");
		} catch (Exception e) {
			Logger.logErrorWithThrowable("DebugDialog", "Error getting package info ", e);
		}

		// start marks where the half-size build lines begin, so both spans below cover only that
		// part.
		int start = stringBuilder.length();

		stringBuilder.append("git hash: 7a0eea7");
		stringBuilder.append("\n");
		stringBuilder.append("git branch: release/and_1906_apra");
		stringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), start, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(new RelativeSizeSpan(0.5f), start, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		setHeaderTitle(stringBuilder);
	}

    /**
     * Each button writes mockStepUpAuth, true for success and false for failure, to default shared
     * preferences at once and shows a toast.
     */
    private void setupStepUpButtons() {
        View stepUpSuccessBtn = rootLayout.findViewById(R.id.step_up_success);
        stepUpSuccessBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = PreferenceManager.getDefaultSharedPreferences(DebugDialogFragment.this.getActivity()).edit();
                editor.putBoolean("mockStepUpAuth", true);
                editor.apply();
                ViewUtils.showToast("Mock Step Up Auth Success", Toast.LENGTH_SHORT);
            }
        });
        View stepUpFailureBtn = rootLayout.findViewById(R.id.step_up_failure);
        stepUpFailureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor editor = PreferenceManager.getDefaultSharedPreferences(DebugDialogFragment.this.getActivity()).edit();
                editor.putBoolean("mockStepUpAuth", false);
                editor.apply();
                ViewUtils.showToast("Mock Step Up Auth Failure", Toast.LENGTH_SHORT);
            }
        });
    }

	/**
	 * Sets the initial link state from the logger's selected channel, then wires the type's start
	 * button to the logger's name dialog; when a channel is chosen the link is refreshed on the UI
	 * thread.
	 */
	private void setupSlackLogging(final Type type) {
		final SlackDebugLogger slackLogger = SlackLoggerFactory.getLogger(type);

		updateSlackLoggingLink(slackLogger.getSelectedChannel(), type);

		// The analytics type uses the GA button; every other type uses the external ads button.
		int buttonToAddListener = type == Type.ANALYTIC ? R.id.startGaLoggingButton : R.id.startExternalAdLoggingButton;
		rootLayout.findViewById(buttonToAddListener).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click and the completion callback both check isAdded, because the callback
				// can arrive after the fragment has left its activity and getActivity would then
				// return null.
				if (isAdded()) {
					slackLogger.showNameDialog(getActivity(), new CompletionCallback() {
						@Override
						public void onComplete(Object channel) {
							// The callback's value is cast to String, so the logger must complete
							// with a channel name.
							onChannelSelected((String) channel);
						}

						public void onChannelSelected(String channel) {
							if (isAdded()) {
								// Posted to the UI thread so the view update runs there whichever
								// thread completes the dialog callback.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateSlackLoggingLink(slackLogger.getSelectedChannel(), type);
									}
								});
							}
						}
					});
				}
			}
		});
	}

	/**
	 * With a channel, the start button is hidden and the link text shows "Logging to" plus the
	 * channel; with null, the button is shown and the text hidden.
	 */
	private void updateSlackLoggingLink(String channel, SlackLoggerFactory.Type type) {
		int linkTextToUpdate = type == Type.ANALYTIC ? R.id.gaLoggingLinkText : R.id.externalAdsLoggingLinkText;
		int buttonToRemove = type == Type.ANALYTIC ? R.id.startGaLoggingButton : R.id.startExternalAdLoggingButton;

		if (channel != null) {
			rootLayout.findViewById(buttonToRemove).setVisibility(View.GONE);
			rootLayout.findViewById(linkTextToUpdate).setVisibility(View.VISIBLE);
			((TextView) (rootLayout.findViewById(linkTextToUpdate))).setText("Logging to " + channel);
		} else {
			rootLayout.findViewById(buttonToRemove).setVisibility(View.VISIBLE);
			rootLayout.findViewById(linkTextToUpdate).setVisibility(View.GONE);
		}
	}

	/**
	 * Selection happens here rather than in onCreateView so the staged keys, possibly restored
	 * from the bundle, are applied to the spinners each time the dialog resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		serverSpinner.setSelection(indexOfKey(serverEndpoints.keySet(), selectedServer));
		gaSpinner.setSelection(indexOfKey(gaKeys.keySet(), selectedGaKey));
		dfpSpinner.setSelection(indexOfKey(dfpKeys.keySet(), selectedDfpKey));

        // Uses the stored mode's ordinal as the position, relying on the adapter listing
        // SSLCertAuthenticationMode.values() in enum order.
        sslCertAuthSpinner.setSelection(AppSettingsManager.getInstance().getSslCertMode().ordinal());
	}

	/**
	 * Save current dialog state.
	 *
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the staged server, GA and DFP choices and their dirty flags are kept; onCreate
		// reads them back under the same keys.
		super.onSaveInstanceState(outState);
		
		outState.putString("serverKey", selectedServer);
		outState.putBoolean("serverDirty", serverDirty);
    	outState.putString("gaKey", selectedGaKey);
		outState.putBoolean("gaDirty", gaDirty);
    	outState.putString("dfpKey", selectedDfpKey);
		outState.putBoolean("dfpDirty", dfpDirty);
	}
	
	private void setHeaderTitle(Spannable title) {
		TextView titleTextView = (TextView) rootLayout.findViewById(R.id.title);
		titleTextView.setText(title);
	}
	
	/**
	 * Returns the position of key in the set's iteration order, or 0 when it is absent. For keys
	 * {"Production", "QA"} in that order, "QA" gives 1 and an unknown key gives 0, so the spinner
	 * then shows the first entry.
	 */
	private int indexOfKey(Set<String> keys, String key) {
		int i = 0;
		
		for (String k : keys) {
			if (k.equals(key)) {
				return i;
			}
			
			i++;
		}
		
		return 0;
	}

	/**
	 * One entry per row of the map zoom table, labelled "1" to n; the stored 0-based option is
	 * selected directly as the position.
	 */
	private void setupGeohashSpinner() {
		int itemCount = AppConfig.instanceOf().getMapZoomTable().size();
		String[] items = new String[itemCount];

		for (int i = 0; i < itemCount; i++) {
			items[i] = String.valueOf(i + 1);
		}

		geohashZoomAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, items);
		geohashZoomLevelSpinner.setAdapter(geohashZoomAdapter);
		StateUtils stateUtils = new StateUtils();
		geohashZoomLevelSpinner.setSelection(stateUtils.getMapZoomGeohashOption());
	}
	
	/**
	 * The adapter is filled from the key set, so spinner positions follow the map's iteration
	 * order, the same order indexOfKey walks.
	 */
	private void setupServerSpinner() {
    	String[] serverValues = new String[serverEndpoints.size()];
    	serverEndpoints.keySet().toArray(serverValues);
        serverAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, serverValues);
        serverSpinner.setAdapter(serverAdapter);
    }

    private void setupSslCertSpinner() {
        SSLCertAuthenticationMode[] sslCertAuthenticationModes = SSLCertAuthenticationMode.values();
        sslCertAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, sslCertAuthenticationModes);
        sslCertAuthSpinner.setAdapter(sslCertAdapter);
    }

	private void setupGaSpinner() {
    	String[] gaValues = new String[gaKeys.size()];
    	gaKeys.keySet().toArray(gaValues);
        gaAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, gaValues);
        gaSpinner.setAdapter(gaAdapter);
    }
	
	private void setupDfpSpinner() {
    	String[] dfpValues = new String[dfpKeys.size()];
    	dfpKeys.keySet().toArray(dfpValues);
        dfpAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, dfpValues);
        dfpSpinner.setAdapter(dfpAdapter);
    }

    /**
     * The variation spinner is set up before the config source spinner.
     */
    private void setupLibertyViews() {
        setupLibertyVariationSpinner();
        setupLibertyConfigSpinner();
    }

    /**
     * Returns the stored variation only when sponsored ads are enabled and the source is
     * Production, otherwise an empty string, which matches no spinner entry.
     */
    private String getLibertyTestVariation() {
        if (isSponsoredAdEnabled() && isLibertyProduction()) {
            return SponsoredAdConfig2.getInstance().getLibertyConfig().getTestVariationPreference().getValue();
        }
        return "";
    }

    /**
     * Compares the stored config source string with the Production constant's string form.
     */
    private boolean isLibertyProduction() {
        StateUtils stateUtils = new StateUtils();
        String configSource = stateUtils.getLibertyConfigSource();
        return configSource.equals(StateUtils.LibertyConfigSource.Production.toString());
    }

    /**
     * The row is looked up again on each call, so these helpers work before the field has been
     * set.
     */
    private void hideLibertyVariation() {
        libertyTestVariationView = rootLayout.findViewById(R.id.liberty_test_variation);
        libertyTestVariationView.setVisibility(View.GONE);
    }

    private void showLibertyVariation() {
        libertyTestVariationView = rootLayout.findViewById(R.id.liberty_test_variation);
        libertyTestVariationView.setVisibility(View.VISIBLE);
    }

    /**
     * The row is shown first and hidden again when sponsored ads are off or the source is not
     * Production, so it always ends up matching the current state.
     */
    private void setupLibertyVariationSpinner() {
        showLibertyVariation();

        if (!isSponsoredAdEnabled() || !isLibertyProduction()) {
            hideLibertyVariation();
            return;
        }

        // Returns here when libertyConfigSpinner has already been assigned, which
        // setupLibertyConfigSpinner does right after this method in setupLibertyViews.
        if (libertyConfigSpinner != null) {
            return;
        }

        libertyTestVariationSpinner = (Spinner) rootLayout.findViewById(R.id.liberty_test_variation_spinner);
        String variation = getLibertyTestVariation();
        // The listener is attached before the adapter so that the initial selection reaches it,
        // where equality with the stored variation stops it from acting.
        libertyTestVariationSpinner.setOnItemSelectedListener(libertyVariationListener);

        // Fills the shared static array by ordinal before it is given to the adapter, so position
        // and ordinal agree.
        StateUtils.LibertyTestVariation[] testVariations = StateUtils.LibertyTestVariation.values();
        for (StateUtils.LibertyTestVariation tv : testVariations) {
            libertyTestVariations[tv.ordinal()] = tv.toString();
        }
        ArrayAdapter<String> libertyVariationAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, libertyTestVariations);
        libertyTestVariationSpinner.setAdapter(libertyVariationAdapter);

        // Selects the stored variation; with no match, for example an empty string, the spinner
        // stays on position 0.
        for (int i = 0; i < libertyTestVariations.length; ++i) {
            if (variation.equals(libertyTestVariations[i])) {
                libertyTestVariationSpinner.setSelection(i);
            }
        }
    }

    /**
     * Selects the stored source by matching it against libertyConfigSources; a source not in that
     * array leaves the spinner on position 0.
     */
    private void setupLibertyConfigSpinner() {
        StateUtils stateUtils = new StateUtils();
        String configSource = stateUtils.getLibertyConfigSource();

        libertyConfigSpinner = (Spinner) rootLayout.findViewById(R.id.liberty_config_spinner);
        libertyConfigSpinner.setOnItemSelectedListener(libertyConfigListener);
        ArrayAdapter<String> configAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.debug_dialog_spinner_item, libertyConfigSources);
        libertyConfigSpinner.setAdapter(configAdapter);

        for (int i = 0; i < libertyConfigSources.length; ++i) {
            if (configSource.equals(libertyConfigSources[i])) {
                libertyConfigSpinner.setSelection(i);
            }
        }
    }

    /**
     * The keys are copied into a new list, sorted, and given a placeholder at position 0, so
     * position p maps to keys.get(p) and the initial selection of 0 opens no dialog.
     */
    private void setupFirebaseConfigSpinner() {
        List<String> appConfigKeys = new ArrayList<String>(FirebaseRemoteConfigManager.getConfig().getAppConfigKeys());
        Collections.sort(appConfigKeys);
        appConfigKeys.add(0, "Select config");

        final List<String> keys = appConfigKeys;

        final ArrayAdapter<String> testKeyAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.debug_dialog_spinner_item, keys);
        firebaseConfigOverridesSpinner = (Spinner) rootLayout.findViewById(R.id.firebase_config_overrides_spinner);
        firebaseConfigOverridesSpinner.setAdapter(testKeyAdapter);
        firebaseConfigOverridesSpinner.setSelection(0);

        firebaseConfigOverridesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the placeholder, so only a real key opens the override dialog for
                // that key.
                if (pos > 0) {
                    FirebaseConfigOverrideDialog.Companion.newInstance(keys.get(pos))
                            .show(getActivity(), getActivity().getSupportFragmentManager(), "FirebaseDialog");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Lists each key that has a stored override in the config override preferences as a
        // "key:value" line; the text is built once at setup and is not refreshed when an override
        // changes.
        TextView firebaseConfigOverridesValues = (TextView) rootLayout.findViewById(R.id.firebase_config_overrides_values);
        for (String key:appConfigKeys) {
            SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.configOverridesKey, Context.MODE_PRIVATE);
            if (prefs.getString(key, null) != null) {
                firebaseConfigOverridesValues.setText(firebaseConfigOverridesValues.getText() + key + ":" + prefs.getString(key, null) + "\n");
            }
        }
    }

	/**
	 * Puts a placeholder at position 0 of the A/B test keys so the spinner starts on it and
	 * positions above 0 map straight to the keys.
	 */
	private void setupNewFirebaseAbSpinner() {
		List<String> firebaseKeys = AbTestsManager.INSTANCE.getFirebaseKeys();
		firebaseKeys.add(0, "Select a test");

		final List<String> keys = firebaseKeys;

		final ArrayAdapter<String> testKeyAdapter = new ArrayAdapter<>(getActivity(),
				R.layout.debug_dialog_spinner_item, keys);
		newFirebaseOverridesSpinner = (Spinner) rootLayout.findViewById(R.id.new_firebase_overrides_spinner);
		newFirebaseOverridesSpinner.setAdapter(testKeyAdapter);
		newFirebaseOverridesSpinner.setSelection(0);

		newFirebaseOverridesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Logger.logDebug(TAG, "onItemSelected: " + pos + ", " + id);
				// Only a real test key opens the override dialog; the placeholder does nothing.
				if (pos > 0) {
					FirebaseAbTestOverrideDialog.Companion.newInstance(keys.get(pos))
							.show(getActivity(), getActivity().getSupportFragmentManager(), "FirebaseDialog");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Same arrangement as the newer A/B spinner, but over the deprecated base keys and opening the
	 * deprecated override dialog.
	 */
	private void setupFirebaseAbSpinner() {

		List<String> firebaseKeys = AbTestsManager.INSTANCE.getDeprecatedBaseKeys();
		firebaseKeys.add(0, "Select a test");

		final List<String> keys = firebaseKeys;

		final ArrayAdapter<String> testKeyAdapter = new ArrayAdapter<>(getActivity(),
				R.layout.debug_dialog_spinner_item, keys);
		firebaseOverridesSpinner = (Spinner) rootLayout.findViewById(R.id.firebase_overrides_spinner);
		firebaseOverridesSpinner.setAdapter(testKeyAdapter);
		firebaseOverridesSpinner.setSelection(0);

		firebaseOverridesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Logger.logDebug(TAG, "onItemSelected: " + pos + ", " + id);
				if (pos > 0) {
					DeprecatedFirebaseAbTestOverrideDialog.Companion.newInstance(keys.get(pos))
							.show(getActivity(), getActivity().getSupportFragmentManager(), "FirebaseDialog");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

    /**
     * Selects the option matching the static selectedLatency, so reopening the dialog shows the
     * delay still in effect.
     */
    private void setupLatencySpinner() {
    	ArrayAdapter<String> latencyAdapter = new ArrayAdapter<>(getActivity(), R.layout.debug_dialog_spinner_item, latencyOptions);
    	additionalLatencySpinner.setAdapter(latencyAdapter);
        
        for (int i = 0; i < latencyOptions.length; ++i) {
        	if (selectedLatency.equals(latencyOptions[i])) {
        		additionalLatencySpinner.setSelection(i);
        	}
        }
    }

	/**
	 * Registering again after unregistering leaves a single registration however often this method
	 * runs; onDestroy removes it.
	 */
	private void refreshAbTestOverrides() {
		SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.abOverridesKey, Context.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
		prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);

		StringBuilder prefText = new StringBuilder();
		// Each stored override becomes a "key:value" line; when no overrides are stored the text
		// is empty and the view is hidden.
		for (String key : prefs.getAll().keySet())
			prefText.append(key).append(":").append(prefs.getString(key, "")).append("\n");

		if (prefText.toString().length() > 0) {
			abTestOverridesView.setVisibility(View.VISIBLE);
			abTestOverridesView.setText(prefText.toString());
		} else {
			abTestOverridesView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies each stored flag into its checkbox; saveDebugSettings writes the same checkboxes
	 * back, so a new toggle needs a line in both methods.
	 */
	private void loadDebugToggles() {
		StateUtils stateUtils = new StateUtils();

		deviceFeaturesCheckBox.setChecked(AppInstance.getInstance().isInitialized());
		showInternalNamesCheckBox.setChecked(AppInstance.getInstance().isStarted());
        shareActionCheckBox.setChecked(stateUtils.isShareFeature());
        algoliaProdIndexCheckBox.setChecked(stateUtils.isEnableAlgoliaProdIndex());
        enableNavBarCheckBox.setChecked(stateUtils.isUseNavBar());
        enableNotificationCenterCheckBox.setChecked(stateUtils.isEnableNotificationCenter());

        dfpDebugCheckBox.setChecked(stateUtils.isAdMobDfpDebug());
		dfpEnvQaCheckBox.setChecked(stateUtils.isDfpEnvQa());
		adsenseDebugCheckBox.setChecked(stateUtils.isAdSenseDebug());
		googlePlayCheckBox.setChecked(stateUtils.isGooglePlayCheck());
		logApiCheckBox.setChecked(stateUtils.isLogApiCheck());
		smaatoTestCheckBox.setChecked(stateUtils.isSmaatoTestAds());
		debugSrpAdListCheckBox.setChecked(stateUtils.isSrpAdListDebug());
		analyticsOverlayCheckBox.setChecked(stateUtils.isShowAnalyticsOverlay());
		reportWifiConnectedCheckBox.setChecked(stateUtils.isReportWifiConnected());

		useMapSearchCheckBox.setChecked(stateUtils.isUseMapSearch());
		disableAdsenseCheckBox.setChecked(stateUtils.isDisableAdSense());
		disableAfshCheckBox.setChecked(stateUtils.isDisableAfsh());
		disableDfpCheckBox.setChecked(stateUtils.isDisableDfp());
		disablePrebidCheckBox.setChecked(stateUtils.isDisablePrebid());
		disableSmaatoCheckBox.setChecked(stateUtils.isDisableSmaato());
		disablePartnershipCheckBox.setChecked(stateUtils.isDisablePartnership());
		disableLibertyCheckBox.setChecked(stateUtils.isDisableLiberty());
        libertyForceBackfillCheckBox.setChecked(stateUtils.isLibertyForceBackfill());
		disableLeakCanaryCheckBox.setChecked(stateUtils.isDisableLeakCanary());
	}

	/**
	 * Runs on Done: writes the toggles, shows the Liberty toasts, applies the dirty server, GA and
	 * DFP choices, saves the numeric and text fields, stores the draft delay, dismisses the
	 * dialog, notifies the listener and finally resets the API clients.
	 */
	private void saveDebugSettings() {
		StateUtils stateUtils = new StateUtils();

		AppInstance.getInstance().setDeviceFeaturesEnabled(deviceFeaturesCheckBox.isChecked());
		AppInstance.getInstance().setShowInternalNames(showInternalNamesCheckBox.isChecked());
        stateUtils.setShareFeature(shareActionCheckBox.isChecked());
        stateUtils.setEnableAlgoliaProdIndex(algoliaProdIndexCheckBox.isChecked());
        stateUtils.setUseNavBar(enableNavBarCheckBox.isChecked());
        stateUtils.setEnableNotificationCenter(enableNotificationCenterCheckBox.isChecked());

		stateUtils.setAdMobDfpDebug(dfpDebugCheckBox.isChecked());
		stateUtils.setDfpEnvQa(dfpEnvQaCheckBox.isChecked());
		stateUtils.setAdSenseDebug(adsenseDebugCheckBox.isChecked());
		stateUtils.setGooglePlayCheck(googlePlayCheckBox.isChecked());
		stateUtils.setLogApiCheck(logApiCheckBox.isChecked());
		stateUtils.setShowAnalyticsOverlay(analyticsOverlayCheckBox.isChecked());
		stateUtils.setSmaatoTestAds(smaatoTestCheckBox.isChecked());
		stateUtils.setSrpAdListDebug(debugSrpAdListCheckBox.isChecked());
		stateUtils.setReportWifiConnected(reportWifiConnectedCheckBox.isChecked());
		stateUtils.setUseMapSearch(useMapSearchCheckBox.isChecked());
		stateUtils.setDisableDfp(disableDfpCheckBox.isChecked());
		stateUtils.setDisablePrebid(disablePrebidCheckBox.isChecked());
		stateUtils.setDisableAdSense(disableAdsenseCheckBox.isChecked());
		stateUtils.setDisableAfsh(disableAfshCheckBox.isChecked());
		stateUtils.setDisableSmaato(disableSmaatoCheckBox.isChecked());
		stateUtils.setDisablePartnership(disablePartnershipCheckBox.isChecked());
		stateUtils.setDisableLiberty(disableLibertyCheckBox.isChecked());

        stateUtils.setLibertyForceBackfill(libertyForceBackfillCheckBox.isChecked());

		stateUtils.setDisableLeakCanary(disableLeakCanaryCheckBox.isChecked());

        // The config source was already stored by its listener; this only reports the current
        // source, with the variation when it is Production, and asks for a restart.
        if (libertyConfigDirty) {
            String configSource = stateUtils.getLibertyConfigSource();

            final StringBuilder sb = new StringBuilder();
            sb.append("Liberty configuration source: ").append(configSource);

            if (configSource.equals(StateUtils.LibertyConfigSource.Production.toString())) {
                sb.append(" Test Variation: ").append(getLibertyTestVariation());
            }

            ViewUtils.showToast(sb.toString(), Toast.LENGTH_LONG);

            ViewUtils.showToast("RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n" +
                    "RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED RESTART REQUIRED \n",
                Toast.LENGTH_LONG);
        }

        // The variation preference was already written by its listener; these toasts only report
        // it.
        if (libertyVariationDirty) {
            ViewUtils.showToast("DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n" +
                    "DO NOT RESTART DO NOT RESTART DO NOT RESTART DO NOT RESTART \n",
                    Toast.LENGTH_LONG);

            ViewUtils.showToast("Liberty Test Variation: " + getLibertyTestVariation(), Toast.LENGTH_LONG);
        }

		// Applies the staged server, then reads the key back from AppSettingsManager for the
		// toast, so the toast shows what was actually stored.
		if (serverDirty) {
			applyServerChange();
			ViewUtils.showToast("Changed server to " + AppSettingsManager.getInstance()
					.getServerKey(), Toast.LENGTH_LONG);
		}

		// The GA key is stored before the tracker restarts, so the tracker starts with the new
		// key.
		if (gaDirty) {
			AppSettingsManager.getInstance().setGaKey(selectedGaKey);
			AnalyticsTracker.restart();
			ViewUtils.showToast("Changed GA Key to " + AppSettingsManager.getInstance().getGaKey(), Toast.LENGTH_LONG);
		}
		
		if (dfpDirty) {
			AppSettingsManager.getInstance().setDfpContentType(selectedDfpKey);
			ViewUtils.showToast("Changed DFP content to " +
					AppSettingsManager.getInstance().getDfpContentType(), Toast.LENGTH_LONG);
		}

		// One editor is reused for all fields below; each apply writes the edits gathered so far,
		// so a parse failure in one block still keeps the values saved before it.
		Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        // Each number is parsed in its own try block, so text such as "abc" only logs an error and
        // keeps the previously stored value while the remaining fields are still saved.
        try {
            maxSearchRepositories = Integer.parseInt(searchMaxRepositoriesField.getText().toString());
            editor.putInt("maxSearchResultRepositories", maxSearchRepositories);
            editor.apply();
        } catch (NumberFormatException e) {
            Logger.logError(TAG, "An error occurred trying to save max number of Search Result Repositories");
        }

        try {
            maxSearchHistograms = Integer.parseInt(searchMaxHistogramsField.getText().toString());
            editor.putInt("maxSearchHistograms", maxSearchHistograms);
            editor.apply();
        } catch (NumberFormatException e) {
            Logger.logError(TAG, "An error occurred trying to save max number of Search Histograms");
        }

        try {
        	diskCacheSize = Integer.parseInt(diskCacheSizeField.getText().toString());
			editor.putInt("DiskCacheSize", diskCacheSize);
			editor.apply();
        } catch (NumberFormatException e) {
            Log.e(TAG, "An error occurred trying to save disk cache settings!", e);
        }

		try {
			vipOffScreenPageLimit = Integer.parseInt(vipOffScreenPageLimitField.getText().toString());
			editor.putInt("VIPOffScreenPageLimit", vipOffScreenPageLimit).apply();
		} catch (NumberFormatException e) {
			Log.e(TAG, "An error occurred while trying to save VIP image off screen page limit");
		}

		try {
			zoomOffScreenPageLimit = Integer.parseInt(zoomOffScreenPageLimitField.getText().toString());
			editor.putInt("ZoomOffScreenPageLimit", zoomOffScreenPageLimit).apply();
		} catch (NumberFormatException e) {
			Log.e(TAG, "An error occurred while trying to save Zoom off screen page limit");
		}

		try {
			srpStaleTime = Integer.parseInt(srpStaleTimeField.getText().toString());
			editor.putInt("ad_list_stale_time", srpStaleTime).apply();
		} catch (NumberFormatException e) {
			Log.e(TAG, "An error occurred while trying to save SRP stale time limit");
		}

        try {
            // The id fields are saved as plain strings, so any text, empty text included, is
            // stored.
            savedSearchIdValue = savedSearchIdField.getText().toString();
            bumpUpIdValue = bumpUpIdField.getText().toString();
            watchlistIdValue = watchlistIdField.getText().toString();
            editor.putString("SavedSearchIdToPush", savedSearchIdValue);
            editor.putString("BumpUpIdToPush", bumpUpIdValue);
            editor.putString("WatchlistFomoIdToPush", watchlistIdValue);

            editor.apply();
        } catch (NumberFormatException e) {
            Log.e(TAG, "An error occurred trying to save disk cache settings!", e);
        }

		// The two A/B strings are trimmed before storing; the AdSense forced query is stored as
		// typed.
		editor.putString("abTestForcedOptions", abTestForcedOptionsField.getText().toString().trim());
		editor.putString("abTestGroup", abTestGroupField.getText().toString().trim());
		editor.putString("AdSenseDebugForcedQuery", adsenseForcedQueryField.getText().toString());
		editor.apply();

		// Integer.valueOf throws on text that is not a number; the exception reaches the catch in
		// onClick, so the dismiss, listener call and client resets below are skipped while the
		// settings saved above stay written.
		AppSettingsManager.getInstance().setDraftAdDelay(Integer.valueOf(postAdNotificationMinutesField.getText().toString()));

		// The listener gets true when any of the three staged choices changed.
		this.dismiss();
		if (dialogListener != null) {
			dialogListener.onDebugDialogFinished(serverDirty || gaDirty || dfpDirty);
		}
		
		// The service clients and the API session are reset on every Done, not only when the
		// server changed, so the interceptors and settings written above are picked up by new
		// clients.
		CapiServiceFactory.resetClients();
		PapiServiceFactory.resetClients();
		ApiServiceFactory.invalidateClient();
		ApiRepositoryImpl.getDefault().clearSession();
	}
	
	/**
	 * Logs out while the previous server key is still stored, then switches the key, reloads
	 * config and endpoint, restarts analytics, clears the general, search repository and histogram
	 * caches, reloads the push registration id for the new server and posts a HideEvent.
	 */
	private void applyServerChange() {
		UserAccountManager.getInstance().logout();
		AppSettingsManager.getInstance().setServerKey(selectedServer);
		AppInstance.getInstance().resetAppConfig();
		AppSettingsManager.getInstance().loadEndpoint();
		AnalyticsTracker.restart();
		MiscUtils.clearAllCaches();
        new SearchRepositoryCache().clearAll();
        SearchHistogramCache.getInstance().clear();

		FcmRegistrationStore.getInstance().loadRegistrationId(selectedServer);
		EventBus.getDefault().post(new HideEvent());
	}

	/**
	 * Each row is HTML parsed with Html.fromHtml and added as a TextView; dividers separate the
	 * groups.
	 */
	private void showDeviceInfo() {
		String localeName = Locale.getDefault().toString();
		LinearLayout layout = (LinearLayout) rootLayout.findViewById(R.id.info_section);
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Locale:</b> %s", localeName))));
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String density = "";
		
		// Known density buckets get their short name; any other value is shown as its raw dpi
		// number, for example 420.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM: density = "mdpi"; break;
		case DisplayMetrics.DENSITY_TV: density = "tvdpi"; break;
		case DisplayMetrics.DENSITY_XXXHIGH: density = "xxxhdpi"; break;
		case DisplayMetrics.DENSITY_XXHIGH: density = "xxhdpi"; break;
		case DisplayMetrics.DENSITY_XHIGH: density = "xhdpi"; break;
		case DisplayMetrics.DENSITY_HIGH: density = "hdpi"; break;
		case DisplayMetrics.DENSITY_LOW: density = "ldpi"; break;
		default: density = Integer.toString(metrics.densityDpi); break;
		}
		
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Display density:</b> %s", density))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Display size:</b> %dx%d", metrics.widthPixels, metrics.heightPixels))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>User-Agent:</b> %s", AppSettingsManager.getInstance().getUserAgent()))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Google Play Version:</b> %s", GooglePlayServicesHelper.getVersionName()))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Google Play Version Code:</b> %d", GooglePlayServicesHelper.getVersionCode()))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Google Play Status:</b> %s", GooglePlayServicesHelper.getInstance().getErrorString()))));

		Date firstLaunchDate = AppSettingsManager.getInstance().getFirstTimeAppUsed();
		// A null first-launch date is shown as "not yet initialized" instead of being formatted.
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>App First Launched:</b> %s",
			firstLaunchDate != null ? SimpleDateFormat.getDateTimeInstance().format(firstLaunchDate) : "not yet initialized"))));



		layout.addView(createDivider());
		
		ETagPrefs eTags = new ETagPrefs();
		String categoryETag = eTags.getCategoriesETag();
		String locationETag = eTags.getLocationsETag();
		int catCount = CategoryManager.getInstance().getCategoryCount();
		// A count of -1 is shown as "N/A"; any other value as its number.
		String catString = catCount == -1 ? "N/A" : String.valueOf(catCount);

		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Categories:</b> %s", catString))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Category eTag:</b> %s", categoryETag))));

		layout.addView(createDivider());

		int locCount = LocationManager.getInstance().getLocationCount();
		String locCountStr = locCount == -1 ? "N/A" : String.valueOf(locCount);
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Locations:</b> %s", locCountStr))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>Location eTag:</b> %s", locationETag))));

		layout.addView(createDivider());
		
		layout.addView(createInfoRow(Html.fromHtml("<h2>" + "Network Usage Since Last Boot" + "</b>")));

		// Byte counts are divided by 1024 with integer division, so they are whole kB rounded
		// down: 1536 bytes show as 1.
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>kB Received By App:</b> %s", NumberFormat.getInstance().format((TrafficStats.getUidRxBytes(android.os.Process.myUid()) / 1024))))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>kB Sent By App:</b> %s", NumberFormat.getInstance().format((TrafficStats.getUidTxBytes(android.os.Process.myUid()) / 1024))))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>kB Received By Device:</b> %s", NumberFormat.getInstance().format((TrafficStats.getTotalRxBytes() / 1024))))));
		layout.addView(createInfoRow(Html.fromHtml(String.format("<b>kB Sent By Device:</b> %s", NumberFormat.getInstance().format((TrafficStats.getTotalTxBytes() / 1024))))));

		layout.addView(createDivider());

		layout.addView(createInfoRow(Html.fromHtml("<h2>Disk Usage</b>")));

		// collectDiskUsage appends to the shared diskUsageHtml field, so it is cleared between the
		// two directories to keep each listing separate.
		collectDiskUsage(getContext().getCacheDir());
		layout.addView(createInfoRow(Html.fromHtml(String.format("<h3>Cache dir:</h3><br>%s", diskUsageHtml))));
		diskUsageHtml = "";

		collectDiskUsage(getContext().getExternalCacheDir());
		layout.addView(createInfoRow(Html.fromHtml(String.format("<h3>External cache dir:</H3><br>%s", diskUsageHtml))));
	}

	/**
	 * Accumulator that collectDiskUsage appends to across its recursive calls; callers read it
	 * after the call and clear it themselves.
	 */
	String diskUsageHtml = "";
	// Appends an HTML listing of the directory tree to diskUsageHtml; returns the total size of the tree.
	public long collectDiskUsage(File dir) {
		long dirSize = 0;
		long subDirsSize = 0;
		String subDirs = "";

		if (dir == null) {
			return 0;
		}

		// Files add their length to this directory's own size; subdirectories are recursed, and
		// their totals collected as lines in subDirs. For a directory A holding a 100-byte file
		// and a subdirectory B with a 2048-byte file, the recursion appends "B 2 kB" first, then A
		// appends "A 100 Bytes" and its summary line "B 2 kB", and 2148 is returned.
		for (File file : dir.listFiles()) {
			if(file != null && file.isDirectory()) {
				subDirs += "<b>" + getRelativePath(file) + "</b> ";
				long subDirSize = collectDiskUsage(file);
				subDirsSize += subDirSize;
				subDirs += formatByteSize(subDirSize) + "<br>";
			} else if (file != null && file.isFile()) {
				dirSize += file.length();
			}
		}

		// The directory's own line shows only the files directly inside it; its subdirectories'
		// totals follow on the summary lines from subDirs.
		diskUsageHtml += "<b>" + getRelativePath(dir) + "</b> ";
		diskUsageHtml += formatByteSize(dirSize) + "<br>";

		diskUsageHtml += subDirs;

		// The returned total covers the whole tree, which is what the parent shows on this
		// directory's summary line.
		return dirSize + subDirsSize;
	}

	/**
	 * Each "name/" segment of the absolute path becomes "--", remaining slashes are dropped and
	 * the first six dashes removed, so depth shows as dashes: "/a/b/c/d/e" becomes "/--------e",
	 * then "--------e", then "--e".
	 */
	private String getRelativePath(File dir) {
		String path = dir.getAbsolutePath();
		path = path.replaceAll("([^\\/;]+\\/)", "--");
		path = path.replace("/", "");
		return path.replaceFirst("------", "");
	}

	/**
	 * The unit index is floor(log base 1024 of size): 1536 gives 1 and shows "1.5 kB", 1,048,576
	 * gives 2 and shows "1 MB"; zero or negative sizes return "0 Bytes" before the logarithm is
	 * taken.
	 */
	public static String formatByteSize(long size) {
		if(size <= 0) return "0 Bytes";
		final String[] units = new String[] { "Bytes", "kB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Rows are full width, 12dp text in the black color resource.
	 */
	private TextView createInfoRow(CharSequence text) {
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setTextColor(getActivity().getResources().getColor(R.color.black));
		return textView;
	}

	/**
	 * Inflated with rootLayout as parent only to get LinearLayout.LayoutParams, which the casts
	 * below need; the view is not attached until the caller adds it, and it gets 10dp above and
	 * below.
	 */
	private View createDivider() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.basic_divider, rootLayout, false);
		((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = ViewUtils.dpToPx(getActivity(), 10);
		((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = ViewUtils.dpToPx(getActivity(), 10);
		return view;
	}

	@Override
	public void onClick(View view) {
		// One StateUtils instance serves the branches that change stored state; each branch
		// matches one button id.
		StateUtils stateUtils = new StateUtils();

		if (view.getId() == R.id.reset_login_timer) {
			UserAccountManager.getInstance().expireLoginTimestamp();
            ViewUtils.showToast("Login timer reset", Toast.LENGTH_LONG);
		} else if (view.getId() == R.id.clear_user_token) {
			UserAccountManager.getInstance().invalidateUserToken();
            ViewUtils.showToast("User token reset", Toast.LENGTH_LONG);
		} else if (view.getId() == R.id.reset_first_log) {
			// The cast picks the Date overload; the toast says the date is reset to now.
			AppSettingsManager.getInstance().setFirstTimeAppUsed((Date) null);
            ViewUtils.showToast("First time use date reset to now", Toast.LENGTH_LONG);
		} else if (view.getId() == R.id.reset_save_search_reminder) {
			new SaveSearchReminder().resetCounts();
        } else if (view.getId() == R.id.reset_navbar_tutorial) {
            stateUtils.setNavBarTutorialShown(false);
        } else if (view.getId() == R.id.reset_mb_profile_tooltip) {
            stateUtils.setMessageBoxProfileTooltipDismissed(false);
		} else if (view.getId() == R.id.invalidate_saved_category_location) {
			// Writes the same fixed id into the saved search and post-ad category and location
			// settings and into the recent search URL.
			stateUtils.setSearchCategoryId("1383598277");
			stateUtils.setPostAdCategoryId("1383598277");
			stateUtils.setSearchLocationIds(MiscUtils.toSingletonList("1383598277"));
			stateUtils.setPostAdLocationId("1383598277");
			// A URL that has locationId gets its number replaced, otherwise "&locationId=" plus
			// the id is appended; categoryId is handled the same way, so any non-null URL is
			// stored with both parameters set, for example "q=x&locationId=5" gains the new
			// locationId and an appended categoryId. A null URL is left unchanged.
			String recentSearchUrl = stateUtils.getRecentSearchUrl();
			if (recentSearchUrl != null && recentSearchUrl.contains("locationId")) {
				recentSearchUrl = recentSearchUrl.replaceAll("locationId=[0-9]+", "locationId=1383598277");
			} else if (recentSearchUrl != null) {
				recentSearchUrl += "&locationId=1383598277";
			}
			if (recentSearchUrl != null && recentSearchUrl.contains("categoryId")) {
				recentSearchUrl = recentSearchUrl.replaceAll("categoryId=[0-9]+", "categoryId=1383598277");
				stateUtils.setRecentSearchUrl(recentSearchUrl);
			} else if (recentSearchUrl != null) {
				recentSearchUrl += "&categoryId=1383598277";
				stateUtils.setRecentSearchUrl(recentSearchUrl);
			}

			// The post-ad draft is cleared too, when one exists.
			if (DraftAd.getInstance() != null)
				DraftAd.getInstance().clear();

            ViewUtils.showToast("Saved category and location ids set to invalid values!", Toast.LENGTH_LONG);
		} else if (view.getId() == R.id.reload_location_tree) {
			// The locations ETag is cleared before the refresh, together with the cleared manager,
			// so the location tree is fetched again; the callback ignores both outcomes.
			new ETagPrefs().setLocationsETag(null);
            LocationManager.getInstance().clear();
            LocationManager.getInstance().refresh(new ApiCallback<Void>() {
				@Override
				public void onSuccess(Void result) {
				}

				@Override
				public void onError(ApiError error) {
				}
			});

			ViewUtils.showToast("Location Repository reset", Toast.LENGTH_LONG);
		} else if (view.getId() == R.id.send_saved_search_notification) {
			sendSavedSearchNotification();
		} else if (view.getId() == R.id.reset_xpromo_dialog_conditions) {
			resetXpromoConditions();
		} else if (view.getId() == R.id.reset_xpromo_dialog_timestamp_30) {
			resetXpromoTimestamp();
		} else if (view.getId() == R.id.send_bump_up_notification) {
			sendBumpUpNotification();
		} else if (view.getId() == R.id.send_watchlist_fomo_notification) {
			sendWatchlistFomoNotification();
		} else if (view.getId() == R.id.send_marketing_push) {
			sendMarketingPush();
		} else if (view.getId() == R.id.view_firebase_button) {
            FirebaseConfigValuesDialog.Companion.newInstance()
                    .show(getActivity(), getActivity().getSupportFragmentManager(), "FirebaseDialog");
        } else if (view.getId() == R.id.change_oauth_response_submit) {
			// Runs the shared id provider calls on a new single-thread executor instead of the UI
			// thread; an empty field clears the stored token, anything else is stored with the
			// current time.
			Executors.newSingleThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					if (SharedIdProvider.Companion.getProvider().isAvailable()) {
						ViewUtils.showToast("Saving new auth response...", Toast.LENGTH_SHORT);
						if (TextUtils.isEmpty(changeOauthResponseField.getText().toString())) {
							SharedIdProvider.Companion.getProvider().clear();
						} else {
							SharedIdProvider.Companion.getProvider().storeToken(changeOauthResponseField.getText().toString(), System.currentTimeMillis());
						}
					} else {
						ViewUtils.showToast("SharedIdContentProvider is not enabled!", Toast.LENGTH_SHORT);
					}
				}
			});
		} else if (view.getId() == R.id.change_oauth_response_local_submit) {
			// Parses the field as OauthAuthentication JSON with Gson, saves it through StateUtils
			// and into the LoginData preferences with commit; any exception, such as malformed
			// JSON, only shows the failure toast.
			try {
				final GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				OauthAuthentication auth = gson.fromJson(changeOauthResponseField.getText().toString(), OauthAuthentication.class);
				new StateUtils().saveOauthAuthentication(auth);

				SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
				Editor editor = prefs.edit();

				editor.putString("oauthAccessToken", auth.getAccessToken());
				editor.putString("oauthRefreshToken", auth.getRefreshToken());
				// The stored time is now plus the expiry in milliseconds: an expiry of 3600
				// seconds stores now + 3,600,000.
				editor.putLong("oauthTokenFetchTime", System.currentTimeMillis() + auth.getExpirationTimeInSeconds() * 1000);

				editor.commit();

				ViewUtils.showToast("Saved oauth token to local storage!", Toast.LENGTH_SHORT);
			} catch (Exception e) {
				ViewUtils.showToast("Exception saving oauth token to local storage!", Toast.LENGTH_SHORT);
			}
		} else if (view.getId() == R.id.done) {
			// Any exception while saving is shown as a toast and logged, and the dialog stays
			// open.
			try {
				saveDebugSettings();
			} catch (Exception e) {
				ViewUtils.showToast("An error occurred!", Toast.LENGTH_SHORT);
				Log.e(TAG, "An error occurred!", e);
			}
		} else if (view.getId() == R.id.cancel) {
			// Cancel only dismisses; settings the listeners already stored, such as SSL mode,
			// latency and the Liberty source, stay in effect.
			dismiss();
		}
	}

    /**
     * Clears the clicked-through flag and sets the next display time to 0.
     */
    private void resetXpromoConditions() {
        new StateUtils().setXPromoDialogClickedThrough(false);
        new StateUtils().setXPromoDialogNextDisplayTimestamp(0L);
    }

    private void resetXpromoTimestamp() {
        // Schedules the next cross promo display 30 * 1000 = 30,000 ms from now.
        new StateUtils().setXPromoDialogNextDisplayTimestamp(System.currentTimeMillis() + 30 * 1000);
    }

	/**
	 * Builds a fake bump-up push whose "title" holds a JSON string with the body and
	 * action-loc-key, plus the ad id under "adId", and hands it straight to the bump-up handler.
	 */
	private void sendBumpUpNotification() {
		String id = bumpUpIdField.getText().toString();
		Bundle payloadBundle = new Bundle();
		payloadBundle.putString("title", "{\"body\":\"Your ad " + id + " could use better visibility!\",\"action-loc-key\":\"strViewBtn\"}");
		payloadBundle.putString("adId", id);
		BumpUpPushHandler.getInstance().handlePush(payloadBundle);
	}

	/**
	 * Same payload shape as the bump-up push, with the saved search id under "alertId", passed to
	 * the saved search handler.
	 */
	private void sendSavedSearchNotification() {
		String id = savedSearchIdField.getText().toString();
		Bundle payloadBundle = new Bundle();
		payloadBundle.putString("title", "{\"body\":\"Your search " + id + " has new results!\",\"action-loc-key\":\"strViewBtn\"}");
		payloadBundle.putString("alertId", id);
		new SavedSearchNotificationHandler().handleSavedSearchPush(payloadBundle);
	}

	/**
	 * Uses a plain "title" and an "alert" text, with the ad id under "AdId", passed to the
	 * favorites handler.
	 */
	private void sendWatchlistFomoNotification() {
		String id = watchlistIdField.getText().toString();
		Bundle payloadBundle = new Bundle();
		payloadBundle.putString("title", "Act fast");
		payloadBundle.putString("alert", "Ad " + id + " has a lot of interest. Contact the seller now.");
		payloadBundle.putString("AdId", id);
		new FavoritesFomoPushHandler().handlePush(payloadBundle);
	}

	/**
	 * Sends the typed message as "gcm.notification.body" and the typed link as "AppLink" to the
	 * marketing push handler, with a fixed title.
	 */
	private void sendMarketingPush() {
		String message = marketingPushMessageField.getText().toString();
		String link = marketingPushLinkField.getText().toString();
		Bundle payload = new Bundle();
		payload.putString("title", "marketing title");
		payload.putString("gcm.notification.body", message);
		payload.putString("AppLink", link);
		new MarketingPushHandler().handleMessage(payload);
	}

	@Override public void onDestroy() {
		// Removes the listener that refreshAbTestOverrides registered, so the preference file
		// stops calling back into this fragment.
		AppInstance.getInstance().getSharedPreferences(AppSettingsManager.abOverridesKey, Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
		super.onDestroy();
	}
}
