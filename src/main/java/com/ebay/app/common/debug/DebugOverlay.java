package com.ebay.app.common.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.views.OutlineTextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * This class logs text in an overlay on top of the screen.
 * It is used to let QA document what analytics are being fired when using the app.
 * To log a line do `DebugOverlay.log("text to log")`, in order for this to work
 * the app must be in test mode and the overlay must be enabled in StateUtils.
 */
public class DebugOverlay {

    // The current instance of the overlay.
    private static DebugOverlay instance;

    private Context context = AppInstance.getInstance();

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * logs.
     */
    private Handler handler = new Handler(context.getMainLooper());

    private WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // Text overlay that logs analytics per top level tracking call.
    private OutlineTextView logView;

    // Scrollview container of logView.
    private ScrollView scrollView;

    // View that is layered on top of the side of the screen
    // in order to let dev read a bit more comfortable.
    private GradientView gradientView;

    // Hide the constructor.
    private DebugOverlay() {
        // Runs each time a new instance is made, which includes the first log after every dismiss.
        requestOverlayPermission();
    }

    /**
     * Dismiss the overlay.
     */
    public static void dismiss() {
        if (instance != null) {
            // The views are removed later on the main thread, while the instance is dropped now.
            // The next log builds a fresh overlay.
            instance.scheduleRemoveViews();
            instance = null;
        }
    }

    /**
     * Log some text, this class will take care of creating the text overlay if not created yet.
     * @param line A line of analytics text for now mostly the tracking call.
     */
    public static void log(String line) {
        // Outside test mode nothing is created and lines are discarded.
        if (!AppSettingsManager.getInstance().isTestMode()) {
            return;
        }

        // A new StateUtils is made on every call, so toggling the setting applies to the next
        // line.
        if (new StateUtils().isShowAnalyticsOverlay()) {
            synchronized (DebugOverlay.class) {
                if (instance == null) {
                    instance = new DebugOverlay();
                }
                instance.postLog(line);
            }
        }
    }

    /**
     * Send the current log out via intent for all clients to use.
     */
    public static void share() {
        if (instance != null) {
            instance.sendLog();
        }
    }

    public static void clear() {
        if (instance != null) {
            instance.clearText();
        }
    }

    /**
     * Request the permission required to draw our overlay.
     */
    public static void requestOverlayPermission() {
        // Below M the overlay permission is granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = AppInstance.getInstance();

            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));

                // The application context has no task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Fire an intent with the contents of the log, so whatever app wants to use it can. This
     * method will not do anything if we have not created a text log yet.
     */
    private void sendLog() {
        // Nothing is shared until the first line has been shown.
        if (logView != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            // The title is the app name plus the current local date-time, for example "App
            // analytics log on <date time>".
            String title = context.getString(R.string.app_name) + " analytics log on "
                    + DateFormat.getDateTimeInstance().format(new Date());

            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + logView.getText());
            intent.setType("text/plain");

            Intent chooser = Intent.createChooser(intent, "Send Analytics Log to:");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    /**
     * Clear the contents of the log.
     */
    private void clearText() {
        if (logView != null) {
            logView.setText("");
        }
    }

    /**
     * Schedule the removal of the overlay views via the handler.
     */
    private void scheduleRemoveViews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeViews();
            }
        });
    }

    /**
     * Remove both overlay views from the window manager, this can only be run on the main thread
     * as it changes the UI.
     */
    private void removeViews() {
        // Either view is null if the overlay was never created, for example when permission was
        // denied.
        if (scrollView != null) {
            windowManager.removeViewImmediate(scrollView);
        }

        if (gradientView != null) {
            windowManager.removeViewImmediate(gradientView);
        }
    }

    /**
     * Post a line of text to the logview. Can be called from outside main thread like from a
     * different activity etc.
     * @param line A line of analytics text for now mostly the tracking call.
     */
    private void postLog(final String line) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                appendLog(line);
            }
        });
    }

    /**
     * Setup the logview (if not created yet) and append a line to it.
     * @param line A line of analytics text for now mostly the tracking call.
     */
    @SuppressLint("SetTextI18n")
    private void appendLog(String line) {
        // This is a no-op after the first successful call.
        createOverlay();

        // logView stays null while overlay permission is missing, and then the line is dropped
        // rather than queued.
        if (logView != null) {
            // The whole text is rebuilt for each appended line.
            logView.setText(logView.getText() + line + "\n");

            // Posted so the scroll runs after layout, when getHeight reflects the new line.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, logView.getHeight());
                }
            });
        }
    }

    /**
     * Create the actual overlay that is to be used for logging analytics, if the overlay
     * has not been created yet and drawing overlays is allowed.
     */
    @SuppressLint("InflateParams")
    private void createOverlay() {
        boolean canDrawOverlays = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(context);
        }

        if (canDrawOverlays && logView == null) {
            WindowManager.LayoutParams params;

            // From O on, TYPE_APPLICATION_OVERLAY is the only overlay type allowed for ordinary
            // apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // FLAG_NOT_TOUCHABLE lets every touch pass through the log window to the app
                // underneath.
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            }
            else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            }

            // Inflated without a parent, because the window layout params come from addView below.
            scrollView = (ScrollView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.debug_overlay, null);

            logView = scrollView.findViewById(R.id.debug_overlay_view);

            windowManager.addView(scrollView, params);

            addGradientView();
        }
    }

    /**
     * Add the gradient layer to the window manager, a layer at the start side of the screen
     * used to improve readability.
     */
    private void addGradientView() {
        WindowManager.LayoutParams params;

        // Unlike the log window this one stays touchable. FLAG_NOT_TOUCH_MODAL sends touches
        // outside its bounds to the windows behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        params.width = context.getResources().getDimensionPixelSize(R.dimen.overlay_scroll_width);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Half the display height, for example 1920 px gives 960 px, centred on the start edge.
        params.height = metrics.heightPixels / 2;
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        gradientView = new GradientView(context);
        windowManager.addView(gradientView, params);
    }
}
