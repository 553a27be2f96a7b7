/*
 * Dialog fragment base that sends showing and dismissing through a check that the host activity is
 * a resumed BaseActivity; when it is not, it logs and dumps a stack trace instead of committing a
 * fragment transaction. The two stock show overloads throw, so subclasses must call the variants
 * that take the activity. It also declares callback interfaces keyed by a cookie string, a
 * UI-thread helper that drops work once the fragment is detached, lookups for the hosting
 * MetaActivity and for a listener by fragment tag, and a social analytics helper.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.activities.MetaActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.TrackingBundle;
import com.ebay.app.common.utils.MiscUtils;

// Convenience class for ensuring an activity is active before showing or dismissing a dialog
public class BaseDialogFragment extends DialogFragment
{
    static final int DELAY_MILLISECONDS = 500;

    public static interface ResultListener
    {
        public void onResult(String cookie, Bundle data);
    }

    public static interface CompletionListener
    {
        public void onFinished();
    }

    public static interface ButtonClickListener
    {
        public void onClick(String caookie, int buttonType, Bundle data);
    }

    public static interface KeyEventListener
    {
        public boolean onKey(String cookie, int keyCode,KeyEvent event, Bundle data);
    }

    public static interface ViewActionListener
    {
        public void onViewAction(String cookie, View v, Bundle data);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        throw new UnsupportedOperationException("Don't use this method; use the one that includes the parent activity as an argument");
    }

    /**
     * Returns the back stack id from the superclass on success, and -1 when the activity is null,
     * not resumed, or not a BaseActivity. A null activity passes the cast and then fails the null
     * check.
     */
    public int show(Activity activity, FragmentTransaction transaction, String tag)
    {
        try
        {
            BaseActivity baseActivity = (BaseActivity)activity;
            if (baseActivity == null || !baseActivity.isActivityResumed())
            {
                Log.e(getClass().getSimpleName(), "show: preventing fragment transaction");
                MiscUtils.dumpStackTrace(getClass().getSimpleName());
                return -1;
            }
            return super.show(transaction, tag);
        }
        catch (ClassCastException e)
        {
            Log.e(getClass().getSimpleName(), "show: possible non-BaseActivity class used", e);
            return -1;
        }

    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        throw new UnsupportedOperationException("Don't use this method; use the one that includes the parent activity as an argument");
    }

    /**
     * Uses the same gate as the transaction overload, but a refusal is silent to the caller
     * because nothing is returned.
     */
    public void show(Activity activity, FragmentManager manager, String tag)
    {
        try
        {
            BaseActivity baseActivity = (BaseActivity)activity;
            if (baseActivity == null || !baseActivity.isActivityResumed())
            {
                Log.e(getClass().getSimpleName(), "show: preventing fragment transaction");
                MiscUtils.dumpStackTrace(getClass().getSimpleName());
                return;
            }

            super.show(manager, tag);
        }
        catch (ClassCastException e)
        {
            Log.e(getClass().getSimpleName(), "show: possible non-BaseActivity class used", e);
            return;
        }

    }

    @Override
    public void dismiss()
    {
        // Blocks dismissal unless the host is resumed; forceDismiss bypasses this check.
        if (!isActivityResumed())
        {
            Log.e(getClass().getSimpleName(), "dismiss: preventing fragment transaction");
            MiscUtils.dumpStackTrace(getClass().getSimpleName());
            return;
        }
        super.dismiss();
    }

    public void forceDismiss() {
        super.dismiss();
    }

    public void runOnUiThread(final Runnable runnable)
    {
        if (isAdded())
        {
            // isAdded is checked again inside the posted runnable because the fragment may be
            // detached between posting and running. getActivity is only reached after the first
            // check, so it is non-null here.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isAdded())
                    {
                        runnable.run();
                    }
                    // otherwise drop the runnable
                }
            });
        }
        // otherwise drop the runnable
    }

    public boolean isActivityResumed()
    {
        try
        {
            // A null activity casts without error and yields false, as does any host that is not a
            // BaseActivity.
            BaseActivity baseActivity = (BaseActivity)getActivity();
            return baseActivity != null && baseActivity.isActivityResumed();
        }
        catch (ClassCastException e)
        {
            Log.e(getClass().getSimpleName(), "Activity is not a BaseActivity", e);
            return false;
        }
    }

    public void gotoLoginActivityForResult(Class<?> loginClass, String cookie, int requestCode, Bundle data)
    {
        if (getMetaActivity() == null)
        {
            Log.e(getClass().getSimpleName(), "no meta activity");
            return;
        }

        getMetaActivity().gotoLoginActivity(loginClass, cookie, requestCode, data);
    }

    /**
     * Checks the activity itself first, then its parent activity, and returns null when neither is
     * a MetaActivity.
     */
    protected MetaActivity getMetaActivity()
    {
        if (getActivity() != null && getActivity() instanceof MetaActivity)
        {
            return (MetaActivity)getActivity();
        }
        else if (getActivity() != null && getActivity().getParent() != null && getActivity().getParent() instanceof MetaActivity)
        {
            return (MetaActivity)getActivity().getParent();
        }
        return null;
    }

    protected void googleAnalyticsTrackSocial(String socialNetwork, String action, TrackingBundle bundle)
    {
        // The social network name is sent as the page type, and the bundle is attached only when
        // one is provided.
        AnalyticsBuilder builder = new AnalyticsBuilder().setPageType(socialNetwork).setAction(action);
        if (bundle != null)
        {
            builder.setBundle(bundle);
        }
        builder.send();
    }

    /**
     * Looks up a fragment whose tag equals the cookie and ignores lookup failures. If no fragment
     * is found and the activity is an instance of t, the activity is returned. Otherwise the found
     * fragment is returned without a type check, or null when there is none. getActivity must be
     * non-null when no fragment matches, because its class is read.
     */
    protected <T> T findListener(String cookie, Class<T> t)
    {
        Fragment fragment = null;

        if (cookie != null)
        {
            try
            {
                fragment = getFragmentManager().findFragmentByTag(cookie);
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        T res = null;
        if (fragment == null && t.isAssignableFrom(getActivity().getClass()))
        {
            // Attempt to auto-detect the listener
            try
            {
                res = (T)getActivity();
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        else
        {
            res = (T)fragment;
        }
        return res;
    }
}
