/*
 * Renders the top of the navigation drawer in two states, a signed-in profile block and a
 * signed-out sign-in block, with public methods that switch between them and fill in the name,
 * email and avatar. The constructor inflates the layout, pads it below the status bar, and caches
 * the child views. It also wires the profile tap to My Ads and the sign-in tap to the presenter.
 * The presenter is created earlier, by the ProfileHeaderView constructor through initPresenter,
 * and supplies the name and image URL read by getDisplayName and loadAvatar. Drawer actions find
 * the hosting NavigationDrawerActivity through the view's context and do nothing when none is
 * found.
 */
package com.ebay.app.userAccount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.common.views.RoundedImageView;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.views.profile.NavigationDrawerHeaderPresenter;
import com.ebay.core.logging.StringUtils;

import java.util.IllegalFormatException;

/**
 * Header view for nav drawer
 *
 */
public class NavigationDrawerHeader extends ProfileHeaderView {

    private RelativeLayout profileContainer;
    private LinearLayout signInContainer;

    private RoundedImageView profileImageView;
    private TextView nameView;
    private TextView emailView;
    private TextView welcomeText;
    private TextView signInButton;
    private TextView signInNudgeView;

    public NavigationDrawerHeader(Context context) {
        this(context, null);
    }

    public NavigationDrawerHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationDrawerHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to this view makes the inflated layout its child, so the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.navigation_drawer_header_user_profile, this, true);

        // In the layout editor preview the view stops here, skipping the singletons and lookups
        // that follow.
        if(isInEditMode()) return;

        // Top padding equals the status bar height for the current configuration, so the header
        // content starts below the status bar.
        findViewById(R.id.nav_drawer_header_user_profile).setPadding(
            0,
            StatusBarHeightUtil.getInstance().getStatusBarHeight(
                getResources().getConfiguration()
            ),
            0, 0);

        profileContainer = (RelativeLayout) findViewById(R.id.userProfileContainer);
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyAds();
            }
        });

        profileImageView = (RoundedImageView) findViewById(com.ebay.vivanuncios.mx.R.id.profileImageView);
        nameView = (TextView) findViewById(com.ebay.vivanuncios.mx.R.id.userProfileNameView);
        emailView = (TextView) findViewById(R.id.user_profile_email);
        welcomeText = (TextView) findViewById(R.id.welcome_text);

        signInContainer = (LinearLayout) findViewById(R.id.userSignInContainer);
        signInButton = (TextView) findViewById(R.id.signInButtonInDrawer);
        // presenter is declared as BaseUserPresenter in the superclass, so it is cast to the type
        // initPresenter assigns.
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerHeaderPresenter) presenter).getDefaultName();
            }
        });
        signInNudgeView = findViewById(R.id.navDrawerSignInNudge);
        // Set once at construction; the text does not change afterwards.
        signInNudgeView.setText(getSignInNudge());
    }

    @Override
    protected void initPresenter() {
        // Runs from the ProfileHeaderView constructor before this class's constructor body, so the
        // view fields are still null here and only the presenter may be set.
        presenter = new NavigationDrawerHeaderPresenter(this);
    }

    /**
     * Gets the localized nudge prompting a signed out user to sign in
     */
    private CharSequence getSignInNudge() {
        String app_name = getResources().getString(R.string.app_name);
        String signInNudge;
        try {
            // If a translation's format specifier does not accept a string, for example %d,
            // formatting throws a subclass of IllegalFormatException.
            signInNudge = getResources().getString(R.string.nav_drawer_sign_in_nudge, app_name);
        } catch (IllegalFormatException ife) {
            //If formatting with the app name fails, fall back to the unformatted string.
            signInNudge = getResources().getString(R.string.nav_drawer_sign_in_nudge);
        }
        return signInNudge;
    }

    /**
     * Open "My Ads" from this nav drawer header.
     */
    private void openMyAds() {
        // When no drawer activity is found, the tap does nothing.
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        if (activity != null) {
            activity.gotoActivity(MyAdsActivity.class);
        }
    }

    /**
     * Close the nav drawer this header belongs to.
     */
    public void closeDrawer() {
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        if (activity != null) {
            activity.closeLeftDrawer();
        }
    }

    /**
     * Prompt user to sign in to the App.
     */
    public void promptSignIn() {
        // The activity is looked up when the runnable runs, 250 ms later, not when this method is
        // called; if none is found, neither the analytics event nor the login navigation happens.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
                if (activity != null) {
                    new AnalyticsBuilder().useDefaultPageName()
                            .setCategoryName("SignIn")
                            .setLabel("Burger")
                            .trackSecondaryAction("LoginRegChoice");

                    activity.gotoLoginActivity(null, null);
                }
            }
        }, 250L);
    }

    /**
     * Show the "Not logged In" view.
     */
    public void showSignInContainer() {
        // Posted to the view's UI-thread queue, so both visibility changes happen together on the
        // main thread and exactly one container is visible afterwards.
        post(new Runnable() {
            @Override
            public void run() {
                profileContainer.setVisibility(GONE);
                signInContainer.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Show the "Logged In" view
     */
    public void showProfileContainer() {
        post(new Runnable() {
            @Override
            public void run() {
                profileContainer.setVisibility(VISIBLE);
                signInContainer.setVisibility(GONE);
            }
        });
    }

    /**
     * Load a placeholder image to the header view.
     */
    public void loadPlaceholderImage() {
        // Uses the placeholder drawable first, then the presenter's image URL if it has one.
        loadAvatar(profileImageView, R.drawable.ic_user_profile_image_placeholder);
    }

    /**
     * Apply Bold Font to welcome to textView
     */
    public void applyWelcomeFont() {
        // The bold font comes from the app-wide resource id, the same one showDisplayName applies.
        welcomeText.setTypeface(ResourcesCompat.getFont(getContext(), AppInstance.getInstance().getBoldFontResId()));
    }

    /**
     * Shows the user's display name in the bold font
     */
    public void showDisplayName() {
        nameView.setText(getDisplayName());
        nameView.setTypeface(ResourcesCompat.getFont(getContext(), AppInstance.getInstance().getBoldFontResId()));
        nameView.setVisibility(VISIBLE);
    }

    public void hideNameView() {
        nameView.setVisibility(GONE);
    }

    public void setEmail(String email) {
        emailView.setText(email);
        emailView.setVisibility(VISIBLE);
    }

    public void hideEmail() {
        emailView.setVisibility(GONE);
    }

    public String getDisplayName() {
        // If the presenter's name is blank, the current user's display name from
        // UserAccountManager is used instead.
        String name = presenter.getDisplayNameOrFallback();
        if (StringUtils.isBlank(name)) {
            name = UserAccountManager.getInstance().getCurrentUserDisplayName();
        }
        return name;
    }

    /**
     * Reset profile image
     */
    public void resetProfileImage() {
        // Shows the large default avatar, tinted or untinted by the same ad-flag rule as
        // loadAvatar.
        super.loadDefaultAvatar(profileImageView);
    }
}
