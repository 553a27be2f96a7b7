/*
 * An always-displayed nudge whose sort date is fixed at construction. Both buttons flag the
 * current user in UserAdRegistry and clear the message box's conversations. The positive button
 * also logs an analytics event and then starts the profile editor, using the context passed when
 * its listener was created. When the nudge is shown, its ad id is stored against the user in the
 * same registry.
 */
package com.ebay.app.messageBox.models;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.profile.UserAdRegistry;
import com.ebay.app.userAccount.edit.activities.EditUserProfileActivity;
import com.ebay.app.userAccount.UserAccountManager;
import com.belrevex.messageBox.MessageBox;

import java.util.Date;

/**
 * Message box nudge that asks the user to complete their profile.
 */
public class MBProfileNudgeMessage extends MBNudgeMessage {

    private final Date sortByDate;
    private UserAccountManager mUserManager;

    /**
     * Takes the account manager explicitly; the public constructor passes the singleton.
     */
    private MBProfileNudgeMessage(Date sortByDate, UserAccountManager userAccountManager) {
        this.sortByDate = sortByDate;
        this.mUserManager = userAccountManager;
    }

    public MBProfileNudgeMessage(Date sortByDate) {
        this(sortByDate, UserAccountManager.getInstance());
    }

    @Override
    public MBMessageInterface.MBMessageType getMessageType() {
        return MBMessageInterface.MBMessageType.PROFILE_NUDGE;
    }

    @Override
    public String getPrimaryText(Context context) {
        return context.getString((R.string.CompleteProfileMessageBoxNudgeText));
    }

    @Override
    public String getSecondaryText(Context context) {
        return "";
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.msg_box_build_profile;
    }

    @Override
    public int getNegativeButtonText() {
        return R.string.NotNow;
    }

    @Override
    public int getPositiveButtonText() {
        return R.string.CompleteProfileMessageBoxButton;
    }

    @Override
    public Date getSortByDate() {
        return sortByDate;
    }

    @Override
    public boolean shouldBeDisplayed() {
        return true;
    }

    @Override
    public View.OnClickListener getPositiveButtonClickListener(Context context, int position) {
        return v -> {
            sendEditProfileBeginEvent();
            // The user is flagged and conversations are cleared before navigation starts.
            UserAdRegistry.INSTANCE.flagUser(mUserManager.getUserId());
            MessageBox.getInstance().clearConversations();
            // Uses the captured context, not the clicked view's context, to start the activity.
            Intent intent = new Intent(context, EditUserProfileActivity.class);
            context.startActivity(intent);
        };
    }

    private void sendEditProfileBeginEvent() {
        new AnalyticsBuilder()
                .setLabel("MessageBox")
                .trackSecondaryAction("ProfileEditBegin");
    }

    @Override
    public View.OnClickListener getNegativeButtonClickListener(int position) {
        return v -> {
            // Dismissing flags the user in the same way, without logging an event or opening a
            // screen.
            UserAdRegistry.INSTANCE.flagUser(mUserManager.getUserId());
            MessageBox.getInstance().clearConversations();
        };
    }

    @Override
    public void onNudgeDisplayed(String nudgeAdId) {
        // The base behaviour runs first; then the nudge's ad id is recorded under the current
        // user's id.
        super.onNudgeDisplayed(nudgeAdId);
        UserAdRegistry.INSTANCE.setAdId(mUserManager.getUserId(), nudgeAdId);
    }
}
