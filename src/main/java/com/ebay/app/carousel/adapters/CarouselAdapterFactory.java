/*
 * Keeps a single factory, built on the first getInstance call. Its create builds an adapter for
 * the activity found by unwrapping the context. createAdapter does the same and then attaches a
 * repository, which leaves the caller to call release on the adapter.
 */
package com.ebay.app.carousel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.ebay.app.carousel.config.CarouselType;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.profile.AdRepository;

/**
 * Makes the adapters of the carousels; the context must be, or wrap, an activity.
 */
public class CarouselAdapterFactory {

    private static CarouselAdapterFactory instance;

    /**
     * Synchronized so that concurrent first calls build only one factory.
     */
    public static synchronized CarouselAdapterFactory getInstance() {
        if (instance == null) {
            instance = new CarouselAdapterFactory();
        }
        return instance;
    }

    /**
     * An adapter whose ads the caller delivers.
     */
    public CarouselAdapter create(Context context, BaseRecyclerViewAdapter.ItemInteractionListener listener,
                                  CarouselType type, int pageSize) {
        return new CarouselAdapter(activityOf(context), listener, type, pageSize);
    }

    /**
     * An adapter that shows what the repository delivers, until it is released.
     */
    public CarouselAdapter createAdapter(Context context, BaseRecyclerViewAdapter.ItemInteractionListener listener,
                                         AdRepository repository, CarouselType type, int pageSize) {
        CarouselAdapter adapter = create(context, listener, type, pageSize);
        adapter.attachRepository(repository);
        return adapter;
    }

    private static Activity activityOf(Context context) {
        Context current = context;
        // Each ContextWrapper is checked and then unwrapped, so a theme wrapper around an activity
        // yields the activity on the second pass. A null context, or a chain that reaches a
        // non-wrapper without meeting an activity, ends the loop and throws.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        throw new IllegalArgumentException("A carousel needs an activity context");
    }
}
