package com.ebay.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.config.EulaLinkProvider;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;

/**
 * The end-user licence agreement that must be accepted before the user contacts others: whether
 * it was accepted, the dialog that asks for it (tagged "eulaDialog"; its answer comes back as a
 * DialogEvent) and what runs once it is accepted.
 */
public class EulaManager {

    public static final String DIALOG_TAG = "eulaDialog";
    private static final String PREFS_NAME = "EulaPrefs";
    private static final String KEY_ACCEPTED = "eulaAccepted";

    private Runnable onAcceptCallback;

    public boolean shouldShowEula() {
        return !AppInstance.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACCEPTED, false);
    }

    public void setOnAcceptCallback(Runnable callback) {
        onAcceptCallback = callback;
    }

    public void showEula(Activity activity) {
        showEulaDialog(null, activity);
    }

    /**
     * Shows the dialog with its buttons' answer going to the listener of that class (the fragment
     * shown under its class name), or only as a DialogEvent when the class is null.
     */
    public void showEulaDialog(Class<? extends BaseDialogFragment.ButtonClickListener> listener, Activity activity) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(DIALOG_TAG)
                .setTitle(activity.getString(R.string.eula_title))
                .setMessage(activity.getString(R.string.eula_message, new EulaLinkProvider().getEulaLink()))
                .setPositiveButton(activity.getString(R.string.eula_accept))
                .setNegativeButton(activity.getString(R.string.eula_decline));
        if (listener != null) {
            builder.setPositiveListener(listener).setNegativeListener(listener);
        }
        builder.build().showDialog(activity, ((FragmentActivity) activity).getSupportFragmentManager());
    }

    /**
     * The user's answer to the dialog: on accept the agreement is recorded and onAccept (or the
     * callback set before) runs.
     */
    public void onDialogResult(int which, Runnable onAccept) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        AppInstance.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_ACCEPTED, true).apply();
        Runnable callback = onAccept != null ? onAccept : onAcceptCallback;
        if (callback != null) {
            callback.run();
        }
    }
}
