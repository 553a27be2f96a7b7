package com.ebay.app.common.glide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import java.lang.ref.WeakReference;

/**
 * This class provides static-methods to create Glide {@link com.bumptech.glide.request.RequestListener} listeners
 * for use in applying the {@link LoadCallback} or anything which customizes the setting of the drawable.
 * The construct in Use is generally an anonymous class inside of each method.
 */
public class GlideListeners {
    /**
     * This method creates a {@link com.bumptech.glide.request.RequestListener} for performing a cross fade
     * transition when setting a drawable.
     *
     * @param imageView A Reference to an {@link ImageView} which the new {@link
     *                  Drawable} will be loaded in to.
     * @param callback  An {@link LoadCallback} which is called when the image has loaded.
     * @return A {@link com.bumptech.glide.request.RequestListener} which caches a WeakRef to the passed
     * ImageView and then uses it assign the drawable to if the loading succeeds
     */
    public static com.bumptech.glide.request.RequestListener<Drawable> crossFadeListener(final ImageView imageView, final LoadCallback callback) {
        // The view is held weakly so that a pending load doesn't keep a closed screen's views
        // alive. The callback, by contrast, is held strongly.
        return new com.bumptech.glide.request.RequestListener<Drawable>() {
            private WeakReference<ImageView> imageRef = new WeakReference<>(imageView);

            @Override
            public boolean onResourceReady(
                    final Drawable resource,
                    Object model,
                    com.bumptech.glide.request.target.Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                // This strong local reference keeps the view for the rest of the call and for the
                // animation callbacks.
                final ImageView view = imageRef.get();
                if (view != null) {
                    // Network and disk loads fade out over 150ms, swap the drawable at alpha 0,
                    // then fade in over 350ms, 500ms in all. Memory-cache hits are set at once so
                    // that rebinding rows don't flicker.
                    if (dataSource != DataSource.MEMORY_CACHE) {
                        // The listener sticks to the view's shared animator. Clearing it on the
                        // fade-in stops this handler from swapping the drawable again when the
                        // fade-in ends.
                        view.animate().setDuration(150).alpha(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Set the image
                                view.setImageDrawable(resource);
                                // Callback
                                if (callback != null) {
                                    callback.onComplete();
                                }
                                // Fade the image back in
                                view.animate().setDuration(350).alpha(1).setListener(null).start();
                            }
                        }).start();
                    } else {
                        // Set image immediately
                        view.setImageDrawable(resource);
                        // Callback
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
                // Returning true keeps Glide from also handing the drawable to the target. It is
                // set only here, or nowhere if the view was collected.
                return true;
            }

            @Override
            public boolean onLoadFailed(
                    GlideException e,
                    Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                    boolean isFirstResource) {
                // Returning false lets Glide handle the failure.
                return false;
            }
        };
    }

    /**
     * A simple {@link com.bumptech.glide.request.RequestListener} for setting the target image as a
     * {@link Drawable} to an {@link ImageView}.
     *
     * @param imageView A Reference to an {@link ImageView} which the new {@link
     *                  Drawable} will be loaded in to.
     * @param callback  An {@link LoadCallback} which is called when the image has loaded.
     * @return A {@link com.bumptech.glide.request.RequestListener} which caches a WeakRef to the passed
     * ImageView and then uses it assign the drawable to if the loading succeeds
     */
    public static com.bumptech.glide.request.RequestListener<Drawable> simpleListener(final ImageView imageView, final LoadCallback callback) {
        return new com.bumptech.glide.request.RequestListener<Drawable>() {
            private WeakReference<ImageView> imageRef = new WeakReference<>(imageView);
            private final LoadCallback loadCallback = callback;

            @Override
            public boolean onResourceReady(
                    final Drawable resource,
                    Object model,
                    com.bumptech.glide.request.target.Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                ImageView view = imageRef.get();
                LoadCallback callback = loadCallback;
                // The callback runs even when the view has been collected.
                if (view != null) {
                    // Set the image
                    view.setImageDrawable(resource);
                }
                if (callback != null) {
                    // Callback
                    callback.onComplete();
                }
                // As in crossFadeListener, true keeps Glide from setting the drawable on the
                // target itself.
                return true;
            }

            @Override
            public boolean onLoadFailed(
                    GlideException e,
                    Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                    boolean isFirstResource) {
                // Returning false lets Glide handle the failure.
                return false;
            }
        };
    }
}
