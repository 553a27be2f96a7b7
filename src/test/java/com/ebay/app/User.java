package com.ebay.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the job tests: a user of the app, on a device that Robolectric plays. {@link #start()} starts
 * the program as its host does (Robolectric has created the Application; this launches the
 * manifest's launcher activity). The activities that the app starts are kept on a stack as Android
 * keeps them: the one on top is resumed and its window shows, the ones below are stopped, a
 * finished one hands its result back to the one that asked. The screen is the top activity's window
 * with the dialogs and pop-ups over it; the user taps, types and reads what shows there. Intents
 * that no activity of the app answers (dialer, browser, chooser, picker) go to the device's other
 * apps, the host: they are kept in {@link #handedToHost()}.
 */
public final class User {

    private static final long WAIT_MILLIS = 20000;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent requestIntent;
        final Activity caller;

        Entry(ActivityController<? extends Activity> controller, Intent requestIntent, Activity caller) {
            this.controller = controller;
            this.requestIntent = requestIntent;
            this.caller = caller;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Deque<Intent> started = new ArrayDeque<>();
    private final List<Intent> handedToHost = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private Object answeredPermissions;
    private int startIds;

    private User() {
    }

    /** Launches the launcher activity and waits until the activity that the start leads to settles. */
    public static User start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // the device creates the app's content providers when it starts the app (Robolectric waits for their first use)
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        User user = new User();
        user.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        user.settle();
        return user;
    }

    /** Has the app open an intent, as another app or the launcher hands it in, and waits for it to settle. */
    public User open(Intent intent) throws InterruptedException {
        start(intent, null);
        settle();
        return this;
    }

    /** The activity on top. */
    public Activity activity() {
        assertTrue("no activity shows", !stack.isEmpty());
        return stack.peek().controller.get();
    }

    /** Waits until the activity on top is of this type, and answers it. */
    public <T extends Activity> T activity(Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName() + " on top (now " + (stack.isEmpty() ? "none" : activity().getClass().getSimpleName()) + ")",
                () -> !stack.isEmpty() && type.isInstance(activity()));
        return type.cast(activity());
    }

    /** Gives the device another app, with an activity that answers the filter (a dialer, a messaging or a sharing app). */
    public static void deviceHasApp(String packageName, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The intents that went to the device's other apps, oldest first. */
    public List<Intent> handedToHost() {
        return handedToHost;
    }

    /** Runs the main looper, follows the activities that the app starts and finishes, and waits until that settles. */
    public void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Waits, the app running, until the condition holds; fails after a while. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            // while the user waits, the device's clock moves on: the app's delayed tasks run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the screen shows:\n" + screen());
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the screen shows the text (whole, in one view), and answers that view. */
    public View sees(String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("\"" + text + "\" on screen", () -> (found[0] = find(text)) != null);
        return found[0];
    }

    /** Scrolls the shown lists and scroll views down, half a screen at a time, until the text shows; answers its view. */
    public View scrollTo(String text) throws InterruptedException {
        boolean[] scrolled = {true};
        while (find(text) == null && scrolled[0]) {
            scrolled[0] = false;
            find(view -> {
                if (view.canScrollVertically(1)) {
                    if (view instanceof AbsListView) {
                        ((AbsListView) view).scrollListBy(view.getHeight() / 2);
                    } else {
                        view.scrollBy(0, view.getHeight() / 2);
                    }
                    scrolled[0] = true;
                }
                return false;
            });
            settle();
        }
        return sees(text);
    }

    /** The texts that show on the screen, a view a line, the topmost window first. */
    public String screen() {
        StringBuilder all = new StringBuilder();
        for (View root : windows()) {
            visit(root, view -> {
                CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
                if (text != null && text.length() > 0) {
                    all.append(text).append('\n');
                }
                return false;
            });
        }
        return all.toString();
    }

    /** The shown view whose text, description or (an empty field's) hint is the text, in the topmost window that has one; null if none. */
    public View find(String text) {
        return find(view -> text.equals(String.valueOf(view instanceof TextView ? ((TextView) view).getText() : null).trim())
                || text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof EditText && ((EditText) view).length() == 0 && text.equals(String.valueOf(((EditText) view).getHint())));
    }

    /** The shown view of this id, in the topmost window that has one; null if none. */
    public View find(int id) {
        return find(view -> view.getId() == id);
    }

    /** The first shown view that is wanted, searching the topmost window first; null if none. */
    public View find(Predicate<View> wanted) {
        for (View root : windows()) {
            View[] found = new View[1];
            if (visit(root, view -> wanted.test(view) && (found[0] = view) != null)) {
                return found[0];
            }
        }
        return null;
    }

    /** Taps the view that shows the text (waiting for it). */
    public User tap(String text) throws InterruptedException {
        return tap(sees(text));
    }

    /** Taps the view of this id (waiting for it). */
    public User tap(int id) throws InterruptedException {
        View[] found = new View[1];
        waitFor("view " + name(id) + " on screen", () -> (found[0] = find(id)) != null);
        return tap(found[0]);
    }

    /**
     * Taps the view: brings it on screen as a scroll would, then clicks the first of it and its
     * parents that takes clicks (a list's row is clicked through its list; a spinner's shown item
     * opens the spinner).
     */
    public User tap(View view) throws InterruptedException {
        assertTrue("tapped view is not shown: " + view, view.isShown());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        if (view.isFocusableInTouchMode()) {
            view.requestFocus(); // a touch focuses what takes focus in touch mode, as an edit field
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen answers the focus before the user types
        }
        step();
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.getParent() instanceof AdapterView && !(target.getParent() instanceof AbsSpinner) && !target.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            if (target.isClickable()) {
                assertTrue("tapped view is disabled: " + target, target.isEnabled());
                target.performClick();
                settle();
                return this;
            }
        }
        fail("nothing takes a tap at " + view);
        return this;
    }

    /** Presses and holds the view that shows the text (waiting for it): the first of it and its parents that takes a long press. */
    public User longPress(String text) throws InterruptedException {
        View view = sees(text);
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.isLongClickable()) {
                target.performLongClick();
                settle();
                return this;
            }
        }
        fail("nothing takes a long press at " + view);
        return this;
    }

    /** Swipes the pager of this id (waiting for it) on to its next page. */
    public User swipeToNext(int id) throws InterruptedException {
        View[] found = new View[1];
        waitFor("pager " + name(id) + " on screen", () -> (found[0] = find(id)) instanceof ViewPager);
        assertTrue("the pager has no next page", ((ViewPager) found[0]).arrowScroll(View.FOCUS_RIGHT));
        settle();
        return this;
    }

    /** Types the text into the edit field of this id (waiting for it), in place of what it held. */
    public User type(int id, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("field " + name(id) + " on screen", () -> (found[0] = find(id)) instanceof EditText);
        return type((EditText) found[0], text);
    }

    /** Types the text into the edit field, in place of what it held. */
    public User type(EditText field, String text) throws InterruptedException {
        assertTrue("field is not shown: " + field, field.isShown());
        field.requestFocus();
        field.setText(text);
        settle();
        return this;
    }

    /** Presses the keyboard's action key (search, done, ...) that the edit field of this id names. */
    public User pressAction(int id) throws InterruptedException {
        View[] found = new View[1];
        waitFor("field " + name(id) + " on screen", () -> (found[0] = find(id)) instanceof EditText);
        EditText field = (EditText) found[0];
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        settle();
        return this;
    }

    /** Taps the item of this id in the top activity's toolbar menu (shown or in its overflow). */
    public User menu(int itemId) throws InterruptedException {
        View[] toolbar = new View[1];
        waitFor("menu item " + name(itemId), () -> (toolbar[0] = find(view -> view instanceof Toolbar
                && ((Toolbar) view).getMenu().findItem(itemId) != null && ((Toolbar) view).getMenu().findItem(itemId).isVisible())) != null);
        assertTrue("menu item " + name(itemId) + " is disabled", ((Toolbar) toolbar[0]).getMenu().findItem(itemId).isEnabled());
        ((Toolbar) toolbar[0]).getMenu().performIdentifierAction(itemId, 0);
        settle();
        return this;
    }

    /** Opens the navigation drawer with its indicator: home's own, or the toolbar's navigation button. */
    public User openDrawer() throws InterruptedException {
        View indicator = find(R.id.home_drawer_indicator);
        if (indicator == null) {
            Toolbar toolbar = (Toolbar) find(view -> view instanceof Toolbar && ((Toolbar) view).getNavigationIcon() != null);
            assertTrue("no drawer indicator shows", toolbar != null);
            indicator = ReflectionHelpers.getField(toolbar, "mNavButtonView");
        }
        tap(indicator);
        waitFor("the drawer", () -> find(R.id.left_drawer) != null);
        return this;
    }

    /** Signs in as a user does: the drawer's sign-in, the log-in form; waits until the screen it was opened from shows again. */
    public User signIn(String email, String password) throws InterruptedException {
        openDrawer().tap(R.id.signInButtonInDrawer);
        return logIn(email, password);
    }

    /** On the log-in screen that the app shows: its sign-in choice, the form; waits until the screen below it shows again. */
    public User logIn(String email, String password) throws InterruptedException {
        waitFor("the log-in screen", () -> find(R.id.new_login_choice_sign_in) != null);
        Activity from = stack.stream().skip(1).findFirst().map(entry -> (Activity) entry.controller.get()).orElse(null);
        tap(R.id.new_login_choice_sign_in);
        type(R.id.new_login_fragment_email, email).type(R.id.new_login_fragment_password, password);
        tap(R.id.new_login_fragment_continue);
        waitFor("the log-in to end", () -> activity() == from);
        return this;
    }

    /**
     * Taps the posted notification whose title or text holds the text (waiting for it): the
     * system starts the activities of its content intent.
     */
    public User tapNotification(String text) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = new Notification[1];
        waitFor("a notification showing \"" + text + "\"", () -> (found[0] = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                        || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text))
                .findFirst().orElse(null)) != null);
        for (Intent intent : shadowOf(found[0].contentIntent).getSavedIntents()) {
            start(intent, null);
        }
        settle();
        return this;
    }

    /** Presses the device's home key: the app goes to the background, its activity on top pauses and stops. */
    public User home() throws InterruptedException {
        show(activity(), false);
        stack.peek().controller.pause().stop();
        settle();
        return this;
    }

    /**
     * Answers the app's next request for permissions on the system's dialog (the host) as a user
     * who allows them: grants them and hands the answer back to the activity that asked.
     */
    public User allowPermissions() throws InterruptedException {
        waitFor("a permission request", () -> shadowOf(activity()).getLastRequestedPermission() != null
                && shadowOf(activity()).getLastRequestedPermission() != answeredPermissions);
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        answeredPermissions = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        settle();
        return this;
    }

    /**
     * The device's media store (part of the host) holds these pictures: queries of its images
     * answer their paths, newest first as given.
     */
    public User galleryHolds(File... pictures) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                for (File picture : pictures) {
                    rows.addRow(new Object[] {picture.getAbsolutePath()});
                }
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return "image/*";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                throw new UnsupportedOperationException("the gallery is read here");
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                throw new UnsupportedOperationException("the gallery is read here");
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                throw new UnsupportedOperationException("the gallery is read here");
            }
        });
        return this;
    }

    /**
     * Lets the device's clock run until the alarms that the app set are due, and fires them (the
     * broadcasts they hold go to the app's receivers).
     */
    public User fireAlarms() throws InterruptedException {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        waitFor("an alarm that the app sets", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        settle();
        return this;
    }

    /** Whether a service of this type runs (the app started it and it hasn't stopped). */
    public boolean runs(Class<? extends Service> type) {
        return services.containsKey(type);
    }

    /** Presses the device's back key on the topmost window. */
    public User back() throws InterruptedException {
        View top = windows().get(0);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        return this;
    }

    /** The root views of the screen's windows: those over the top activity, topmost first, then its own. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (stack.isEmpty()) {
            return roots;
        }
        Activity top = activity();
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : all) {
            if (root.isShown() && activityOf(root.getContext()) == top) {
                roots.add(0, root);
            }
        }
        if (!roots.contains(top.getWindow().getDecorView())) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    private static boolean keepsNoHistory(Activity activity) {
        try {
            return (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0
                    || (activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Visits the shown views under the root, depth first; stops at the first for which the visitor answers true. */
    private static boolean visit(View view, Predicate<View> visitor) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0 && visitor.test(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (visit(((ViewGroup) view).getChildAt(i), visitor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One round: runs the main looper, then starts or finishes an activity if the app asked; answers whether it did. */
    private boolean step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers the newest start first; Android starts them in the app's order (startActivities: the last on top)
        Deque<Intent> newer = new ArrayDeque<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            newer.push(intent);
        }
        started.addAll(newer);
        Intent next = started.poll();
        if (next == null && !stack.isEmpty()) {
            next = shadowOf(activity()).getNextStartedActivity();
        }
        if (next != null) {
            Activity caller = null;
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(activity()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    shadowOf(activity()).getNextStartedActivityForResult();
                    caller = activity();
                }
            }
            start(next, caller);
            return true;
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            startService(service);
            return true;
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> running : services.entrySet()) {
            if (shadowOf(running.getValue().get()).isStoppedBySelf()) {
                services.remove(running.getKey()).destroy();
                return true;
            }
        }
        if (!stack.isEmpty() && activity().isFinishing()) {
            Entry done = stack.pop();
            Activity finished = done.controller.get();
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (done.caller != null && done.caller == activity()) {
                    shadowOf(done.caller).receiveResult(done.requestIntent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                stack.peek().controller.restart().resume().postResume().windowFocusChanged(true);
                show(activity(), true);
            }
            return true;
        }
        // an activity below that finished itself (the splash, once it started home) goes too
        for (Entry below : stack) {
            if (below != stack.peek() && below.controller.get().isFinishing()) {
                stack.remove(below);
                below.controller.destroy();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the app's service as the host does: creates it on its first start, then hands it each
     * start; a service of another app (Play services) is the host's.
     */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            return;
        }
        Class<? extends Service> type;
        try {
            type = (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app starts a service that it lacks: " + component.getClassName(), e);
        }
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startIds);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent request, Activity caller) {
        Intent intent = request;
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo answer = app.getPackageManager().resolveActivity(intent, 0);
            if (answer == null || !app.getPackageName().equals(answer.activityInfo.packageName)) {
                handedToHost.add(intent);
                return;
            }
            component = new ComponentName(answer.activityInfo.packageName, answer.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        } else if (!app.getPackageName().equals(component.getPackageName())) {
            handedToHost.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app starts an activity that it lacks: " + component.getClassName(), e);
        }
        boolean topResumed = true;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(e -> type.isInstance(e.controller.get()))) {
            while (!type.isInstance(activity())) {
                stack.pop().controller.pause().stop().destroy();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                stack.peek().controller.newIntent(intent).restart().resume().postResume().windowFocusChanged(true);
                show(activity(), true);
                return;
            }
            // without SINGLE_TOP, Android finishes the activity and creates it anew with the intent
            Activity cleared = activity();
            (cleared.isResumed() ? stack.pop().controller.pause().stop() : stack.pop().controller).destroy();
            topResumed = false;
        }
        if (!stack.isEmpty() && topResumed) {
            show(activity(), false);
            stack.peek().controller.pause().stop();
            // the system finishes an activity that keeps no history once another shows over it
            if (keepsNoHistory(activity())) {
                activity().finish();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        // on a device the window shows as it is added, before the tasks that the app posted run
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> appVisible(controller.get(), true));
        // and the window that shows gains focus once the activity resumes
        stack.push(new Entry(controller.visible().topActivityResumed(true).windowFocusChanged(true), request, caller));
        show(activity(), true);
    }

    /**
     * Robolectric's window session on this SDK leaves an activity's window hidden; this tells the
     * window whether the app shows, as the window manager does.
     */
    private static void show(Activity activity, boolean visible) {
        appVisible(activity, visible);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void appVisible(Activity activity, boolean visible) {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        int index = views.indexOf(activity.getWindow().getDecorView());
        if (index >= 0) {
            Object viewRoot = ((List<?>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots")).get(index);
            ReflectionHelpers.callInstanceMethod(viewRoot, "handleAppVisibility", ClassParameter.from(boolean.class, visible));
        }
    }

    private static String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }
}
