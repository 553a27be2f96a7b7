/*
 * Shows a screen where the user types a display name. Pressing Done or Enter, or tapping the
 * button, validates the name through UserProfileManager, then either saves it and finishes with
 * RESULT_OK or shows the manager's error on the field and stays open. Opening the screen records
 * in the default shared preferences that the prompt was shown. Back and the toolbar home arrow
 * both finish with RESULT_CANCELED.
 */
package com.ebay.app.messageBox.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.widgets.MaterialEditText;

public class MessageBoxDisplayNameActivity extends BaseActivity {
    private UserProfileManager displayNameManager;
    private MaterialEditText displayNameEditText;

    public MessageBoxDisplayNameActivity() {
        // The manager is taken in the constructor, so it is already set before onCreate wires up
        // the views that use it.
        displayNameManager = UserProfileManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_box_display_name_activity);

        setupToolbar();
        initViews();
        // The flag is written every time onCreate runs, so it is set even if the user leaves
        // without saving a name.
        markPromptShown();
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.activity_root);
    }

    private void initViews() {
        displayNameEditText = (MaterialEditText) findViewById(R.id.display_name_edit_text);
        displayNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE is the editor action id if the keyboard IME_ACTION_DONE action is set. The ENTER keycode may
                // still arrive as a key event instead.
                boolean isDoneAction = actionId == EditorInfo.IME_ACTION_DONE,
                        isEnterUp = event != null && event.getAction() == KeyEvent.ACTION_UP &&
                                (actionId == EditorInfo.IME_NULL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER);

                // Tracing a hardware Enter press: ACTION_DOWN fails both checks but is swallowed
                // by the return below, and ACTION_UP submits. One key press therefore submits
                // once, and the down event does not reach other handlers.
                if (isDoneAction || isEnterUp) {
                    // submit display name
                    submitDisplayName();

                    // we consumed the event/action now.
                    return true;
                }

                // swallow the remaining enter key events, let every other event/action propagate
                return actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

        Button actionButton = (Button) findViewById(R.id.set_display_name_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDisplayName();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller
        // receives the cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so it also reports RESULT_CANCELED instead
            // of finishing with no result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is hidden and only the up arrow shows in the toolbar.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void submitDisplayName() {
        String displayName = displayNameEditText.getText().toString();

        // An invalid name leaves the activity open with the error shown, so the user can correct
        // it and submit again.
        if (displayNameManager.isDisplayNameValid(displayName)) {
            // display name is valid, save it
            saveDisplayName(displayName);
        } else {
            // display name is not valid, show error
            displayNameEditText.setError(displayNameManager.getDisplayNameError(displayName));
        }
    }

    private void saveDisplayName(String displayName) {
        // save the display name and close the activity
        displayNameManager.saveDisplayName(displayName);

        // RESULT_OK is reported only after the manager has been asked to save, so a caller seeing
        // OK can expect the name to be stored.
        setResult(RESULT_OK);
        finish();
    }

    private void markPromptShown() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("MessageBoxDisplayNamePromptShown", true).apply();
    }
}
