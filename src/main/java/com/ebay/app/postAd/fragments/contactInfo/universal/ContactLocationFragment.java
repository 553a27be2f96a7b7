/*
 * Drives the location-and-contact step of posting or editing an ad. The step shows a read-only
 * location field and a ContactView, and can also show an email field. onCreateView inflates the
 * layout and, when config allows, makes the email field open a dialog that links to an external
 * edit-email page. onViewCreated binds the location field and hands the ad to the ContactView.
 * onResume clears the change flag, starts listening for contact edits and refreshes the address
 * text. onPause writes contact state into the draft and stops listening. Tapping the location
 * field pushes UniversalLocationFragment.
 */
package com.ebay.app.postAd.fragments.contactInfo.universal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.fragments.PostAdSpokeFragment;
import com.ebay.app.postAd.transmission.PostAdAnalytics;
import com.ebay.app.postAd.utils.AdDetailsFormatter;
import com.ebay.app.postAd.utils.PostAdValidator;
import com.ebay.app.postAd.views.ContactView;

public class ContactLocationFragment extends PostAdSpokeFragment {
    private MaterialEditText locationEditText;
    private View rootView;
    /**
     * Whether the contact details were edited since the screen was shown or last resumed.
     */
    private boolean hasChanges;
    private ContactView contactView;
    private EditText emailEditText;

    @Override
    protected String getScreenName() {
        // The same screen serves posting and editing, so analytics get a different name depending
        // on isEditing().
        return isEditing() ? "EditAdContact" : "PostAdContact";
    }

    @Override
    protected boolean isValid() {
        return new PostAdValidator(getCategoryPostMetadata()).isValidForPost(getAd());
    }

    @Override
    public void highlightErrors() {
        super.highlightErrors();
        // The error flag comes from isValidForUpdate, a different check from the isValidForPost
        // call in isValid. The ContactView then shows its own errors separately.
        setLocationError(new PostAdValidator(getCategoryPostMetadata()).isValidForUpdate(getAd()));
        contactView.showError();
    }

    private void setLocationError(boolean isValid) {
        locationEditText.setError(getLocationErrorMessage(isValid));
    }

    private String getLocationErrorMessage(boolean isValid) {
        // A valid ad maps to null and an invalid one maps to the Required string, so one call both
        // sets and clears the error.
        return isValid ? null : getString(R.string.Required);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.PostLocationAndContact);
    }

    @Override
    protected void trackSaveClicked() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_ad_universal_contact_fragment, parent, false);

        locationEditText = rootView.findViewById(R.id.universal_contact_location);
        contactView = rootView.findViewById(R.id.universal_contact);
        emailEditText = rootView.findViewById(R.id.universal_contact_email);

        PostAdConfig2 config = PostAdConfig2.getInstance();
        // The email field is only enabled and given a touch handler when the edit-email dialog is
        // configured. Otherwise it keeps whatever state the layout gives it.
        if (config.isEditEmailDialogEnabled()) {
            emailEditText.setEnabled(true);
            emailEditText.setOnTouchListener((v, event) -> onEmailTouch(v, event));
        }

        return rootView;
    }

    private boolean onEmailTouch(View v, MotionEvent event) {
        return showEmailDialog(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindLocationField();
        setHasChanges(false);
        contactView.bindAd(getAd(), getCategoryPostMetadata(), isEditing());
    }

    private boolean showEmailDialog(MotionEvent event) {
        // Only the finger-up action opens the dialog and consumes the event. Down and move events
        // return false, so the field handles them normally.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PostAdConfig2 config = PostAdConfig2.getInstance();
            AlertDialogFragment dialog
                = new AlertDialogFragment.Builder("editEmailDialog")
                .setTitle(getString(config.getEditEmailTitleRes()))
                .setMessage(getString(config.getEditEmailMessageRes()))
                .setPositiveListener(getClass())
                .setPositiveButton(getString(config.getEditEmailPositiveButtonRes()))
                .setNegativeButton(getString(config.getEditEmailNegativeButtonRes()))
                .build();
            dialog.showDialog(getActivity(), getFragmentManager());
            return true;
        }

        return false;
    }

    @Override
    public void onClick(String dialogTag, int which, Bundle data) {
        // Only the edit-email dialog is handled here; every other dialog tag goes to the parent's
        // handling.
        if ("editEmailDialog".equals(dialogTag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The positive button opens the configured edit-email URL with ACTION_VIEW. The
                // negative button does nothing here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PostAdConfig2.getInstance().getEditEmailUrl()));
                startActivity(intent);
            }
        } else {
            super.onClick(dialogTag, which, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Contact input is pushed into the draft whenever the screen is paused, including when the
        // location picker is pushed on top.
        saveContactDetails();
        // Detaching the listener keeps hasChanges from flipping while the screen is not in front.
        // onResume attaches it again.
        contactView.setDataChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasChanges(false);
        contactView.setDataChangeListener(() -> onDataChanged());
        // The address text is rebuilt from the ad on every resume, so it reflects the ad's current
        // location each time the screen returns.
        showLocationAddress();
    }

    private void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    private void onDataChanged() {
        setHasChanges(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This guards the case where onDestroy runs without onCreateView ever having assigned the
        // view.
        if (contactView != null) {
            contactView.unbindAd();
            contactView.setDataChangeListener(null);
        }
    }

    private void bindLocationField() {
        // When editing an ad whose location is not required, the field is greyed and gets no click
        // listener, so the location cannot be changed. In every other case a separate clickable
        // view opens the location picker.
        if (isEditing() && !AppConfig.instanceOf().getPostAdConfig().isLocationRequired()) {
            locationEditText.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.textDisabledLightBackground));
        } else {
            rootView.findViewById(R.id.universal_contact_location_clickable).setOnClickListener(v -> onLocationFieldClicked(v));
        }
    }

    private void onLocationFieldClicked(View v) {
        UniversalLocationFragment fragment = new UniversalLocationFragment();
        // The analytics event is sent before the picker is pushed.
        new PostAdAnalytics().sendLocationContactOpen(getAd());
        pushToStack(fragment);
    }

    private void showLocationAddress() {
        locationEditText.setText(getLocationAddress());
    }

    private String getLocationAddress() {
        AdDetailsFormatter formatter = new AdDetailsFormatter();
        return formatter.buildLocationAddress(getAd());
    }

    private void saveContactDetails() {
        // The ContactView state is refreshed first so that saveDraft stores the latest contact
        // input.
        contactView.refreshState();
        saveDraft();
    }
}
