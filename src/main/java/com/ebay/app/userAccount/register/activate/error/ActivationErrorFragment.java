/*
 * Displays an activation failure as a fragment. newInstance packs an error code and message into
 * the arguments, and onCreateView reads them back, binds the two message views, and hands both
 * values to an AccountErrorHandler with this fragment as its ErrorView. The handler is then asked
 * to handle the error. The ErrorView callbacks each do one of three things: set the primary and
 * secondary texts, record a failure analytics event, or leave the screen. Leaving goes to the
 * parent activity in a rebuilt task or to HomeActivity, and then finishes.
 */
package com.ebay.app.userAccount.register.activate.error;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.userAccount.views.profile.AccountErrorHandler;

/**
 * A fragment that shows an error from the activation flow.
 */
public class ActivationErrorFragment extends BaseFragment implements AccountErrorHandler.ErrorView {
    /**
     * Created in onCreateView after the click listeners are attached; the listeners read it only
     * when clicked, by which time it is set.
     */
    private AccountErrorHandler presenter;
    private TextView primaryMessageView;
    private TextView secondaryMessageView;

    /**
     * Values go into the fragment arguments rather than fields, so the framework keeps them when
     * it recreates the fragment.
     */
    public static ActivationErrorFragment newInstance(int errorCode, String message) {
        ActivationErrorFragment fragment = new ActivationErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ActivationErrorFragment_ErrorCode", errorCode);
        bundle.putString("ActivationErrorFragment_ErrorMessage", message);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activation_error_fragment, container, false);

        Bundle bundle = getArguments();
        // 400 is used when there are no arguments or the code key is absent; message then stays
        // null.
        int errorCode = 400;
        String message = null;

        if(bundle != null) {
            errorCode = bundle.getInt("ActivationErrorFragment_ErrorCode", 400);
            message = bundle.getString("ActivationErrorFragment_ErrorMessage");
        }

        primaryMessageView = (TextView) view.findViewById(R.id.primaryFailureMessage);
        secondaryMessageView = (TextView) view.findViewById(R.id.secondaryFailureMessage);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRetry();
            }
        });

        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDismiss();
            }
        });

        // Built only after both message views are found, so handleError can write to them
        // immediately.
        presenter = new AccountErrorHandler(this, errorCode, message);
        presenter.handleError();
        return view;
    }



    @Override
    public void showGenericError() {
        primaryMessageView.setText(R.string.oops);
    }

    @Override
    public void showEmptyError() {
        primaryMessageView.setText(R.string.already_registered);
    }

    @Override
    public void showErrorText(String message) {
        primaryMessageView.setText(message);
    }

    /**
     * The secondary line is hidden here and made visible again by showRetry, showTitledError and
     * showRegister, each of which sets its own text.
     */
    @Override
    public void showSignIn() {
        secondaryMessageView.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        secondaryMessageView.setVisibility(View.VISIBLE);
        secondaryMessageView.setText(R.string.invalid_link);
    }

    @Override
    public void showTitledError(String errorText) {
        secondaryMessageView.setVisibility(View.VISIBLE);
        secondaryMessageView.setText(errorText);
    }

    @Override
    public void showRegister() {
        secondaryMessageView.setVisibility(View.VISIBLE);
        secondaryMessageView.setText(R.string.please_sign_in);
    }

    /**
     * This and the next two callbacks change no views; they only log a failure whose label is the
     * given or localized reason.
     */
    @Override
    public void showRetryAction() {
        trackFailure(getString(R.string.already_registered));
    }

    @Override
    public void showFallback() {
        trackFailure(getString(R.string.invalid_link));
    }

    @Override
    public void showMessageWithLink(String title) {
        trackFailure(title);
    }

    /**
     * Shares the exit path with onErrorDismissed.
     */
    @Override
    public void showAccountError() {
        redirectAfterExit();
    }

    @Override
    public void onErrorDismissed() {
        redirectAfterExit();
    }

    /**
     * Navigates to the parent activity when it needs a new task, otherwise to the home screen,
     * and finishes this screen.
     */
    private void redirectAfterExit() {
        Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
        // upIntent is null when no parent activity is declared, which falls through to
        // HomeActivity. shouldUpRecreateTask is true when this activity runs in a task that does
        // not hold its parent.
        if (upIntent != null && NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
            // NEW_TASK with CLEAR_TOP starts the parent in its own task and removes activities
            // stacked above an existing instance.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(upIntent);
        } else {
            startActivity(new Intent(getActivity(), HomeActivity.class));
        }
        // Reached on both branches, so the error screen is never left on the back stack after
        // redirecting.
        finish();
    }

    /**
     * For example, showFallback sends the localized invalid_link text as the label under category
     * UserActivationPage, action UserActivationFail.
     */
    private void trackFailure(String reason) {
        new AnalyticsBuilder().setCategoryName("UserActivationPage")
                              .useDefaultPageName()
                              .setLabel(reason)
                              .trackSecondaryAction("UserActivationFail");
    }
}
