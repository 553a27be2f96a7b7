/*
 * Shows at most one update alert at a time, chosen from AppConfig in priority order: an app kill,
 * then a forced upgrade, then an optional upgrade shown once per process. Each branch builds its
 * dialog through GeneralDialogBuilder, stores it in the dialog field that the click handlers later
 * dismiss or cancel, and shows it only while the activity is not finishing. Buttons and the back
 * key either exit the app, open the store page through openPlayStore, or just close the dialog,
 * and whether Play services are usable decides which message and buttons appear.
 */
package com.ebay.app.common.config;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.utils.GeneralDialogBuilder;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.core.logging.Logger;

public class AppUpdatePrompt {
    private static final String logTag = Logger.tagFor(AppUpdatePrompt.class);
    /**
     * Static, so it is shared by every instance and lasts for the process; once set, later calls
     * skip the optional branch.
     */
    private static boolean optionalUpdateShown = false;
    /**
     * Last dialog built; the click handlers dismiss or cancel it, so they rely on it having been
     * assigned before its dialog was shown.
     */
    Dialog dialog;
    private AppConfig appConfig;

    public AppUpdatePrompt() {
        // Configuration is fetched once here, so every later call on this instance reads the same
        // AppConfig object.
        appConfig = AppConfig.instanceOf();
    }

