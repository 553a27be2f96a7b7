/*
 * Keeps the home screen's ordered list of widgets in one shared instance and decides how far down
 * that list can be shown. refresh reloads the list from the home config when the context changes,
 * registers for widget state events, then walks the list. Each walk posts ready widgets in order,
 * stops at the first loading one, and marks the feed ready once it reaches the last widget. State
 * changes come back through onWidgetStateChanged, which may pull in the next pending CategoryCard
 * through reset before walking again. The widgets, displayed and ready fields are shared by all
 * these paths.
 */
package com.ebay.app.home.repositories;

import static com.ebay.app.home.models.LandingScreenWidget.State.ERROR;
import static com.ebay.app.home.models.LandingScreenWidget.State.LOADING;
import static com.ebay.app.home.models.LandingScreenWidget.State.READY_TO_DISPLAY;
import static com.ebay.app.home.models.LandingScreenWidget.State.SKIP;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.home.events.FeedRefreshEvent;
import com.ebay.app.home.events.WidgetStateChangedEvent;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.home.models.CategoryCard;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.home.models.LandingScreenWidget.State;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandingScreenRepository2 extends LandingScreenRepository {

    private static LandingScreenRepository2 instance;
    private static final Object LOCK = new Object();

    /**
     * Widgets in display order as taken from the home config; reset can insert more between
     * reloads.
     */
    private List<LandingScreenWidget> widgets = new ArrayList<>();
    /**
     * True only after a walk in refreshWidgets reaches the last widget; refresh and rebuilding
     * state changes set it back to false, and shouldShow reports it.
     */
    private boolean ready = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty, so the first non-null context passed to refresh always counts as new; held
     * weakly so the repository does not keep a screen alive.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);
    /**
     * Widgets already posted, in list order; skipped and failed widgets are left out, so it is an
     * ordered subset of widgets.
     */
    private final List<LandingScreenWidget> displayed = new ArrayList<>();

    LandingScreenRepository2(AppConfig appConfig, EventBus eventBus) {
        super(appConfig, eventBus);
    }

    private LandingScreenRepository2() {
        this(AppConfig.instanceOf(), EventBus.getDefault());
    }

    /**
     * Builds the instance under LOCK so two threads making the first call cannot both create one;
     * later calls just return it.
     */
    public static LandingScreenRepository2 getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LandingScreenRepository2();
            }
        }

        return instance;
    }

    @Override
    public void refresh(Context context, boolean shouldRefreshWidgets) {
        updateContext(context, shouldRefreshWidgets);

        // Clearing displayed and ready makes the walk below post every ready widget again from the
        // top, even when the widget list was kept.
        displayed.clear();
        ready = false;
        // EventBus register throws if the subscriber is already registered, and refresh can run
        // many times on the same instance.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        refreshWidgets();
    }

    private void updateContext(Context context, boolean shouldRefreshWidgets) {
        // Rebuilds only for a new non-null context or when forced; the same context with
        // shouldRefreshWidgets false keeps the current widgets and their state.
        if (context != null && (context != contextRef.get() || shouldRefreshWidgets)) {
            contextRef = new WeakReference<>(context);
            for (LandingScreenWidget widget : widgets) {
                widget.onDestroy(context);
            }
            widgets.clear();
            appConfig.getHomeConfig().sortPendingWidgets();
            widgets.addAll(appConfig.getHomeConfig().getWidgets());
        }
    }

    @Override
    public void start(Context context) {
        super.start(context);

        for (LandingScreenWidget widget : widgets) {
            widget.onAttach(context);
        }
    }

    @Override
    public void stop(Context context) {
        super.stop(context);

        for (LandingScreenWidget widget : widgets) {
            widget.onPause(context);
        }
    }

    @Override
    public void clearListeners(Context context) {
        super.clearListeners(context);

        // Only the context the widgets were built for tears them down; any other context still
        // clears the superclass listeners but leaves the widgets. ready is not changed here.
        if (context == contextRef.get()) {
            for (LandingScreenWidget widget : widgets) {
                widget.onDestroy(context);
            }
            widgets.clear();
            displayed.clear();
        }
    }

    @Override
    public void refreshWidget(Context context, LandingScreenWidget widget) {
    }

    @Override
    public void reset() {
        final Context context = contextRef.get();
        // No card is added while the last widget is still loading or once the context is gone;
        // both checks run before popNextWidget is called.
        if (isLastWidgetLoading()) {
            return;
        }

        if (context == null) {
            return;
        }

        final HomeScreenConfig config = appConfig.getHomeConfig();
        final CategoryCard nextWidget = config.popNextWidget();
        // An index outside 0..size-1 appends instead: with 4 widgets, position 2 inserts before
        // the third widget, while 4 or -1 adds at the end.
        final int position = config.sizeOf(widgets);

        if (nextWidget == null) {
            return;
        }

        if (isOutOfRange(position)) {
            widgets.add(nextWidget);
        } else {
            widgets.add(position, nextWidget);
        }

        // Attached here because start only attached the widgets present when it ran.
        nextWidget.onAttach(context);
    }

    private boolean isOutOfRange(int position) {
        return position < 0 || position >= widgets.size();
    }

    private boolean isLastWidgetLoading() {
        // An empty list counts as not loading, so reset can still add a first card.
        int lastIndex = widgets.size() - 1;
        return lastIndex >= 0 && widgets.get(lastIndex).getState() == LOADING;
    }

    @Override
    public boolean shouldShow() {
        return ready;
    }

    @Override
    public boolean isAvailable() {
        return appConfig.getHomeConfig().containsAllPending(widgets);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWidgetStateChanged(final WidgetStateChangedEvent event) {
        // ThreadMode.MAIN already delivers on the main thread; posting again defers the work to a
        // later pass of the main looper, after the current dispatch returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                State from = event.getPreviousState(), to = event.getWidget().getState();
                // A widget coming back from SKIP or ERROR may sit before widgets already shown, so
                // the shown feed is dropped and rebuilt from the top.
                if ((from == SKIP || from == ERROR) && (to == LOADING || to == READY_TO_DISPLAY)) {
                    displayed.clear();
                    ready = false;
                    postWidgetUpdate(event.getWidget());
                }

                // Only exactly CategoryCard, not a subclass, triggers reset, which pulls the next
                // pending card into the list in place of the one that failed or was skipped.
                if ((to == SKIP || to == ERROR) && event.getWidget().getClass().equals(CategoryCard.class)) {
                    reset();
                }

                refreshWidgets();
            }
        });
    }

    /**
     * Example with A ready, B loading, C ready: A is added and posted and the walk returns at B,
     * so ready stays false; once B is ready, the next walk passes A, posts B and C, and at the
     * last index sets ready and posts FeedRefreshEvent. An empty list never sets ready.
     */
    private void refreshWidgets() {
        for (int i = 0; i < widgets.size(); i++) {
            LandingScreenWidget widget = widgets.get(i);

            // Widget already displayed: drop it and everything after it once it is no longer ready
            if (displayed.contains(widget)) {
                if (widget.getState() != READY_TO_DISPLAY) {
                    int index = displayed.indexOf(widget);
                    // Removes from the end down to index, so no entry shifts while the loop is
                    // still removing.
                    for (int j = displayed.size() - 1; j >= index; j--) {
                        displayed.remove(j);
                    }
                    ready = false;
                    postWidgetUpdate(widget);
                    // A shown widget that went to SKIP or ERROR is dropped but the walk goes on,
                    // and the later widgets just removed from displayed are posted again below.
                    if (widget.getState() == LOADING) {
                        return;
                    }
                }
            } else {
                if (widget.getState() == LOADING) {
                    // If we reach a loading widget we fail now and wait for a call back
                    return;
                }
                // SKIP and ERROR widgets that were never shown are passed over without stopping
                // the walk.
                if (widget.getState() == READY_TO_DISPLAY) {
                    displayed.add(widget);
                    postWidget(widget);
                }
            }

            // Reached only when no loading widget stopped the walk, so the event is posted each
            // time a walk gets to the end.
            if (widgets.size() - 1 == i) {
                ready = true;
                eventBus.post(new FeedRefreshEvent());
            }
        }
    }
}
