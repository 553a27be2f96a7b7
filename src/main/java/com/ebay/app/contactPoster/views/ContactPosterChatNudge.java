/*
 * Invites a logged-out user on the contact form to try chat instead of email. It starts hidden and
 * becomes visible only when setAd gets an ad that the chat config can chat about, while the stored
 * email preference is unset and the user is not logged in. The ad arrives either through a direct
 * setAd call or through a sticky AdHolder event. That event is only received while the window is
 * visible, because EventBus registration follows window visibility. "No thanks" hides the view and
 * records the email preference, and "Try chat" routes through login, passing the ad when there is
 * one.
 */
package com.ebay.app.contactPoster.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.contactPoster.params.AdHolder;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.messageBoxSdk.converters.ConversationAdMapper;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactPosterChatNudge extends LinearLayout {
    // Services
    private final SharedPreferences prefs;
    private MessageBoxConfig chatManager;
    private UserAccountManager userManager;

    private Ad ad;

    public ContactPosterChatNudge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactPosterChatNudge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The preference is read again on every eligibility check, so a change made elsewhere
        // applies at the next setAd.
        prefs = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE);

        inflate(context, R.layout.contact_poster_chat_nudge, this);

        // Set up the title text.
        TextView chat_nudge_text = (TextView) findViewById(R.id.chat_nudge_text);
        chat_nudge_text.setText(MiscUtils.fromHtmlCompat(getResources().getString(R.string.MessageBoxNudgeConversationText)));

        // Set up the button listeners
        Button btn_no_thanks = (Button) findViewById(R.id.btn_no_thanks);
        btn_no_thanks.setOnClickListener(v -> onNudgeDismissed(v));
        Button btn_try_chat = (Button) findViewById(R.id.btn_try_chat);
        btn_try_chat.setOnClickListener(v -> onTryChatClicked(v));

        chatManager = MessageBoxConfig.fromAppConfig();
        userManager = UserAccountManager.getInstance();

        setOrientation(LinearLayout.VERTICAL);

        // Set up the view's visibility
        setVisibility(GONE);
    }

    private void onNudgeDismissed(View view) {
        this.setVisibility(GONE);
        // Hides the view now and records the preference through the chat config.
        chatManager.preferEmail();

        // GTM analytics
        new AnalyticsBuilder()
                .setCategoryName("R2SEmail")
                .trackSecondaryAction("ChatNudgeClose");
    }

    private void onTryChatClicked(View view) {
        // GTM analytics
        new AnalyticsBuilder()
                .setCategoryName("R2SEmail")
                .trackSecondaryAction("ChatNudgeOpen");

        // With no app activity found in the context, the tap only records the analytics event.
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(getContext());
        // Pass to chat, if available
        if (activity != null) {
            Bundle args = new Bundle();
            // With an ad, login leads on to the chat screen with the ad converted for the
            // conversation. Without one, login is started with no target screen and no arguments.
            if (ad != null) {
                args.putParcelable("conversation_ad", ConversationAdMapper.toConversationAd(ad));
                activity.gotoLoginActivity(MessageBoxSdkChatActivity.class,getResources().getString(R.string.LoginNudgeText), 10, args);
            } else {
                activity.gotoLoginActivity(null, getResources().getString(R.string.LoginNudgeText), 10, null);
            }

        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();
        // Registering only while the window is visible means a sticky AdHolder posted earlier is
        // delivered as soon as the view becomes visible.
        if (visibility == VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    public void setAd(Ad ad) {
        this.ad = ad;
        // Eligibility is checked again on every call, so setting an ad the chat config cannot chat
        // about hides the nudge.
        this.setVisibility(isNudgeEligible(ad) ? VISIBLE : GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAdLoaded(AdHolder event) {
        setAd(event.getAd());
        // Removing the sticky event keeps the same ad from being delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(AdHolder.class);
    }

    private boolean isNudgeEligible(Ad ad) {
        // All three must hold: chat is possible for this ad, the user has not chosen email, and
        // nobody is logged in.
        return  chatManager.canChatAbout(ad) &&
                !prefs.getBoolean("userPrefersEmail", false) &&
                !userManager.isLoggedIn();
    }

}
