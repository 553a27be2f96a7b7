/*
 * A dialog that lets the user report an ad by choosing a reason, with an optional comment and
 * email, and then submitting it through FlagAdManager. The reason list arrives as a sticky
 * FlagAdReasonsEvent on the EventBus, which this fragment listens to between onStart and onStop.
 * Until the list arrives a progress bar shows, and a FlagAdReasonsErrorEvent dismisses the dialog.
 * Each reason becomes a generated radio button whose tag holds the reason; checking one sets
 * selectedReason and shows only the fields that reason needs. The ad, the chosen reason, the
 * checked id and the list survive recreation, and analytics mark begin, cancel, attempt, success
 * and failure.
 */
package com.ebay.app.flagAds.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.ApiCallback;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.flagAds.FlagAdManager;
import com.ebay.app.flagAds.events.FlagAdReasonsErrorEvent;
import com.ebay.app.flagAds.events.FlagAdReasonsEvent;
import com.ebay.app.flagAds.models.FlagAdReason;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserRatings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlagAdDialogFragment extends DialogFragment {

    /**
     * Restored in onCreate but then overwritten from the arguments in onCreateView whenever
     * arguments exist.
     */
    private Ad ad;
    private AppConfig config = AppConfig.instanceOf();

    private RadioGroup flagOptions;
    private ProgressBar progressBar;
    /**
     * View id of the checked radio button; 0 when nothing was saved, which matches none of the
     * generated ids.
     */
    private int checkedId;

    /**
     * Null until a button is checked; the OK button is enabled only at that point, so submitReport
     * can rely on it.
     */
    private FlagAdReason selectedReason;
    /**
     * Set in onAttach and used for inflating rows and reading strings, including inside the API
     * callback after dismiss.
     */
    private BaseActivity activity;
    /**
     * Null until the reasons event arrives or saved state restores the list.
     */
    private List<FlagAdReason> reasons;

    /**
     * The ad travels in the arguments under "Ad", the key that onCreateView reads back.
     */
    public static FlagAdDialogFragment newInstance(Ad ad) {
        FlagAdDialogFragment dialog = new FlagAdDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("Ad", ad);
        dialog.setArguments(args);

        return dialog;
    }

    public static void trackReportEvent(Ad ad, String pageName) {
        trackEvent(ad, null, pageName, null);
    }

    /**
     * Reason code and ratings are added only when non-null, and the reason code goes into custom
     * dimension 106; pageName is the secondary-action name that is tracked.
     */
    private static void trackEvent(Ad ad, UserRatings ratings, String pageName, String reasonCode) {
        AnalyticsBuilder analyticsBuilder = new AnalyticsBuilder().setAd(ad).useDefaultPageName();
        if (reasonCode != null) {
            analyticsBuilder.setDimension(106, reasonCode);
        }

        if (ratings != null) {
            analyticsBuilder.setRatings(ratings);
        }

        analyticsBuilder.trackSecondaryAction(pageName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);

        if (savedInstanceState != null) {
            selectedReason = savedInstanceState.getParcelable("selectedReason");
            ad = savedInstanceState.getParcelable("Ad");
            checkedId = savedInstanceState.getInt("checkedId");
            reasons = savedInstanceState.getParcelableArrayList("reasons");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedReason", selectedReason);
        outState.putParcelable("Ad", ad);
        outState.putInt("checkedId", checkedId);
        // The cast requires the list to be an ArrayList or null, since it is stored as a
        // parcelable ArrayList.
        outState.putParcelableArrayList("reasons", (ArrayList<? extends Parcelable>) reasons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.flag_ad_dialog, container, false);
        final Button doneButton = v.findViewById(R.id.done);
        // Stays disabled until onReasonSelected runs, so a report can't be sent without a reason.
        doneButton.setEnabled(false);
        doneButton.setText(R.string.OK);
        doneButton.setAllCaps(true);
        final Button cancelButton = v.findViewById(R.id.cancel);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setAllCaps(true);

        flagOptions = v.findViewById(R.id.flag_options);
        final EditText reasonInput = v.findViewById(R.id.flag_reason_input);
        final EditText emailInput = v.findViewById(R.id.flag_email_input);

        // Restores the previous check if a button with that id already exists; populateReasons
        // checks the generated buttons again after it builds them.
        RadioButton radioButton = flagOptions.findViewById(checkedId);
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
        // The lambda parameter hides the field, so the field is updated through
        // FlagAdDialogFragment.this before the selection is handled.
        flagOptions.setOnCheckedChangeListener((group, checkedId) -> {
            FlagAdDialogFragment.this.checkedId = checkedId;
            onReasonSelected(group, reasonInput, emailInput, doneButton);
        });

        if (UserAccountManager.getInstance().isLoggedIn()) {
            emailInput.setText(UserAccountManager.getInstance().getLoggedInUsername());
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport(reasonInput, emailInput, ad.getId());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackReportEvent(ad, "ReportAdCancel");
                dismiss();
            }
        });

        progressBar = v.findViewById(R.id.flag_reasons_progressbar);
        Bundle args = getArguments();
        if (args != null) {
            ad = args.getParcelable("Ad");
        }

        // A restored list is drawn at once; otherwise the spinner shows until the sticky event
        // delivers the list.
        if (reasons == null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            populateReasons(flagOptions);
        }

        // Only the first creation tracks the report start, so a recreated dialog doesn't count it
        // twice.
        if (savedInstanceState == null) {
            beginReport();
        }

        return v;
    }

    private void beginReport() {
        // When this config flag is on, the poster's ratings are loaded first and attached to the
        // begin event; otherwise the event is tracked at once without them.
        if (config.isAdCategoryNewEnabled()) {
            FlagAdDialogFragment fragment = this;
            UserProfileManager.getInstance().loadRatings(ad.getUserId(), ratings -> fragment.reportBeginWithRatings(ratings));
        } else {
            trackReportEvent(ad, "ReportAdBegin");
        }
    }

    private void reportBeginWithRatings(UserRatings userRatings) {
        trackEvent(ad, userRatings, "ReportAdBegin", null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onStart() {
        // Registering delivers any pending sticky reasons event, and the check avoids registering
        // the same fragment twice.
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void populateReasons(final RadioGroup group) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Clears earlier rows so that populating again, after restore and after the event, doesn't
        // duplicate buttons.
        group.removeAllViews();

        // Generated radio buttons get consecutive view ids from this value
        int id = 1337;
        RadioButton radioButton;
        // With three reasons the ids are 1337, 1338 and 1339, so a restored checkedId of 1338
        // checks the second row again, provided the list keeps the same order.
        for (FlagAdReason reason : reasons) {
            radioButton = (RadioButton) inflater.inflate(R.layout.radio, group, false);
            radioButton.setText(reason.getDescription());
            radioButton.setTag(reason);
            radioButton.setId(id);
            group.addView(radioButton);

            radioButton.setChecked(checkedId == id);

            id++;
        }
    }

    private void submitReport(EditText reasonInput, EditText emailInput, String adId) {
        boolean isReasonValid = isReasonValid(reasonInput);
        boolean isEmailValid = isEmailValid(emailInput);
        String reasonCode;
        String message;
        String email;

        if (isReasonValid && isEmailValid) {
            // The parent is read before dismiss so the error callback can still reach it after
            // this dialog is gone.
            final Fragment parent = getParentFragment();
            dismiss();
            reasonCode = selectedReason.getCode();
            message = reasonInput.getText().toString();

            // A reason whose comment box is hidden, or an optional comment left blank, sends the
            // reason's description as the message.
            if (message.isEmpty()) {
                message = selectedReason.getDescription();
            }

            // An email is sent only for reasons that require one; otherwise an empty string goes
            // to the server.
            email = selectedReason.isEmailRequired() ? emailInput.getText().toString() : "";

            trackReportEvent(ad, "ReportAdAttempt");

            FlagAdManager manager = new FlagAdManager();
            manager.flagAd(
                    adId, reasonCode, message, email,
                    new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            ViewUtils.showToast(activity.getString(R.string.adFlaggedSuccessfully), Toast.LENGTH_SHORT);
                            trackEvent(ad, null, "ReportAdSuccess", reasonCode);
                        }

                        @Override
                        public void onError(ApiError error) {
                            if (parent != null) {
                                ((BaseFragment) parent).showNoNetworkSnackBar();
                            }
                            trackEvent(ad, null, "ReportAdFail", reasonCode);
                        }
                    }
            );
        }
    }

    private void onReasonSelected(RadioGroup group, final EditText reasonInput, final EditText emailInput, Button done) {
        // Finds the checked button by its id and takes the FlagAdReason stored as its tag in
        // populateReasons.
        selectedReason = (FlagAdReason) ((RadioButton) group.findViewById(checkedId)).getTag();

        // The comment box is hidden only for mode NONE and is shown for every other mode, whether
        // optional or required.
        reasonInput.setVisibility(selectedReason.getCommentMode() == FlagAdReason.CommentMode.NONE ? View.GONE : View.VISIBLE);
        emailInput.setVisibility(selectedReason.isEmailRequired() ? View.VISIBLE : View.GONE);
        done.setEnabled(true);
    }

    private boolean isEmailValid(EditText emailInput) {
        // Only reasons that require an email are checked; for the rest any input, even blank,
        // passes.
        if (selectedReason.isEmailRequired()) {
            if (!MiscUtils.isValidEmail(emailInput.getText().toString())) {
                emailInput.setError(activity.getString(R.string.pleaseProvideEmail));
                return false;
            }
        }
        return true;
    }

    private boolean isReasonValid(EditText reasonInput) {
        // Only REQUIRED mode rejects an empty comment; an optional comment may be left blank.
        if (selectedReason.getCommentMode() == FlagAdReason.CommentMode.REQUIRED) {
            if (reasonInput.getText().length() == 0) {
                reasonInput.setError(activity.getString(R.string.pleaseProvideReason));
                return false;
            }
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFlagAdReasonsReceived(FlagAdReasonsEvent event) {
        progressBar.setVisibility(View.GONE);
        // Consume the sticky event
        EventBus.getDefault().removeStickyEvent(FlagAdReasonsEvent.class);
        // A null list leaves the group empty with the spinner hidden, so the user can only cancel.
        reasons = event.getReasons();
        if (reasons != null) {
            populateReasons(flagOptions);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlagAdReasonsError(FlagAdReasonsErrorEvent event) {
        progressBar.setVisibility(View.GONE);
        // Failing to load the reasons ends the dialog, and a parent fragment, if present, shows
        // its no-network snackbar.
        dismiss();

        if (getParentFragment() != null) {
            ((BaseFragment) getParentFragment()).showNoNetworkSnackBar();
        }
    }
}
