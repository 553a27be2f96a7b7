package com.ebay.app.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.activities.lifecycle.ActivityLifecycleListener;
import com.ebay.app.common.activities.lifecycle.GdprLifecycleObserver;
import com.ebay.app.common.fragments.dialogs.NetworkFailureDialog;
import com.ebay.app.permissions.PermissionsChecker;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

/**
 * Base of the app's screens: tells the lifecycle listeners (the GDPR consent check) of each
 * lifecycle step, knows whether it is resumed, shows progress, the network failure dialog and
 * snackbar, and opens the system settings.
 */
public abstract class BaseActivity extends AppCompatActivity implements com.ebay.app.common.utils.ProgressIndicator {

    private static final String NETWORK_FAILURE_DIALOG = "networkFailureDialog";
    private static final String DEEPLINK_PATH_EXTRA = "EcgDeeplinkPathForGa";

    /** Posts work to the main thread, for results that arrive on other threads. */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean activityResumed;
    private boolean networkFailureDialogShowing;
    private ProgressBar progressBar;
    private int blockingCount;
    private final CompositeDisposable rxDisposables = new CompositeDisposable();

    /**
     * The view that snackbars and other messages attach to.
     */
    public abstract View getRootView();

    protected List<ActivityLifecycleListener> getLifecycleListeners() {
        return Collections.<ActivityLifecycleListener>singletonList(GdprLifecycleObserver.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityLifecycleListener listener : getLifecycleListeners()) listener.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLifecycleListener listener : getLifecycleListeners()) listener.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        for (ActivityLifecycleListener listener : getLifecycleListeners()) listener.onResume(this);
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
        for (ActivityLifecycleListener listener : getLifecycleListeners()) listener.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityLifecycleListener listener : getLifecycleListeners()) listener.onStop(this);
    }

    @Override
    protected void onDestroy() {
        rxDisposables.clear();
        super.onDestroy();
        for (ActivityLifecycleListener listener : getLifecycleListeners()) listener.onDestroy(this);
    }

    /** Keeps a subscription that is disposed when this screen is destroyed. */
    protected void addRxDisposable(Disposable disposable) {
        rxDisposables.add(disposable);
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * The arguments that started this screen: the "args" bundle extra that callers put them under,
     * or else the extras themselves.
     */
    protected Bundle getArguments() {
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        Bundle args = extras != null ? extras.getBundle("args") : null;
        return args != null ? args : extras != null ? extras : new Bundle();
    }

    /** Whether this screen was opened from a deep link whose path analytics still has to report. */
    public boolean isLoadedFromDeeplink() {
        Intent intent = getIntent();
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra(DEEPLINK_PATH_EXTRA));
    }

    /** Hands the deep link path on to the screen that intent opens. */
    protected Intent buildIntentWithDeeplinkPath(Intent intent) {
        Intent own = getIntent();
        if (own != null && own.hasExtra(DEEPLINK_PATH_EXTRA)) {
            intent.putExtra(DEEPLINK_PATH_EXTRA, own.getStringExtra(DEEPLINK_PATH_EXTRA));
        }
        return intent;
    }

    /** Forgets the deep link path once it was reported or handed on. */
    protected void clearDeeplinkPath() {
        Intent own = getIntent();
        if (own != null) {
            own.removeExtra(DEEPLINK_PATH_EXTRA);
        }
    }

    public int getColorRes(int colorResId) {
        return ContextCompat.getColor(this, colorResId);
    }

    /**
     * Up navigation: back to the screen this one was opened from.
     */
    public void goToParentActivity() {
        finish();
    }

    public void startActivityWithAnimations(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Leaves the app: finishes this screen and those below it in the task.
     */
    public void exitApp() {
        finishAffinity();
    }

    /** Hands the system's answer to a permission request that the permissions checker made back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsChecker checker = PermissionsChecker.getInstance();
        if (checker.isValidOrdinal(requestCode)) {
            checker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the system settings page of this app (for permissions turned off for good).
     */
    public void goToSystemSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showNoNetworkSnackBar() {
        View root = getRootView();
        if (root != null) {
            Snackbar.make(root, R.string.NoNetworkError, Snackbar.LENGTH_LONG).show();
        }
    }

    public void startNetworkFailureDialog() {
        startNetworkFailureDialog(null, null);
    }

    /**
     * Shows the network failure dialog once; its OK hands callbackData to this screen or to the
     * fragment tagged listenerTag.
     */
    public void startNetworkFailureDialog(Bundle callbackData, String listenerTag) {
        if (networkFailureDialogShowing || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        networkFailureDialogShowing = true;
        NetworkFailureDialog.newInstance(getString(R.string.NoNetworkError), callbackData, listenerTag)
                .show(getSupportFragmentManager(), NETWORK_FAILURE_DIALOG);
    }

    /**
     * Called by the network failure dialog as it closes.
     */
    public void onRetryDialogDismiss() {
        networkFailureDialogShowing = false;
    }

    @Override
    public void showProgressBar() {
        ensureProgressBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        if (progressBar != null && blockingCount == 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress and ignores touches until hideBlockingProgressBar.
     */
    @Override
    public void showBlockingProgressBar() {
        blockingCount++;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        showProgressBar();
    }

    @Override
    public void hideBlockingProgressBar() {
        if (blockingCount > 0 && --blockingCount == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        hideProgressBar();
    }

    private ProgressBar ensureProgressBar() {
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressBar, params);
        }
        return progressBar;
    }
}
