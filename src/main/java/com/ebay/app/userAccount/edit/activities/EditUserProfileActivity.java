/*
 * Hosts the profile edit view and talks to it over EventBus. The menu's save item posts a
 * SaveProfileEvent, and events from the view open the photo source dialog, relay a remove-photo
 * request, toggle the save item or close the screen. A picked photo goes from the source dialog to
 * the camera uri or the gallery picker, then back through onActivityResult, which turns the result
 * into a file path and hands it to the view. Events reach this screen only while it is started,
 * between onStart and onStop.
 */
package com.ebay.app.userAccount.edit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.fragments.dialogs.SelectImageSourceDialog;
import com.ebay.app.common.utils.CameraUtils;
import com.ebay.app.imagepicker.ImagePickerBuilder;
import com.ebay.app.userAccount.ProfileImagePathsKt;
import com.ebay.app.userAccount.edit.events.ChangeDoneButtonStateEvent;
import com.ebay.app.userAccount.edit.events.ChangePhotoEvent;
import com.ebay.app.userAccount.edit.events.ExitEditEvent;
import com.ebay.app.userAccount.edit.events.RemovePhotoRequestEvent;
import com.ebay.app.userAccount.edit.events.RemoveUserPhotoEvent;
import com.ebay.app.userAccount.edit.events.SaveProfileEvent;
import com.ebay.app.userAccount.edit.events.UnsavedChangesEvent;
import com.ebay.app.userAccount.edit.events.UserProfileUpdateErrorEvent;
import com.ebay.app.userAccount.edit.views.EditUserProfileView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;

/**
 * Edits the logged-in user's display name and profile photo. The edit view's presenter does the
 * work; this screen saves on the menu's save item, picks photos and closes once the profile is
 * saved or there is nothing to save. "StartSelectImageSourceDialog" opens the photo picker at once.
 */
public class EditUserProfileActivity extends BaseActivity implements SelectImageSourceDialog.Listener {

    private EditUserProfileView profileView;
    /**
     * Set when the camera is chosen; the result of request code 2 reads the image path from it.
     */
    private Uri captureUri;
    /**
     * Starts true; onCreateOptionsMenu reads it each time the menu is built, and
     * invalidateOptionsMenu forces that rebuild when it changes.
     */
    private boolean saveEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_profile_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        profileView = findViewById(R.id.editUserProfileView);
        // The profile is loaded before the photo dialog can open over it.
        profileView.loadUserProfile();
        // A null saved state means a first launch, so a recreated screen, after a rotation say,
        // does not open the dialog again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("StartSelectImageSourceDialog", false)) {
            showImageSourceDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // Unregistered before super.onStop, mirroring the registration after super.onStart.
        super.onStop();
    }

    @Override
    public View getRootView() {
        return findViewById(R.id.editUserProfileView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_user_profile, menu);
        menu.findItem(R.id.editUserProfileSave).setEnabled(saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.editUserProfileSave) {
            // The save itself is left to the presenter; the screen closes later on ExitEditEvent,
            // or on UnsavedChangesEvent when nothing can be saved.
            EventBus.getDefault().post(new SaveProfileEvent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showImageSourceDialog() {
        new SelectImageSourceDialog(this, getString(R.string.UpdateProfilePicture), this).show();
    }

    @Override
    public void onImageSourceSelected(SelectImageSourceDialog.ImageSource source) {
        if (source == SelectImageSourceDialog.ImageSource.CAMERA) {
            captureUri = CameraUtils.getCameraImageUri(this);
        } else if (source == SelectImageSourceDialog.ImageSource.GALLERY) {
            // Gallery: one image, single select, nothing preselected, answered under request code
            // 4.
            new ImagePickerBuilder()
                    .setMaxImages(1)
                    .setSelectedImages(new ArrayList<>())
                    .setMultiSelect(false)
                    .start(this, 4);
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty for any other request code and for a camera result that is not OK, and an
        // empty path leaves the profile image untouched; e.g. request 2 with RESULT_CANCELED skips
        // setProfileImage.
        String imagePath = "";
        if (requestCode == 2 && resultCode == RESULT_OK) {
            imagePath = ProfileImagePathsKt.getImagePath(captureUri);
        } else if (requestCode == 4) {
            // Request code 4 is read whatever the result code; an empty path from it also changes
            // nothing.
            imagePath = ProfileImagePathsKt.getSelectedImagePath(data);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            profileView.setProfileImage(new File(imagePath));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangePhotoEvent event) {
        showImageSourceDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemovePhotoRequestEvent event) {
        // The view's request is passed on as a RemoveUserPhotoEvent, with no confirmation shown
        // here.
        EventBus.getDefault().post(new RemoveUserPhotoEvent());
    }

    /**
     * The name was edited: Save is enabled only while the name is not empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeDoneButtonStateEvent event) {
        saveEnabled = event.getEnable();
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExitEditEvent event) {
        finish();
    }

    /**
     * Save was asked for with nothing to save: the editor closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnsavedChangesEvent event) {
        // When canSave is true the screen stays open.
        if (!event.getCanSave()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserProfileUpdateErrorEvent event) {
        // The error is shown as a long toast and the screen stays open.
        Toast.makeText(this, event.getError(), Toast.LENGTH_LONG).show();
    }
}
