package com.ebay.app.common.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Static helpers for obtaining the Glide singleton and {@link GlideRequests} instances.
 */
public final class GlideHelper {

    /* Creates an {@link GlideRequests} using the given {@link Activity}. */
    public static GlideRequests with(Activity activity) {
        // The cast requires Glide to be set up to create GlideRequests. Any other request manager
        // throws ClassCastException here.
        return (GlideRequests) Glide.with(activity);
    }

    /* Creates an {@link GlideRequests} using the given {@link androidx.fragment.app.Fragment}. */
    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /* Creates an {@link GlideRequests} using the given {@link androidx.fragment.app.FragmentActivity}. */
    public static GlideRequests with(androidx.fragment.app.FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.with(fragmentActivity);
    }

    /* Creates an {@link GlideRequests} using the given {@link View}. */
    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    /* Get the Glide singleton object: {@link Glide} */
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    /* Creates an {@link GlideRequests} using the given {@link Context}. */
    public static GlideRequests getRequestManager(Context context) {
        // Same cast requirement as the with() overloads.
        return (GlideRequests) Glide.with(context);
    }
}
