/*
 * Static UI helpers for the app. They cover HTML text, dp and px conversion, the soft keyboard,
 * animated scrolling, themed sizes, tinting, toasts and snackbars. The blocking progress overlay
 * is one inflated layout found by ID on the window's decor view. It is added on the first show and
 * later toggled between VISIBLE with refreshing and GONE. Several helpers read resources and
 * services through the AppInstance application object rather than a passed Context.
 */
package com.ebay.app.common.utils;

import me.drakeet.support.toast.ToastCompat;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ebay.app.R;
import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.core.logging.Logger;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    private final static String LOG_TAG = Logger.tagFor(ViewUtils.class);

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /**
     * Does nothing for a null view or empty HTML; LinkMovementMethod makes the links clickable.
     */
    public static void setHtmlText(String htmlString, TextView view) {
        if (view != null && !TextUtils.isEmpty(htmlString)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(Html.fromHtml(htmlString));
        }
    }

    /**
     * 0 selects the system default notification sound; any other value is a raw resource ID in
     * this package.
     */
    public static Uri getSoundUri(int defaultSound) {
        return defaultSound == 0 ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + AppInstance.getInstance().getPackageName() + "/" + defaultSound);
    }

    /**
     * Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, giving 5.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * No-op if the overlay was never added to this window.
     */
    public static void hideBlockingProgress(Window window) {
        LinearLayout progressLayout = (LinearLayout) window.getDecorView().findViewById(R.id.blockingProgressBarContainer);
        if (progressLayout != null) {
            hideBlockingLayout(progressLayout);
        }
    }

    /**
     * The first call inflates the overlay, adds it full-screen to the window, and colors and
     * disables swipe. Later calls reuse it and only show it. Setting a null click listener still
     * marks it clickable, so touches stop at the overlay.
     */
    public static void showBlockingProgress(Window window, LayoutInflater inflater) {
        LinearLayout progressLayout = (LinearLayout) window.getDecorView().findViewById(R.id.blockingProgressBarContainer);

        if (progressLayout == null) {
            progressLayout = (LinearLayout) inflater.inflate(R.layout.progress, (ViewGroup) window.getDecorView(), false);
            progressLayout.setOnClickListener(null);
            window.addContentView(progressLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            updateBlockingLayout(progressLayout, true, true);
        } else {
            updateBlockingLayout(progressLayout, false, false);
        }
    }

    /**
     * Posted so it runs after any show already queued on the layout.
     */
    private static void hideBlockingLayout(final LinearLayout layout) {
        layout.post(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.blockingProgressBar);
                swipeRefreshLayout.setRefreshing(false);
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Visibility is set at once and again in the posted runnable. If a hide was queued before
     * this, the later-queued show still leaves the overlay visible and refreshing.
     */
    private static void updateBlockingLayout(final LinearLayout layout, boolean blueBar, boolean disableSwipe) {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.blockingProgressBar);

        //a new swipe refresh layout is gonna be displayed
        if (blueBar) {
            swipeRefreshLayout.setColorSchemeResources(R.color.primaryDark);
        }

        if (disableSwipe) {
            swipeRefreshLayout.setEnabled(false);
        }

        layout.setVisibility(View.VISIBLE);
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Uses the XMLNameIdFormat template only when the app is started and an id exists; otherwise
     * the plain text is shown.
     */
    public static void setNameIdText(TextView textView, String text, String id) {
        if (AppInstance.getInstance().isStarted()) {
            if (id != null) {
                textView.setText(AppInstance.getInstance().getString(R.string.XMLNameIdFormat, text, id));
            } else {
                textView.setText(text);
            }
        } else {
            textView.setText(text);
        }
    }

    /**
     * Truncates: 5px at density 2.0 gives 2dp.
     */
    public static int pxToDp(int px, Resources resources) {
        return (int) ((float) px / resources.getDisplayMetrics().density);
    }

    /**
     * Truncates rather than rounds, so 3dp at density 1.5 gives 4 here but 5 from the Context
     * overload.
     */
    public static int dpToPx(int dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Hide soft keyboard
     *
     * @param context      Context
     * @param windowToken  Window token
     * @param controlFlags Flag to control keyboard hiding behaviour
     */
    public static void hideKeyboard(Context context, IBinder windowToken, int controlFlags) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, controlFlags);
    }

    /**
     * Hide soft keyboard
     *
     * @param context      Context
     * @param view         View soft keyboard is attached to
     * @param controlFlags Flag to control keyboard hiding behaviour
     */
    public static void hideKeyboard(Context context, View view, int controlFlags) {
        hideKeyboard(context, view.getWindowToken(), controlFlags);
    }

    /**
     * Hide soft keyboard
     *
     * @param context Context
     * @param view    View soft keyboard is attached to
     */
    public static void hideKeyboard(Context context, View view) {
        hideKeyboard(context, view, 0);
    }

    /**
     * Hide soft keyboard
     *
     * @param activity Activity
     */
    public static void hideKeyboard(Activity activity) {
        if (null != activity) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                hideKeyboard(activity, view);
            }
        }
    }

    /**
     * Show soft keyboard
     *
     * @param view View the soft keyboard is associated with
     */
    public static void showKeyboard(View view) {
        // Defaults to SHOW_FORCED.
        showKeyboard(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Show soft keyboard
     *
     * @param view         View the soft keyboard is associated with
     * @param controlFlags Flags to control the showing of the keyboard
     */
    public static void showKeyboard(View view, int controlFlags) {
        // Uses the application context's InputMethodManager, not the view's.
        InputMethodManager imm = (InputMethodManager) AppInstance.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, controlFlags);
    }

    /**
     * Animates scrollY from the current position to destination with deceleration, keeping
     * scrollX.
     */
    public static void smoothScrollTo(final ScrollView scrollView, int destination, int duration) {
        ValueAnimator valueAnimator = ValueAnimator
            .ofInt(scrollView.getScrollY(), destination);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                scrollView.scrollTo(scrollView.getScrollX(), animatedValue);
            }
        });
        valueAnimator.start();
    }

    public static void smoothScrollTo(final NestedScrollView scrollView, int destination, int duration) {
        ValueAnimator valueAnimator = ValueAnimator
                .ofInt(scrollView.getScrollY(), destination);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                scrollView.scrollTo(scrollView.getScrollX(), animatedValue);
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns 0 when the theme has no actionBarSize attribute.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        boolean hasAttributeActionBarSize = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        if (hasAttributeActionBarSize) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * 35% of screen height when the home header shows and there are no categories, otherwise 21%.
     * On a 2000px screen that is 700 or 420.
     */
    public static int getProgressBarHeight(Context context, boolean hasCategories) {
        if (AppConfig.instanceOf().getHomeConfig().showsHeader() && !hasCategories) {
            return (int) (getScreenHeight(context) * 0.35);
        }
        return (int) (getScreenHeight(context) * 0.21);
    }

    private static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void maskPassword(MaterialEditText materialEditText) {
        PasswordTransformationMethod passwordMethod = new PasswordTransformationMethod();
        materialEditText.setTransformationMethod(passwordMethod);
    }

    public static void setTexts(TextView tv1, TextView tv2, String tv1Txt, String tv2Text) {
        tv1.setText(tv1Txt);
        tv2.setText(tv2Text);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * If the attribute does not resolve, the TypedValue stays fresh and 0 is returned.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Toasts must be shown from the main looper, so calls from other threads are posted there.
     */
    public static void showToast(final CharSequence message, final int length) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastCompat.makeText(AppInstance.getInstance(), message, length).show();
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        public void run() {
                            ToastCompat.makeText(AppInstance.getInstance(), message, length).show();
                        }
                    });
        }
    }

    public static void showToast(final int messageId, final int length) {
        CharSequence message = AppInstance.getInstance().getResources().getText(messageId);
        showToast(message, length);
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not spread to other uses of the
     * same resource. May return null.
     */
    public static Drawable getTintedDrawable(int drawableId, int colorId) {
        Drawable drawable = AppInstance.getInstance().getDrawable(drawableId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTint(AppInstance.getInstance().getResources().getColor(colorId));
            drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    public static Drawable getTintedDrawableList(int drawableId, int colorId) {
        Drawable drawable = AppInstance.getInstance().getDrawable(drawableId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTintList(AppInstance.getInstance().getResources().getColorStateList(colorId));
            drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    public static void setBackgroundTintFromResource(View view, int colorId) {
        Resources resources = AppInstance.getInstance().getResources();
        applyBackgroundTint(view, resources.getColor(colorId));
    }

    /**
     * Tints a copy made from the background's constant state. Without constant state, the
     * background stays unchanged. Exceptions, such as a missing background, are only logged.
     */
    public static void applyBackgroundTint(View view, int color) {
        try {
            Drawable backgroundDrawable = view.getBackground();
            Drawable.ConstantState constantState = backgroundDrawable.getConstantState();

            if (constantState != null) {
                Drawable backgroundTintableDrawable = DrawableCompat.wrap(constantState.newDrawable(
                        AppInstance.getInstance().getResources()));

                DrawableCompat.setTint(backgroundTintableDrawable, color);
                DrawableCompat.setTintMode(backgroundTintableDrawable, PorterDuff.Mode.SRC_ATOP);

                view.setBackground(backgroundTintableDrawable);
            }
        } catch ( Exception e) {
            CrashReportingTracker.INSTANCE.logException(e);
        }
    }

    /**
     * Both overloads apply the same action text color from resources.
     */
    public static Snackbar makeSnackbar(View view, int resId, int duration) {
        return Snackbar.make(view, resId, duration).setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.snackbar_action_text_color));
    }

    public static Snackbar makeSnackbar(View view, String text, int duration) {
        return Snackbar.make(view, text, duration).setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.snackbar_action_text_color));
    }
}