    /**
     * Returns false whenever a kill, forced or first optional case applies, whether or not a
     * dialog is actually shown, and true otherwise.
     */
    public boolean showUpdateDialog(final BaseActivity activity) {
        if(dialog != null && dialog.isShowing()){
            // If the update dialog is already visible don't show another one
            return false;
        }

        GeneralDialogBuilder builder = new GeneralDialogBuilder(activity);
        final String killAlertTitle = appConfig.getKillAlertTitle();
        final String killAlertMessage = appConfig.getKillAlertMessage();
        final String killAlertButtonText = appConfig.getKillAlertButtonText();
        final String killAlertDismissText = appConfig.getKillAlertDismissText();
        // These two messages are used only when Play services are reported not usable.
        final String forcedMessageNoPlayStore = activity.getString(R.string.application_forced_update_message_no_google_play);
        final String optionalMessageNoPlayStore = activity.getString(R.string.application_optional_update_message_no_google_play);
        final String okText = activity.getString(R.string.OK);

        // Kill case: a message that is blank after trimming, for example "  ", shows nothing and
        // exits at once; otherwise the dialog offers only OK, which exits.
        if (appConfig.isAppKilled()) {
            /* Only want to prompt if there's an alert to display. */
            if (killAlertMessage.trim().length() > 0) {
                builder.setMessage(killAlertMessage);
                if (killAlertTitle != null && !killAlertTitle.equals("")) {
                    builder.setTitle(killAlertTitle);
                }
                builder.setPositiveButton(activity.getString(R.string.OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                activity.exitApp();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                                // Back also exits; returning false leaves the key event
                                // unconsumed.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    arg0.cancel();
                                    activity.exitApp();
                                }
                                return false;
                            }
                        }
                ).setCancelable(false);
                // No dialog is shown for a finishing activity, since its window may already be
                // going away.
                if (!activity.isFinishing()) {
                    dialog = builder.build();
                    dialog.show();
                }
            } else {
                activity.exitApp();
            }
            return false;
        } else if (appConfig.isForceUpgrade()) {
            // Do not show upgrade alerts once the app has been killed, as the upgrade alert should not show in this case
            if (!GooglePlayServicesHelper.getInstance().isUsable()) {
                // Forced case without usable Play services: the store cannot be offered, so both
                // OK and back exit the app.
                builder.setMessage(forcedMessageNoPlayStore);
                builder.setPositiveButton(okText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitAppOnClick(activity, view);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            arg0.cancel();
                            activity.exitApp();
                        }
                        return false;
                    }
                }).setCancelable(false);
                if (!activity.isFinishing()) {
                    dialog = builder.build();
                    dialog.show();
                }
            } else {
                // Forced case with Play services: the kill-alert title and message are reused, and
                // the button opens the store, exiting only if that launch fails.
                if (killAlertTitle != null && !killAlertTitle.equals("")) {
                    builder.setTitle(killAlertTitle);
                }
                builder.setMessage(killAlertMessage);

                builder.setPositiveButton(killAlertButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPlayStoreAndExitOnClick(activity, view);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            arg0.cancel();
                            activity.exitApp();
                        }
                        return false;
                    }
                }).setCancelable(false);
            }

            // In the branch without Play services the dialog was already built and shown above, so
            // this check skips a second show; in the store branch this is where the dialog is
            // built and shown.
            if (!activity.isFinishing() && (dialog == null || !dialog.isShowing())) {
                dialog = builder.build();
                dialog.show();
            }
            return false;
        } else if (appConfig.isSoftUpgrade() && !optionalUpdateShown) {
            // Only show an optional (soft) upgrade alert once during the lifecycle of the application.
            if (!GooglePlayServicesHelper.getInstance().isUsable()) {
                // Optional case without Play services: OK only cancels the dialog and the app
                // keeps running.
                builder.setMessage(optionalMessageNoPlayStore);
                builder.setPositiveButton(okText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialogOnClick(view);
                    }
                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    // Back cancels the dialog without exiting, unlike the kill and
                                    // forced cases.
                                    arg0.cancel();
                                }
                                return false;
                            }
                        });
                if (!activity.isFinishing()) {
                    dialog = builder.build();
                    // This listener runs whether the dialog closes by OK, back or dismiss(),
                    // because cancel() also dismisses.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface arg0) {
                            onOptionalDialogDismissed(arg0);
                        }
                    });
                    dialog.show();
                }
            } else {
                if (killAlertTitle != null && !killAlertTitle.equals("")) {
                    builder.setTitle(killAlertTitle);
                }
                builder.setMessage(killAlertMessage);
                // The store button is added only when its text is non-empty, while the dismiss
                // button is always added.
                if (!TextUtils.isEmpty(killAlertButtonText)) {
                    builder.setPositiveButton(killAlertButtonText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPlayStoreOnClick(activity, view);
                            }
                        });
                }
                builder.setNegativeButton(killAlertDismissText, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelDialogOnClick(view);
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    arg0.cancel();
                                }
                                return false;
                            }
                        });
                if (!activity.isFinishing()) {
                    dialog = builder.build();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface arg0) {
                            onDialogDismissed(arg0);
                        }
                    });
                    dialog.show();
                }
            }
            // set the flag to indicate that the optional upgrade alert has been shown
            optionalUpdateShown = true;
            // The flag is set even when the activity was finishing and no dialog appeared, so the
            // optional alert is not tried again in this process.
            return false;
        }
        // Reached when nothing is flagged or an optional alert has already been handled in this
        // process.
        return true;
    }

    private void exitAppOnClick(final BaseActivity activity, final View view) {
        // Used by the forced case without Play services: closes the dialog, then exits.
        dialog.dismiss();
        activity.exitApp();
    }

    private void openPlayStoreAndExitOnClick(final BaseActivity activity, final View view) {
        // The app exits only if launching the store fails; on success nothing here exits it.
        dialog.dismiss();
        openPlayStore(activity, true);
    }

    private void dismissDialogOnClick(final View view) {
        // cancel() runs any cancel listener and then dismisses, so the dismiss listener set on the
        // dialog still fires.
        dialog.cancel();
    }

    private void openPlayStoreOnClick(final BaseActivity activity, final View view) {
        dialog.dismiss();
        // Soft upgrade: don't exit the application if the Play Store can't be opened
        openPlayStore(activity, false);
    }

    private void cancelDialogOnClick(final View view) {
        dialog.cancel();
    }

    private static void onDialogDismissed(final DialogInterface dialogInterface) {

    }

    private static void onOptionalDialogDismissed(final DialogInterface dialogInterface) {

    }

    /**
     * Opens the configured store URL with an ACTION_VIEW intent, and the result returns to the
     * activity under request code 777. Any exception, such as no app able to handle the URL, shows
     * a long toast and is logged, and exitOnFailure then decides whether the app exits.
     */
    public void openPlayStore(BaseActivity activity, boolean exitOnFailure) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getAppStoreUrl()));
            final int REQUEST_PLAY_STORE_FOR_FORCED_UPGRADE = 777;
            activity.startActivityForResult(i, REQUEST_PLAY_STORE_FOR_FORCED_UPGRADE);
        } catch (Exception e) {
            ViewUtils.showToast(activity.getString(R.string.UnableToStartPlayStore), Toast.LENGTH_LONG);
            Logger.logErrorWithThrowable(logTag, "Unable to start Play Store app.", e);
            // the app is exited when the Play Store can not be opened and exitOnFailure is set
            if (exitOnFailure) {
                activity.exitApp();
            }
        }
    }
}
