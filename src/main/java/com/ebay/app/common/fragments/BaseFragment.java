/*
 * A base Fragment that keeps progress-bar and drawer-lock state across pause, resume and
 * recreation, and forwards navigation, dialogs and activity calls to the hosting activity.
 * onAttach treats the context as a ProgressIndicator and, when it implements HostInterface, stores
 * it as the host used by the stack methods. onCreate restores the four flags written by
 * onSaveInstanceState and creates the Handler that showErrorSnackBar depends on. The show and hide
 * methods record the wanted bar state in flags, so onPause can hide both bars and onResume can
 * redraw them from those flags. handleNetworkError routes an ApiError by its code to the login
 * screen, the network failure dialog or a generic error dialog.
 */
package com.ebay.app.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.activities.MetaActivity;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.fragments.dialogs.DialogFactory;
import com.ebay.app.common.fragments.dialogs.NetworkFailureDialog;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.ProgressIndicator;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.home.activities.HomeActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class BaseFragment extends Fragment implements BaseDialogFragment.ButtonClickListener, NetworkFailureDialog.NetworkFailureListener {
    public static final int SNACKBAR_LONG_DELAY = 3500;
    protected final static String ARGS = "args";

    /**
     * Set in onAttach and cleared in onDestroy.
     */
    protected Context mContext;
    /**
     * The host activity seen as a ProgressIndicator. It is null after onDetach, so every progress
     * method checks it before use.
     */
    protected ProgressIndicator mProgressBarInterface;

    protected Snackbar mSnackbar;
    protected Handler mHandler;
    private PurchaseFlow mPaymentStrategy;

    /**
     * Wanted bar states. onPause hides the bars without touching these flags, so
     * resumeProgressBarStates can redraw what was showing. Both flags are also saved across
     * recreation.
     */
    protected boolean mProgressBarVisible = false;
    protected boolean mBlockingProgressBarVisible = false;
    /**
     * When false, onResume leaves the navigation drawer's lock state alone.
     */
    protected boolean mSupportsNavigation = true;
    /**
     * When true, onResume locks the left drawer; when false, it unlocks it. This only applies if
     * mSupportsNavigation is true and the activity is a NavigationDrawerActivity.
     */
    protected boolean mSuppressNavigation = false;
    /**
     * Replaced by the saved value when the fragment is recreated from saved state.
     */
    protected String mCurrentLocale = Locale.getDefault().toString(); // Default it to current locale.

    /**
     * Set in onAttach only when the activity implements HostInterface. While it is null, the stack
     * methods pass their resumed check and then do nothing.
     */
    protected HostInterface mHostInterface;

    //region interfaces
    public interface HostInterface {
        /**
         * Back-stack operations carried out by the host activity. BaseFragment calls them only
         * after isActivityResumed returns true, except for the pushToStack override flag.
         */
        void pushToStack(BaseFragment baseFragment);

        void replaceStack(BaseFragment baseFragment);

        void clearStack();

        void clearStackToFragment(String claxx);

        void popStack();
    }
    //endregion

    //region lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the context does not implement ProgressIndicator,
        // so every hosting activity must implement it.
        mProgressBarInterface = (ProgressIndicator) context;
        if (context instanceof BaseFragment.HostInterface) {
            setHostInterface((BaseFragment.HostInterface) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes later progress calls do nothing once the fragment is detached.
        mProgressBarInterface = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads back the four values written by onSaveInstanceState. The keys must stay identical
        // in both methods.
        if (savedInstanceState != null) {
            mProgressBarVisible = savedInstanceState.getBoolean("progressBarVisible");
            mBlockingProgressBarVisible = savedInstanceState.getBoolean("blockingProgressBarVisible");
            mCurrentLocale = savedInstanceState.getString("currentLocale");
            mSuppressNavigation = savedInstanceState.getBoolean("suppressNavigation");
        }
        // showErrorSnackBar posts through this handler, so it must not be called before onCreate
        // has run.
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the on-screen bars are hidden here. The flags stay as they were, so onResume shows
        // the same bars again.
        if (mProgressBarInterface != null) {
            mProgressBarInterface.hideProgressBar();
            mProgressBarInterface.hideBlockingProgressBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeProgressBarStates();

        if (mSupportsNavigation) {
            if (getActivity() instanceof NavigationDrawerActivity) {
                if (mSuppressNavigation) {
                    ((NavigationDrawerActivity) getActivity()).lockLeftDrawer();
                } else {
                    ((NavigationDrawerActivity) getActivity()).unlockLeftDrawer();
                }
            }
        }
    }

    /**
     * Makes each bar match its flag independently. For example, with mProgressBarVisible false and
     * mBlockingProgressBarVisible true, the plain bar is hidden and the blocking bar is shown.
     */
    protected void resumeProgressBarStates() {
        if (mProgressBarInterface != null) {
            if (mProgressBarVisible) {
                mProgressBarInterface.showProgressBar();
            } else {
                mProgressBarInterface.hideProgressBar();
            }
            if (mBlockingProgressBarVisible) {
                mProgressBarInterface.showBlockingProgressBar();
            } else {
                mProgressBarInterface.hideBlockingProgressBar();
            }
        }
    }

    /**
     * Removes the "EcgDeeplinkPathForGa" extra from the activity's intent, so later reads of that
     * intent no longer see it. Nothing happens without an activity or without the extra.
     */
    protected void clearDeeplinkPath() {
        Activity activity = getActivity();
        Intent intent = null;
        if (activity != null) {
            intent = activity.getIntent();
        }

        boolean keyExists = intent != null && intent.hasExtra("EcgDeeplinkPathForGa");
        if (keyExists) {
            intent.removeExtra("EcgDeeplinkPathForGa");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putBoolean("progressBarVisible", mProgressBarVisible);
        outstate.putBoolean("blockingProgressBarVisible", mBlockingProgressBarVisible);
        outstate.putString("currentLocale", mCurrentLocale);
        outstate.putBoolean("suppressNavigation", mSuppressNavigation);
    }
    //endregion

    public boolean isActivityResumed() {
        // Returns false when there is no activity or when the activity is not a BaseActivity; the
        // cast failure is logged.
        try {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            return baseActivity != null && baseActivity.isActivityResumed();
        } catch (ClassCastException exp) {
            Log.e(getClass().getSimpleName(), "not a BaseActivity", exp);
            return false;
        }
    }

    //region progress bar
    public boolean isProgressBarVisible() {
        return mProgressBarVisible;
    }

    public void showProgressBar() {
        // The flag is set only while the fragment is visible. A call made while hidden is dropped,
        // and onResume will not show that bar later.
        if (isVisible() && mProgressBarInterface != null) {
            mProgressBarVisible = true;
            mProgressBarInterface.showProgressBar();
        }
    }

    public void hideProgressBar() {
        if (mProgressBarInterface != null) {
            mProgressBarVisible = false;
            mProgressBarInterface.hideProgressBar();
            // Hiding the plain bar also hides the blocking bar and clears its flag. Showing the
            // blocking bar has no visibility check.
            if (isBlockingProgressBarVisible()) hideBlockingProgressBar();
        }
    }

    public boolean isBlockingProgressBarVisible() {
        return mBlockingProgressBarVisible;
    }

    public void showBlockingProgressBar() {
        if (mProgressBarInterface != null) {
            mBlockingProgressBarVisible = true;
            mProgressBarInterface.showBlockingProgressBar();
        }
    }

    public void hideBlockingProgressBar() {
        if (mProgressBarInterface != null) {
            mBlockingProgressBarVisible = false;
            mProgressBarInterface.hideBlockingProgressBar();
        }
    }
    //endregion

    public String getActionBarTitle() {
        // Default has no title; subclasses override this.
        return null;
    }

    //region navigation
    public HostInterface getHostInterface() {
        return mHostInterface;
    }

    public void setHostInterface(HostInterface hostInterface) {
        mHostInterface = hostInterface;
    }

    public void pushToStack(BaseFragment baseFragment) {
        pushToStack(baseFragment, false);
    }

    /**
     * Passing true lets the push go through even when isActivityResumed is false. With false, a
     * non-resumed activity leads to a log entry, a stack dump and a dropped push.
     */
    public void pushToStack(BaseFragment baseFragment, boolean currentActivityIsNotResumed) {
        // Skip the fragment transaction when the Activity is not resumed
        if (!isActivityResumed() && !currentActivityIsNotResumed) {
            Log.e(getClass().getSimpleName(), "pushToStack: preventing fragment transaction");
            MiscUtils.dumpStackTrace(getClass().getSimpleName());
            return;
        }
        // Without a host interface the push is silently ignored.
        if (mHostInterface != null) {
            mHostInterface.pushToStack(baseFragment);
        }
    }

    public void clearStack() {
        // Skip the fragment transaction when the Activity is not resumed
        if (!isActivityResumed()) {
            Log.e(getClass().getSimpleName(), "clearStack: preventing fragment transaction");
            MiscUtils.dumpStackTrace(getClass().getSimpleName());
            return;
        }
        if (mHostInterface != null) {
            mHostInterface.clearStack();
        }
    }

    /**
     * The tag is handed unchanged to the host's clearStackToFragment.
     */
    public void clearStackToFragment(String tag) {
        // Skip the fragment transaction when the Activity is not resumed
        if (!isActivityResumed()) {
            Log.e(getClass().getSimpleName(), "clearStackToFragment: preventing fragment transaction");
            MiscUtils.dumpStackTrace(getClass().getSimpleName());
            return;
        }
        if (mHostInterface != null) {
            mHostInterface.clearStackToFragment(tag);
        }
    }

    public void popStack() {
        // Skip the fragment transaction when the Activity is not resumed
        if (!isActivityResumed()) {
            Log.e(getClass().getSimpleName(), "popStack: preventing fragment transaction");
            MiscUtils.dumpStackTrace(getClass().getSimpleName());
            return;
        }
        if (mHostInterface != null) {
            mHostInterface.popStack();
        }
    }

    //endregion

    //region meta activity

    private MetaActivity getMetaActivity() {
        // Prefers the activity itself, then its parent activity, when either is a MetaActivity.
        // Returns null otherwise, including when the fragment is detached.
        if (getActivity() != null && getActivity() instanceof MetaActivity) {
            return (MetaActivity) getActivity();
        } else if (getActivity() != null && getActivity().getParent() != null && getActivity().getParent() instanceof MetaActivity) {
            return (MetaActivity) getActivity().getParent();
        }

        return null;
    }

    public void gotoLoginActivity(Class<?> cls) {
        gotoLoginActivity(cls, null, -1, null);
    }

    public void gotoLoginActivity(Class<?> cls, Bundle bundle) {
        gotoLoginActivity(cls, null, -1, bundle);
    }

    public void gotoLoginActivity(Class<?> cls, String message) {
        gotoLoginActivity(cls, message, -1, null);
    }

    /**
     * The shorter overloads pass -1 as the request code and null for whatever they omit. This
     * method only checks for a MetaActivity and then delegates to gotoLoginActivityForResult.
     */
    public void gotoLoginActivity(Class<?> cls, String message, int requestCode, Bundle bundle) {
        if (getMetaActivity() == null) {
            Log.e(getClass().getSimpleName(), "no meta activity");
            return;
        }
        gotoLoginActivityForResult(cls, message, requestCode, bundle);
    }

    public void gotoLoginActivityForResult(Class<?> cls, String message, int requestCode, Bundle bundle) {
        if (getMetaActivity() == null) {
            Log.e(getClass().getSimpleName(), "no meta activity");
            return;
        }
        getMetaActivity().gotoLoginActivity(cls, message, requestCode, bundle);
    }

    public void gotoActivity(Class<?> cls) {
        if (getMetaActivity() == null) {
            Log.e(getClass().getSimpleName(), "no meta activity");
            return;
        }
        getMetaActivity().gotoActivity(cls);
    }

    public void updateActionBarTitle() {
        if (getMetaActivity() == null) {
            Log.e(getClass().getSimpleName(), "no meta activity");
            return;
        }
        getMetaActivity().updateActionBarTitle();
    }

    //endregion

    //region network calls

    @Override
    public void onClick(String tag, int which, Bundle data) {

    }

    /**
     * Empty default; subclasses override it to react when the network failure dialog is clicked.
     */
    @Override
    public void onNetworkFailureDialogClick(Bundle data) {

    }

    public void startNetworkFailureDialog() {
        startNetworkFailureDialog(null);
    }

    /**
     * The cast throws if the activity is not a BaseActivity. This fragment's class name is passed
     * along with the data.
     */
    public void startNetworkFailureDialog(Bundle data) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).startNetworkFailureDialog(data, getClass().getName());
        }
    }

    //endregion

    //region change activity

    public BaseActivity getBaseActivity() {
        // Casting null succeeds, so this returns null both when detached and when the activity is
        // not a BaseActivity.
        try {
            return (BaseActivity) getActivity();
        } catch (ClassCastException exp) {
            Log.e(getClass().getSimpleName(), "getBaseActivity failure, not a BaseActivity", exp);
            return null;
        }
    }

    /**
     * As with getBaseActivity, this returns null when detached or when the activity has a
     * different type.
     */
    public NavigationDrawerActivity getDrawerActivity() {
        try {
            return (NavigationDrawerActivity) getActivity();
        } catch (ClassCastException exp) {
            Log.e(getClass().getSimpleName(), "getDrawerActivity failure, not a DrawerActivity", exp);
            return null;
        }
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    /**
     * Does nothing while the fragment has no activity, rather than using the Fragment
     * implementation.
     */
    @Override
    public void startActivity(Intent intent) {
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * isAdded is checked both before posting and when the runnable runs, because the fragment can
     * be detached in between. A runnable posted while attached is skipped if the fragment is gone
     * by then.
     */
    public void runOnUiThread(Runnable runnable) {
        final Activity activity = getActivity();
        if (isAdded() && activity != null) {
            activity.runOnUiThread(() -> {
                if (isAdded()) {
                    runnable.run();
                }
            });
        }
    }

    protected void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns 0 when the fragment is not added or the activity is not a BaseActivity.
     */
    protected int getStatusBarHeight() {
        return isAdded() && getBaseActivity() != null ?
                StatusBarHeightUtil.getInstance().getStatusBarHeight(getBaseActivity().getResources().getConfiguration()) :
                0;
    }

    protected int getStatusBarPlusToolbarHeight() {
        return isAdded() && getBaseActivity() != null ?
                StatusBarHeightUtil.getInstance().getHeightWithToolbar(getBaseActivity().getResources().getConfiguration()) :
                0;
    }

    //endregion

    //region util

    protected void handleNetworkError(ApiError exception, Bundle extra) {
        // SESSION_TIMEOUT_ERROR and SECURITY_ERROR open login with a timeout message, and
        // NETWORK_FAILURE_ERROR opens the failure dialog. Any other code shows an error dialog.
        ApiErrorCode code = exception.getErrorCode();

        if (code == ApiErrorCode.SESSION_TIMEOUT_ERROR || code == ApiErrorCode.SECURITY_ERROR) {
            // A null class is passed through to the MetaActivity's login call.
            gotoLoginActivity(null, getString(R.string.SessionTimeoutMessage));
        } else if (code == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            startNetworkFailureDialog();
        } else { // API CALL FAILED
            if (extra == null) {
                extra = new Bundle();
            }
            // Stores the enum ordinal, which depends on the declaration order in ApiErrorCode.
            // Reordering that enum changes the number readers receive. A caller's bundle is
            // modified in place.
            extra.putInt("errorCode", code.ordinal());

            showErrorDialog(exception, null, null, extra);
        }
    }

    protected void showErrorDialog(ApiError exception, String key, String errorMessage, Bundle args) {
        showErrorDialog(exception, key, errorMessage, args, new DialogFactory());
    }

    protected void showErrorDialog(ApiError exception, String key, String errorMessage, Bundle args,
                                   DialogFactory dialogFactory) {
        // A null or empty key falls back to "errorDialog".
        key = (key != null && key.length() != 0 ? key : "errorDialog");

        // The message comes from the first of these that is non-empty: the errorMessage argument,
        // the exception's message, then CommunicationErrorMessage formatted with brand_name.
        if (exception != null && (errorMessage == null || errorMessage.length() == 0)) {
            errorMessage = exception.getMessage();
        }

        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = String.format(getString(R.string.CommunicationErrorMessage), getString(R.string.brand_name));
        }

        // The dialog is built with this fragment's class and the given args, then shown through
        // the activity and this fragment's FragmentManager.
        dialogFactory.buildDialog(key, getString(R.string.Error), errorMessage, getString(R.string.OK), getClass(), args)
                .showDialog(getActivity(), getFragmentManager());
    }
    //endregion

    //region snackbar
    public void showNoNetworkSnackBar() {
        showErrorSnackBar(R.string.NetworkIsNotAvailable);
    }

    /**
     * getString needs an attached fragment, so calls made while not added are dropped.
     */
    public void showErrorSnackBar(int resource) {
        if (isAdded()) {
            showErrorSnackBar(getString(resource));
        }
    }

    /**
     * Hides the keyboard, clears every pending message on mHandler, and shows the snackbar 1000 ms
     * later, provided the view still exists and the fragment is added. For example, two calls 500
     * ms apart show only the second message, 1000 ms after that second call.
     */
    public void showErrorSnackBar(String message) {
        // Hide the keyboard before the Snackbar is shown.
        ViewUtils.hideKeyboard(getBaseActivity());
        //In case there are already pending messages, remove then and so that the last one is the one shown
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            View view = getView();
            if (view != null && isAdded()) {
                mSnackbar = ViewUtils.makeSnackbar(view, message, Snackbar.LENGTH_LONG);
                mSnackbar.show();
            }
        }, 1000);
    }

    //endregion

    protected PurchaseFlow getPaymentStrategy() {
        // Created lazily once and then reused. The cast throws if the activity is not a
        // NavigationDrawerActivity at first use.
        if (mPaymentStrategy == null) {
            mPaymentStrategy = AppConfig.instanceOf().createPurchaseFlow((NavigationDrawerActivity) getActivity());
        }
        return mPaymentStrategy;
    }

    /**
     * Logs out, records the "LogoutSuccess" secondary action, then starts HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. The start does nothing if the fragment is detached, because of the
     * startActivity override.
     */
    protected void logoutAndGoToHome(AnalyticsBuilder analyticsBuilder) {
        UserAccountManager.getInstance().logout();
        analyticsBuilder.trackSecondaryAction("LogoutSuccess");

        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resolves against the application instance instead of the fragment's context, so it works
     * while the fragment is not attached.
     */
    public int getColor(int colorId) {
        return ContextCompat.getColor(AppInstance.getInstance(), colorId);
    }

    public Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(AppInstance.getInstance(), drawableId);
    }
}
