/*
 * Collects a name, alert channels (email and push) and an alert frequency for a search URL, then
 * builds a SavedSearch and hands it to SavedSearchManager. newInstance stores the URLs in the
 * arguments and sets the static tutorial flag. onCreateView reads the arguments, builds a default
 * name and adds one radio button per frequency, using each button's index as its view id. A save
 * click validates the name and calls submitSearch. If the user is not logged in, submitSearch
 * starts login instead, and the sticky SavedSearchResultEvent delivered after onResume runs it
 * again. The manager reports back through onSearchInserted or onApiError on the save listener,
 * which is registered in onStart and cleared in onStop.
 */
package com.ebay.app.search.savedSearch.fragments;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.push.PushProviderFactory;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.savedSearch.AlertFrequencyProvider;
import com.ebay.app.search.savedSearch.events.ReminderCollapseEvent;
import com.ebay.app.search.savedSearch.events.SavedSearchResultEvent;
import com.ebay.app.search.savedSearch.manager.SavedSearchListeners;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchAlertType;
import com.ebay.app.settings.activities.SettingsActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The dialog used to collect a name for a search we wish to save.
 */
public class SaveSearchDialog extends BaseDialogFragment
    implements BaseDialogFragment.ResultListener, BaseDialogFragment.ButtonClickListener, BaseDialogFragment.ViewActionListener, SavedSearchListeners.SaveListener {

    /**
     * Log tag used only for the info line written when a save is sent.
     */
    private static final String TAG = "b";
    /**
     * Static, so the value from the most recent newInstance call is seen by every instance. It
     * chooses the tutorial success layout and the login request code, and it is sent with each
     * analytics event.
     */
    private static boolean showTutorial = false;

    // Shown while the search is being saved.
    private View progressBar;

    // Save and cancel buttons, disabled while saving.
    private Button saveButton;
    private Button cancelButton;

    // The EditText where we collect the name for the search.
    private MaterialEditText nameEditText;
    /**
     * Captured so setControlsEnabled can set the key listener to null to block typing while saving
     * and put it back afterwards. It stays null when the name field is hidden.
     */
    private KeyListener nameKeyListener;

    // Checkbox for if we want to send email
    private CheckBox emailCheckBox;

    // Checkbox for if we want to send push
    private CheckBox pushCheckBox;

    // Frequencies
    private RadioGroup frequencyGroup;
    private ViewGroup frequencyContainer;
    /**
     * Labels and values are parallel arrays from the frequency provider, and the radio button with
     * id i stands for index i in both. The loop in populateFrequencies is driven by the length of
     * the labels array.
     */
    private String[] frequencyLabels;
    private String[] frequencyValues;
    /**
     * Index of the last checked frequency, or -1 after the radio group is cleared. It starts at 0
     * by field default and is read when building analytics labels.
     */
    private int selectedFrequencyIndex;
    /**
     * Written in onSearchInserted and read in onClick to decide whether the positive button of the
     * success dialog opens settings.
     */
    private boolean hasAlertSettings; //indicates if there is anything to set in Settings/Notifications panel

    /*
     * If we see that the user is trying to change the collected name for the search, we assign this
     * listener to incoming events from the name text field until we have a valid name.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-runs validation on every edit, so the error message updates as the user types.
            validateName();
        }
    };

    private String searchUrl;
    /**
     * Frequency value sent with the alerts, where "0" means no alerts. It is set in submitSearch
     * and kept across recreation through the instance state.
     */
    private String frequency;
    private String thumbnailUrl;

    /**
     * Failure callback from SavedSearchManager. It logs the failure, re-enables the form and
     * either sends the user to login or shows an error.
     */
    @Override
    public void onApiError(ApiErrorCode code) {
        // Track failure
        new AnalyticsBuilder()
                .setPageName("SaveSearch")
                .setUrl(searchUrl)
                .setLabel(getSelectedFrequencyLabel())
                .setDimension(151, showTutorial ? "Yes" : "No")
                .trackSecondaryAction("SaveSearchFail");

        // Hide the progress
        hideProgress();

        // A session timeout is handled here with a login redirect, so showError only receives the
        // other error codes from this path.
        if(code == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
            // If there was a session timeout error, show the login dialog.
            if(getActivity() != null) {
                ((NavigationDrawerActivity) getActivity()).gotoLoginActivity(null, getString(R.string.SessionTimeoutMessage));
            }
        }
        else {
            // Else show error message
            showError(code);
        }

    }

    @Override
    public void onSearchInserted(SavedSearch search, int rowId) {
        // Track success
        new AnalyticsBuilder()
                .setPageName("SaveSearch")
                .setSearchParameters(SearchParametersFactory.getInstance().createSearchParameters(searchUrl))
                .setUrl(searchUrl)
                .setLabel(getSelectedFrequencyLabel())
                .setDimension(151, showTutorial ? "Yes" : "No")
                .trackSecondaryAction("SaveSearchSuccess");

        // Both the activity check and the config flag must pass before the Apptentive event is
        // engaged.
        if(AppConfig.instanceOf().isEditAllowed() && getActivity() != null) {
            Apptentive.engage(getActivity(), "Save_Search");
        }

        // Check push enablement
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        // The preference defaults to true when it was never written, so only an explicit opt-out
        // counts as push being off.
        boolean pushEnabled = sharedPreferences.getBoolean("EnablePushNotificationForSavedSearch", true);
        boolean needsDeviceNotifications = false;

        //device notifications are needed when
        //1. push alert is enabled
        //2. email alert is disabled
        //3. push is disabled for all communications
        if  (isPushAlertEnabled() && !isEmailAlertEnabled(  ) && !pushEnabled) {
            needsDeviceNotifications = true;
        }

        AlertDialogFragment alert;
        // The tutorial path uses a fixed layout with only an OK button and leaves hasAlertSettings
        // as it was.
        if (showTutorial){
            alert = new AlertDialogFragment.Builder("savedSearchComplete")
                    .setTitle(null)
                    .setPositiveButton(getString(R.string.OK))
                    .setPositiveListener(this.getClass())
                    .setCustomLayout(R.layout.saved_search_success_with_tutorial_layout)
                    .setCustomLayoutListener(this.getClass())
                    .build();
        }
        else{

            //we need settings if frequency is set and device notifications are needed
            hasAlertSettings = !"0".equals(frequency) && needsDeviceNotifications;
            // The "with alert" title needs both a non-zero frequency and the config flag. A "0"
            // frequency always gets the plain title.
            String title =  (!"0".equals(frequency) && AppConfig.instanceOf().isReplyAllowed()) ?
                    getString(R.string.SavedSearchCompleteWithAlertDialogTitle) :
                            getString(R.string.SavedSearchCompleteDialogTitle);
            int customLayout;
            // A "0" frequency picks the plain success layout. Otherwise the layout depends on
            // whether device notifications are needed.
            if ("0".equals(frequency)) {
                customLayout = R.layout.saved_search_success_layout;
            } else {
                if (needsDeviceNotifications) {
                    customLayout = R.layout.saved_search_with_alert_no_setting_success_layout;
                } else {
                    customLayout = R.layout.saved_search_with_alert_success_layout;
                }
            }

            // When settings are needed, the dialog offers Go to Settings and No Thanks and can be
            // cancelled. Otherwise it shows a single OK button. Both versions pass this class as
            // their listener, under the tag "savedSearchComplete".
            alert = hasAlertSettings
                    ? new AlertDialogFragment.Builder("savedSearchComplete")
                    .setTitle(title)
                    .setPositiveButton(getString(R.string.GoToSettings))
                    .setPositiveListener(this.getClass())
                    .setNegativeButton(getString(R.string.NoThanks))
                    .setNegativeListener(this.getClass())
                    .setCancelable(true)
                    .setCancelListener(this.getClass())
                    .setCustomLayout(customLayout)
                    .setCustomLayoutListener(this.getClass())
                    .build()
                    : new AlertDialogFragment.Builder("savedSearchComplete")
                    .setTitle(title)
                    .setPositiveButton(getString(R.string.OK))
                    .setPositiveListener(this.getClass())
                    .setCustomLayout(customLayout)
                    .setCustomLayoutListener(this.getClass())
                    .build();
        }

        // Dismiss the dialog
        dismiss();

        // Collapse the reminder view
        EventBus.getDefault().post(new ReminderCollapseEvent());

        // Save the thumbnail url
        if(search.getId() != null) {
            // The thumbnail is stored under the new search's id, and only when the returned search
            // has one.
            StateUtils stateUtils = new StateUtils();
            stateUtils.putSavedSearchThumbnail(search.getId(), thumbnailUrl);
        }

        // The alert is shown after this dialog is dismissed, using the activity and fragment
        // manager still held by this fragment.
        alert.showDialog(getActivity(), getFragmentManager());
    }

    public static SaveSearchDialog newInstance(String defaultName, String searchUrl, boolean showTutorialDialog, String thumbnailUrl) {
        // Sets the shared static flag before the instance exists, so it applies to this and any
        // other live dialog.
        showTutorial = showTutorialDialog;
        Bundle args = new Bundle();
        args.putString("defaultName", defaultName);
        args.putString("searchUrl", searchUrl);
        args.putString("thumbnailUrl", thumbnailUrl);

        SaveSearchDialog instance = new SaveSearchDialog();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform title bar and applies the app's dialog style.
        setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);

        // Restore frequency
        if(savedInstanceState != null) {
            // Only the frequency is restored here. The typed name is read back in onCreateView.
            frequency = savedInstanceState.getString("frequency");
        }
    }

    /**
     * {@inheritDoc} Register this class as a listener to save search events so we know if the
     * attempt was successful or not.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Results arrive through this static listener only between onStart and onStop.
        SavedSearchManager.setSaveListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        SavedSearchManager.clearSaveListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Registration here pairs with the unregister in onPause. This lets the sticky login
        // result reach onEvent once the dialog is resumed.
        super.onResume();

        // Register the event bus
        EventBus.getDefault().register(this);
    }

    /**
     * {@inheritDoc} Dismiss ourselves if we are showing progress.
     */
    @Override
    public void onPause() {
        super.onPause();

        // A visible progress bar means a save is still in flight, and leaving the screen then
        // closes the dialog instead of keeping it.
        if(progressBar.getVisibility() == View.VISIBLE) {
            dismiss();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the typed name so it replaces the generated description after recreation.
        outState.putString("searchName", nameEditText.getText().toString());
        outState.putString("frequency", frequency);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the dialog fragment adds the returned view itself.
        View view = inflater.inflate(R.layout.saved_search_creation_dialog, container, false);

        // Grab the params from the arguments.
        Bundle arguments = getArguments();
        // The search URL drives the default name, the frequency options, the analytics and the
        // saved search itself.
        searchUrl = arguments.getString("searchUrl");
        thumbnailUrl = arguments.getString("thumbnailUrl");

        // If we have a saved instance state, get the name from that, else build it from the search url.
        String defaultName;
        // A restored name takes priority over the generated one, so user edits survive rotation.
        if(savedInstanceState != null) {
            defaultName = savedInstanceState.getString("searchName");
        }
        else {
            defaultName = buildSearchDescription(searchUrl);
        }

        // Grab the progress bar view
        progressBar = view.findViewById(R.id.progressBar);

        // Setup the save button
        saveButton = (Button)view.findViewById(R.id.done);
        saveButton.setText(R.string.Save);
        saveButton.setAllCaps(true);
        // Save goes through validation first, so a blank or duplicate name never reaches
        // submitSearch.
        saveButton.setOnClickListener(this::onSaveClicked);

        cancelButton = (Button)view.findViewById(R.id.cancel);
        cancelButton.setAllCaps(true);
        cancelButton.setOnClickListener(this::onCancelClicked);

        // Setup the name EditText and set the default name.
        nameEditText = (MaterialEditText)view.findViewById(R.id.saved_search_name);
        // When the config disables names, the field and its divider are hidden, and validateName
        // then always passes.
        if (isNameFieldEnabled()) {
            nameEditText.setText(defaultName);
            // Puts the cursor at the start of the prefilled name.
            nameEditText.setSelection(0);
            nameKeyListener = nameEditText.getKeyListener();
        } else {
            nameEditText.setVisibility(View.GONE);
            view.findViewById(R.id.saved_search_name_divider).setVisibility(View.GONE);
        }

        //If Email or Push for saved search alerts are disabled the appropriate checkbox should be hidden
        final boolean emailAlertEnabled = isEmailAlertEnabled();
        final boolean pushAlertEnabled = isPushAlertEnabled();

        // Populate the frequencies
        frequencyContainer = (ViewGroup)view.findViewById(R.id.saved_search_frequency_container);
        frequencyGroup = (RadioGroup)view.findViewById(R.id.saved_search_alert_frequency);
        frequencyGroup.setOnCheckedChangeListener(this::onFrequencyChanged);
        populateFrequencies(inflater);

        // Setup checkbox listeners
        CompoundButton.OnCheckedChangeListener checkListener = this::onAlertCheckChanged;

        // When this flag is off, the container stays hidden for good, because onAlertCheckChanged
        // only toggles it when the flag is on.
        if(!AppConfig.instanceOf().isHomeAllowed()) {
            frequencyContainer.setVisibility(View.GONE);
        }

        // Setup the email checkbox
        emailCheckBox = (CheckBox)view.findViewById(R.id.send_email_alert);
        // An available channel starts checked. An unavailable one is hidden, unchecked and
        // disabled, and setControlsEnabled keeps it disabled later.
        if(emailAlertEnabled) {
            emailCheckBox.setEnabled(true);
            emailCheckBox.setChecked(true);
        }
        else {
            emailCheckBox.setVisibility(View.GONE);
            emailCheckBox.setChecked(false);
            emailCheckBox.setEnabled(false);
        }
        // The listener is attached after the initial setChecked, so the start state does not
        // trigger onAlertCheckChanged.
        emailCheckBox.setOnCheckedChangeListener(checkListener);

        // Setup the push checkbox
        pushCheckBox = (CheckBox)view.findViewById(R.id.send_push_alert);
        if(pushAlertEnabled) {
            pushCheckBox.setEnabled(true);
            pushCheckBox.setChecked(true);
        }
        else {
            pushCheckBox.setVisibility(View.GONE);
            pushCheckBox.setChecked(false);
            pushCheckBox.setEnabled(false);
        }
        pushCheckBox.setOnCheckedChangeListener(checkListener);

        // Track the dialog view
        Uri uri = Uri.parse(searchUrl);
        // Category and location ids missing from the URL fall back to the current ones.
        String categoryId = MiscUtils.defaultIfNull(uri.getQueryParameter("categoryId"), CategoryManager.getCurrentCategoryId());
        String locationId = MiscUtils.defaultIfNull(uri.getQueryParameter("locationId"), LocationManager.getCurrentLocationId());
        new AnalyticsBuilder()
                .setSearchDetails(categoryId, locationId, null, null, null, null, null, null)
                .setDimension(151, showTutorial ? "Yes" : "No")
                .track("SaveSearch");

        return view;
    }

    private void onSaveClicked(View savedSearch) {
        if(validateName()) {
            submitSearch();
        }
    }

    private void onCancelClicked(View view) {
        // Track cancel
        new AnalyticsBuilder()
                .setPageName("SaveSearch")
                .setUrl(searchUrl)
                .trackSecondaryAction("SaveSearchCancel");

        ViewUtils.hideKeyboard(getActivity(), cancelButton);
        dismiss();
    }

    private void onFrequencyChanged(RadioGroup radioGroup, int resId) {
        updateAlertsForFrequency();
    }

    /**
     * Keeps the frequency choice in step with the channel boxes. For example, unchecking email
     * while push stays checked leaves a selection in place, or checks the first frequency if none
     * was set. Unchecking both clears the selection, sets the index to -1 and hides the container.
     */
    private void onAlertCheckChanged(CompoundButton button, boolean checked) {
        // If neither push or email is checked, disable the frequencies.
        boolean pushEmailChecked = false;
        if(emailCheckBox.isChecked() || pushCheckBox.isChecked()) {
            pushEmailChecked = true;

            // At least one frequency must be set
            if(frequencyGroup.getCheckedRadioButtonId() == -1) {
                // Id 0 is the first frequency button, because populateFrequencies uses indices as
                // ids.
                frequencyGroup.check(0);
            }
        }
        else {
            // clearCheck reports id -1 to onFrequencyChanged, where updateAlertsForFrequency
            // returns early.
            frequencyGroup.clearCheck();
            selectedFrequencyIndex = -1;
        }

        if (AppConfig.instanceOf().isHomeAllowed()) {
            frequencyContainer.setVisibility(pushEmailChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Channel availability comes from config flags. Protected so subclasses can override it, and
     * it is checked again in submitSearch and setControlsEnabled.
     */
    protected boolean isPushAlertEnabled() {
        return AppConfig.instanceOf().isMessageAllowed();
    }

    protected boolean isEmailAlertEnabled() {
        return AppConfig.instanceOf().isMyAdsAllowed();
    }

    /**
     * Builds "category, location" plus an optional query in quotes. For example, a URL with
     * categoryId, locationId and q=bike gives "CategoryName, LocationName ('bike')". A null or
     * empty URL gives an empty name.
     */
    private String buildSearchDescription(String searchUrl) {
        if(searchUrl == null || searchUrl.isEmpty()) {
            return "";
        }

        Uri uri = Uri.parse(searchUrl);
        String categoryName = MiscUtils.defaultIfNull(
                CategoryManager.getInstance().getById(uri.getQueryParameter("categoryId")).getName(),
                CategoryManager.getInstance().getById(CategoryManager.getCurrentCategoryId()).getName());
        // Non-empty latitude and longitude replace the location name with the nearby title.
        // Otherwise a missing locationId falls back to the current location's name.
        String locationName = hasNearbyLocation(uri)
                ? getResources().getString(R.string.stripe_nearby_title)
                : MiscUtils.defaultIfNull(LocationManager.getOrCreateInstance().getById(uri.getQueryParameter("locationId")).getName(),
                LocationManager.getOrCreateInstance().getById(LocationManager.getCurrentLocationId()).getName());
        // A missing q becomes an empty string, so no suffix is added.
        String query = MiscUtils.defaultIfNull(uri.getQueryParameter("q"), "");

        StringBuilder searchBuilder = new StringBuilder();
        searchBuilder.append(categoryName).append(", ").append(locationName);

        if(query != null && !query.isEmpty()) {
            searchBuilder.append(" ('").append(query).append("')");
        }

        return searchBuilder.toString();
    }

    private boolean hasNearbyLocation(Uri uri) {
        return uri.getQueryParameter("latitude") != null
                && !uri.getQueryParameter("latitude").isEmpty()
                && uri.getQueryParameter("longitude") != null
                && !uri.getQueryParameter("longitude").isEmpty();
    }

    /**
     * Gives each button the id i, so the checked id can index frequencyLabels and frequencyValues
     * directly in later code.
     */
    private void populateFrequencies(LayoutInflater inflater) {
        // Get the frequencies from the app config and the currently selected frequency.
        AlertFrequencyProvider provider = AppConfig.instanceOf().createSavedSearchConfig();
        frequencyLabels = provider.getFrequencyNames(searchUrl, getContext());
        frequencyValues = provider.getFrequencyLengths(searchUrl, getContext());

        // Add each frequency as a RadioButton
        for(int i = 0; i < frequencyLabels.length; i++) {
            RadioButton frequencyButton = (RadioButton)inflater.inflate(R.layout.saved_search_frequency_layout, frequencyGroup, false);

            frequencyButton.setText(frequencyLabels[i]);
            frequencyButton.setId(i);

            frequencyGroup.addView(frequencyButton);

            // Pre-checks the provider's default frequency for this URL.
            if(i == provider.getFrequencyIndex(searchUrl)) {
                frequencyButton.setChecked(true);
            }
        }
    }

    private void updateAlertsForFrequency() {
        // Get the selected frequency
        int selectedFrequencyResId = frequencyGroup.getCheckedRadioButtonId();
        // -1 means nothing is checked, so the index and the boxes are left as they are.
        if(selectedFrequencyResId == -1)
            return;

        selectedFrequencyIndex = selectedFrequencyResId;

        // Disable alerts if we are set to none.
        String selectedValue = frequencyValues[selectedFrequencyResId];
        // Choosing "0" unchecks both boxes. The second uncheck runs onAlertCheckChanged with
        // neither box checked, which clears the selection and hides the frequencies.
        if(selectedValue != null && selectedValue.equals("0")) {
            emailCheckBox.setChecked(false);
            pushCheckBox.setChecked(false);
        }
    }

    private boolean isNameFieldEnabled() {
        return AppConfig.instanceOf().isAdPaginationAllowed();
    }

    /**
     * Returns true when names are disabled. It returns false for a name that is blank after
     * trimming or that matches an existing saved search. When both problems occur, the duplicate
     * error is set last and is the one shown.
     */
    private boolean validateName() {
        if (!isNameFieldEnabled()) {
            return true;
        }
        // If the name EditText is null, return false (just in case)
        if(nameEditText == null) {
            return false;
        }

        // Grab the name from the EditText
        String name = nameEditText.getText().toString().trim();

        // Determine if our name field is empty or not
        boolean validName = name.length() >= 1;

        // Determine if our name is already in use
        boolean duplicate = SavedSearchManager.getInstance().findByName(name) != null;

        // If the name is invalid, watch the EditText for changes and show an error
        if(!validName) {
            // Adds the watcher so each later edit re-validates the name and updates the error.
            nameEditText.addTextChangedListener(nameWatcher);
            nameEditText.setError(getString(R.string.Required));
        }

        if(duplicate) {
            nameEditText.addTextChangedListener(nameWatcher);
            nameEditText.setError(getString(R.string.SavedSearchExistsAlready));
        }

        // Both conditions must pass.
        return validName && !duplicate;
    }

    /**
     * Not logged in sends the user to login, and onEvent calls this again afterwards. Logged in
     * builds the SavedSearch and hands it to the manager.
     */
    private void submitSearch() {
        // Check if we need logins
        if (!UserAccountManager.getInstance().isLoggedIn()){
            new AnalyticsBuilder()
                    .useDefaultPageName()
                    .setCategoryName("SavedSearch")
                    .setLabel("SRP")
                    .trackSecondaryAction("LoginRegChoice");

            // The request code depends on whether the tutorial dialog is shown.
            int requestCode = showTutorial ? 18 : 17;
            gotoLoginActivityForResult(null, getString(R.string.SaveSearchLogin), requestCode, null);
        }
        else {
            // Sent untrimmed, although validation checked the trimmed text.
            String name = nameEditText.getText().toString();

            // Get the params with the frequency, alert type and destination
            boolean validSave = emailCheckBox.isChecked() || pushCheckBox.isChecked();
            int freq = frequencyGroup.getCheckedRadioButtonId();
            // For example, email checked and radio id 2 gives frequencyValues[2]. No box checked
            // or no radio checked gives "0".
            frequency = (!validSave || freq == -1) ? "0" : frequencyValues[freq];

            SavedSearch search = new SavedSearch();
            search.setAlertType(SavedSearch.AlertType.SAVED_SEARCH);
            search.setName(name);
            search.setSearchUrl(searchUrl);
            search.setAlerts(new ArrayList<>());

            // An alert entry is added for each channel enabled by config, whatever the checkbox
            // says. An unchecked channel, or any channel with frequency "0", is sent as INACTIVE.
            if (isEmailAlertEnabled()) {
                SavedSearchAlertType emailAlertType = new SavedSearchAlertType();
                emailAlertType.destinationType = SavedSearchAlertType.DestinationType.EMAIL;
                emailAlertType.destination = UserAccountManager.getInstance().getUserEmail();
                emailAlertType.status = frequency.equals("0") ? SavedSearchAlertType.StatusType.INACTIVE :
                        (emailCheckBox.isChecked() ? SavedSearchAlertType.StatusType.ACTIVE :
                                SavedSearchAlertType.StatusType.INACTIVE);
                emailAlertType.frequency = frequency;
                search.getAlerts().add(emailAlertType);
            }

            if (isPushAlertEnabled()) {
                // The push destination is the push provider's current token.
                String pushToken = PushProviderFactory.Companion.getInstance().getPushProvider().getToken();
                SavedSearchAlertType pushAlertType = new SavedSearchAlertType();
                pushAlertType.destinationType = SavedSearchAlertType.DestinationType.PUSH_NOTIFICATION;
                pushAlertType.destination = pushToken;
                pushAlertType.status = frequency.equals("0") ? SavedSearchAlertType.StatusType.INACTIVE :
                        (pushCheckBox.isChecked() ? SavedSearchAlertType.StatusType.ACTIVE :
                                SavedSearchAlertType.StatusType.INACTIVE);
                pushAlertType.frequency = frequency;
                // Both entries carry the same frequency string.
                search.getAlerts().add(pushAlertType);
            }

            // Show progress
            showProgress();

            // Create the saved search
            Logger.logInfo(TAG, "create search: '" + searchUrl + "'");

            // Track the attempt we made to save
            trackSaveAttempt();

            // Save the search
            SavedSearchManager.getInstance().saveSearch(search);
        }
    }

    /**
     * Sends one attempt event with the frequency label, then one event naming the checked channel
     * combination.
     */
    private void trackSaveAttempt() {
        // Get the email/push checkbox status
        boolean email = emailCheckBox.isChecked();
        boolean push = pushCheckBox.isChecked();

        // Track that we've made an attempt to save the search
        new AnalyticsBuilder()
                .setPageName("SaveSearch")
                .setUrl(searchUrl)
                .setDimension(151, showTutorial ? "Yes" : "No")
                .setLabel(getSelectedFrequencyLabel())
                .trackSecondaryAction("SaveSearchAttempt");

        String emailPushAction = "";
        if(email && push) {
            emailPushAction = "SaveSearchNotificationEmailPushSelected";
        }
        else if(email) {
            emailPushAction = "SaveSearchNotificationEmailSelected";
        }
        else if(push) {
            emailPushAction = "SaveSearchNotificationPushSelected";
        }

        // Track the email and push combination
        if(!emailPushAction.isEmpty()) {
            // Sent only when at least one channel box is checked.
            new AnalyticsBuilder()
                    .setPageName("SaveSearch")
                    .trackSecondaryAction(emailPushAction);
        }
    }

    /**
     * Returns null when the index is -1, so analytics events get no label then.
     */
    private String getSelectedFrequencyLabel() {
        String label = null;
        if(selectedFrequencyIndex != -1) {
            label = frequencyLabels[selectedFrequencyIndex];
        }

        return label;
    }

    /**
     * Blocks cancelling, the buttons and the inputs while the save is in flight. The visible
     * progress bar is also what onPause checks.
     */
    private void showProgress() {
        setCancelable(false);
        saveButton.setEnabled(false);
        cancelButton.setEnabled(false);
        setControlsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called on failure so the user can edit and retry.
     */
    private void hideProgress() {
        setCancelable(true);
        saveButton.setEnabled(true);
        cancelButton.setEnabled(true);
        setControlsEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void setControlsEnabled(boolean enabled) {
        // Set enablement for each control
        nameEditText.setEnabled(enabled);
        nameEditText.setClickable(enabled);
        nameEditText.setKeyListener(enabled ? nameKeyListener : null);
        // A channel disabled by config stays disabled even when the controls are enabled again.
        emailCheckBox.setEnabled(enabled && isEmailAlertEnabled());
        pushCheckBox.setEnabled(enabled && isPushAlertEnabled());
        frequencyGroup.setEnabled(enabled);
    }

    private void dismissDialog() {
        // All done, so let's dismiss the dialog.
        dismiss();
    }

    /**
     * A network failure opens the activity's network dialog, but only while this fragment is
     * attached. A session timeout dismisses this dialog and goes to login. Any other code shows an
     * error alert with the brand name formatted into the message.
     */
    private void showError(ApiErrorCode code) {
        if(code == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            if(isAdded()) {
                // Show the network timeout interrupt.
                ((BaseActivity)getActivity()).startNetworkFailureDialog();
            }
        }
        else {
            // Show an alert prompting the user to report the error
            String messageFormat = getString(R.string.CommunicationErrorMessage);
            String message = String.format(messageFormat, getString(R.string.brand_name));
            if (code == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
                dismiss();
                ((NavigationDrawerActivity) getActivity()).gotoLoginActivity(null, getString(R.string.SessionTimeoutMessage));
            } else {

                AlertDialogFragment errorDialog = new AlertDialogFragment.Builder("errorDialog")
                        .setTitle(getString(R.string.Error))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.OK))
                        .setPositiveListener(this.getClass())
                        .build();
                errorDialog.showDialog(getActivity(), getFragmentManager());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see BaseDialogFragment.ResultListener#onResult(java.lang.String, android.os.Bundle)
     */
    @Override
    public void onResult(String tag, Bundle results) {
    }

    /*
     * (non-Javadoc)
     * @see BaseDialogFragment.ButtonClickListener#onClick(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onClick(String tag, int which, Bundle results) {

        // -1 is Android's DialogInterface.BUTTON_POSITIVE. Only that button, and only when
        // settings are needed, opens settings. Buttons on any other tagged dialog, such as the
        // error alert, dismiss this dialog.
        if(tag.equals("savedSearchComplete")) {
            if(which == -1 && hasAlertSettings) {
                ((NavigationDrawerActivity) getActivity()).gotoActivity(SettingsActivity.class);
            }
        } else {
            dismissDialog();
        }
    }

    @Override
    public void onViewAction(String tag, View view, Bundle results) {
    }

    /**
     * Sticky, so an event posted before registration in onResume is still delivered. Removing it
     * stops the same event from running submitSearch again on the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SavedSearchResultEvent event) {
        // Remove the event from the process queue
        EventBus.getDefault().removeStickyEvent(event);

        // Submits the search after successful login
        submitSearch();
    }
}
