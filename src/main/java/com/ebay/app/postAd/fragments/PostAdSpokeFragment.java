package com.ebay.app.postAd.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.activities.PostAdBaseActivity;

/**
 * Base class for the spoke screens of PostAd.
 */
public abstract class PostAdSpokeFragment extends PostAdBaseFragment implements PostAdBaseActivity.BackPressListener {

    private MenuItem saveMenuItem;
    private View.OnClickListener saveClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass screen name is read in onCreate, before any view exists, so getScreenName
        // must not depend on the view.
        sendScreenIfChanged(getScreenName());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        updateActionBarTitle();

        // Hide the header on these screens.
        hideHeader();

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flag is consumed once and removed below, so later resumes do not repeat the
            // highlight. The call is posted to run after onResume returns.
            boolean highlightErrors = bundle.getBoolean("highlightErrorsOnCreate", false);
            if (highlightErrors) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        highlightErrors();
                    }
                });
            }

            // Clean up flag in bundle.
            bundle.remove("highlightErrorsOnCreate");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.post_ad_spoke_menu, menu);
        saveMenuItem = menu.findItem(R.id.save);
        // Binding happens here and in onStart because either may run first. The null checks make
        // the extra call harmless.
        bindSaveAction();
    }


    @Override
    public void onStart() {
        super.onStart();
        ((PostAdBaseActivity) mContext).setBackPressListener(this);
        bindSaveAction();
    }


    @Override
    public void onStop() {
        super.onStop();
        ((PostAdBaseActivity) mContext).setBackPressListener(null);
        // Always clean up callback
        unbindSaveAction();
    }


    // BackPressListener interface

    @Override
    public void onBack() {
        new AnalyticsBuilder().trackSecondaryAction("PostAdBackClicked");
    }

    protected abstract String getScreenName();


    protected void trackSaveClicked() {
        // Once isComplete is true the screen is about to close, so later back presses are no
        // longer tracked as PostAdBackClicked.
        if (isComplete()) {
            // Stop listening for back presses
            ((PostAdBaseActivity) mContext).setBackPressListener(null);
        }
        new AnalyticsBuilder().trackSecondaryAction("PostAdSaveClicked");
    }

    protected boolean movesFocusOnSave() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return isValid();
    }

        // MARK: - OptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clicks on the save action view are routed here as well, so both paths share this
        // handling.
        if (item.getItemId() == R.id.save) {

            onSaveClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void bindSaveAction() {
        if (saveMenuItem != null) {
            View view = saveMenuItem.getActionView();
            if (view != null) {
                saveClickListener = view1 -> onSaveActionClicked(view1);

                saveMenuItem.getActionView().setOnClickListener(saveClickListener);
            }
        }
    }

    private void onSaveActionClicked(View view) {
        onOptionsItemSelected(saveMenuItem);
    }

    private void unbindSaveAction() {
        if (saveMenuItem != null) {
            if (saveMenuItem.getActionView() != null) {
                saveMenuItem.getActionView().setOnClickListener(null);
            }
        }

        saveClickListener = null;
    }

    /**
     * When movesFocusOnSave returns true, only focus moves. Otherwise isComplete decides
     * between closing the screen and highlighting errors with a toast.
     */
    private void onSaveClicked() {
        trackSaveClicked();
        if (movesFocusOnSave()) {
            // Move focus to the wrapper layout.
            wrapperLayout.requestFocus();
        } else {
            if (isComplete()) {
              clearErrors();
              getActivity().onBackPressed();
            } else {
              highlightErrors();
              ViewUtils.showToast(getString(getErrorToastResId()), Toast.LENGTH_LONG);
            }
        }

    }

    protected int getErrorToastResId() {
        return R.string.PostHighlightErrorsToast;
    }
}
