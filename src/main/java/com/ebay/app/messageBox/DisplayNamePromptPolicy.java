/*
 * Decides whether to ask the user for a display name. All three must hold: the chat button is
 * enabled; either the "MessageBoxDisplayNamePromptShown" flag is not yet set or email is enabled,
 * which lets the prompt repeat; and there is no user store or its display name is empty. This
 * class only reads the flag and never sets it.
 */
package com.ebay.app.messageBox;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.userAccount.LoginPreferences;
import com.ebay.app.userAccount.UserAccountManager;

public class DisplayNamePromptPolicy {

    private final SharedPreferences preferences;
    private final MessageBoxConfig messageBoxSettings;
    private final UserAccountManager userSession;

    public DisplayNamePromptPolicy() {
        this(PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance()),
             MessageBoxConfig.fromAppConfig(),
             UserAccountManager.getInstance());
    }

    public DisplayNamePromptPolicy(SharedPreferences preferences,
                                   MessageBoxConfig messageBoxSettings,
                                   UserAccountManager userSession) {
        this.preferences = preferences;
        this.messageBoxSettings = messageBoxSettings;
        this.userSession = userSession;
    }

    public boolean shouldShowDisplayNamePrompt() {
        LoginPreferences userStore = userSession.getUserStore();
        // A missing user store counts as having no display name.
        return messageBoxSettings.isShowChatButton() &&
                (!preferences.getBoolean("MessageBoxDisplayNamePromptShown", false) || messageBoxSettings.isEmailEnabled()) &&
                (userStore == null || TextUtils.isEmpty(userSession.getUserStore().getDisplayName()));
    }
}
