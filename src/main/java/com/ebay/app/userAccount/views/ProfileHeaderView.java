/*
 * Base FrameLayout for profile headers that owns a presenter, created by the subclass through
 * initPresenter during construction, and ties the presenter's active state to window visibility.
 * It gives subclasses shared helpers: plural ad-count text, a default avatar, and an avatar
 * loader. The loader shows a tinted placeholder, then replaces it with the presenter's image URL,
 * loaded through Glide and circle-cropped. Subclasses may override the two indicator drawable
 * getters.
 */
package com.ebay.app.userAccount.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.userAccount.views.profile.BaseUserPresenter;

/**
 * Header View for profile screens.
 *
 */
public abstract class ProfileHeaderView extends FrameLayout {

    /**
     * Assigned by initPresenter inside the constructor and never reassigned here, so it is set
     * before any other method can run.
     */
    protected BaseUserPresenter presenter;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Called before any subclass constructor body, so overrides must not rely on subclass
        // fields.
        initPresenter();
    }

    protected abstract void initPresenter();

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The presenter is active only while the window is VISIBLE; INVISIBLE and GONE both
        // deactivate it.
        presenter.setActive(visibility == VISIBLE);
    }

    /**
     * Hide the profile header view.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Show the profile header view.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public String formatAdCount(Integer adCount) {
        // adCount both selects the plural form and fills the placeholder, so 1 uses the singular
        // form and 5 the plural. A null value fails on unboxing.
        return getResources().getQuantityString(R.plurals.user_profile_ads, adCount, adCount);
    }

    public void setPresenterActive(boolean active) {
        presenter.setActive(active);
    }

    protected void loadDefaultAvatar(ImageView profileImage) {
        profileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatar_large));
        // The filter is always set or cleared, so a reused ImageView never keeps a tint from an
        // earlier state.
        if(AppConfig.instanceOf().isAdFlagAllowed()) {
            profileImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.controlActivated));
        } else {
            profileImage.clearColorFilter();
        }
    }

    protected void loadAvatar(final ImageView profileImage, int drawableId) {
        Drawable placeholderDrawable = ContextCompat.getDrawable(getContext(), drawableId);
        String imageLocation = presenter.getProfileImageUrl();
        profileImage.setImageDrawable(placeholderDrawable);
        if(AppConfig.instanceOf().isAdFlagAllowed()) {
            profileImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.controlActivated));
        } else {
            profileImage.clearColorFilter();
        }

        // No request is made when there is no URL or the hosting activity is gone, leaving the
        // placeholder in place.
        if (imageLocation != null && !MiscUtils.isActivityGone(getContext())) {
            GlideHelper.with(MiscUtils.findActivity(getContext()))
                    .load(imageLocation)
                    .circleCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target,
                                final boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, final Object model,
                                final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                            // The tint applies only to the placeholder, so it is cleared once the
                            // real image arrives. Returning false in both callbacks lets Glide
                            // continue its normal handling of the result.
                            profileImage.clearColorFilter();
                            return false;
                        }
                    })
                    .into(profileImage);
        }
    }

    /**
     * Override to supply drawable resource for email-verified indicator.
     * @return drawable resource ID
     */
    public int getEmailVerifiedDrawableResId() {
        // Default resource; subclasses return their own id to change the indicator.
        return R.drawable.ic_email_verified;
    }

    /**
     * Override to supply drawable resource for paypal-accepted indicator.
     * @return drawable resource ID
     */
    public int getPaypalDrawableResId() {
        return R.drawable.ic_accepts_paypal;
    }
}
