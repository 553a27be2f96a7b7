/*
 * Runs the picture step of posting an ad: ten fixed photo slots show the ad's pictures, an "add
 * photo" slot and empty placeholders. Pictures come from the gallery picker (request code 4) or
 * from the camera, whose file path is rebuilt from a saved capture URI. New files go through
 * PictureProcessor, whose callbacks refresh the slots. Long-pressing a filled slot starts a drag
 * between slots, and on a successful drop the new order is written back into the ad's picture
 * list. A PositionEvent on the EventBus removes a picture and leaves. Most changes end in
 * saveDraftUnlessEditing so the draft keeps the list.
 */
package com.ebay.app.postAd.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.fragments.dialogs.SelectImageSourceDialog;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.glide.GlideListeners;
import com.ebay.app.common.glide.ImageCacheManager;
import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.utils.CameraUtils;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.PictureProcessor;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.imagepicker.ImagePickerBuilder;
import com.ebay.app.imagepicker.image_library.Image;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.app.permissions.PermissionsChecker.PermissionType;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.drag.DragDropController;
import com.ebay.app.postAd.drag.DragListener;
import com.ebay.app.postAd.drag.DragTargetListener;
import com.ebay.app.postAd.events.PositionEvent;
import com.ebay.app.postAd.views.AdPictureView;
import com.ebay.app.postAd.views.LockableScrollView;
import com.ebay.app.postAd.views.SquareCellsDragGridLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Slot N of the grid always shows picture N of getAd().getPictures(), and selectedIndex links a
 * tapped view back to that list index.
 */
public class PostAdPicturesFragment extends BasePictureFragment implements
        View.OnClickListener,
        View.OnLongClickListener,
        SelectImageSourceDialog.Listener,
        BaseDialogFragment.ButtonClickListener,
        ImageCacheManager.ImageCacheListener,
        PermissionsChecker.PermissionListener,
        DragListener
{
    private static final String TAG = "g";

    /**
     * Root of the inflated layout; it also hosts snackbars and is locked against scrolling while a
     * drag runs.
     */
    private LockableScrollView scrollView;

    /**
     * Guards against stacking a second source dialog; it is reset on a choice, on dismissal and in
     * onPause.
     */
    private boolean dialogShowing;
    private SelectImageSourceDialog imageSourceDialog;
    /**
     * Last slot view the user tapped; only its id survives recreation, through
     * onSaveInstanceState.
     */
    private View currentView;
    /**
     * Index into the ad's picture list for the last tapped slot, derived from the slot's view id;
     * 0 until a slot is chosen.
     */
    private int selectedIndex = 0;
    /**
     * Slot view ids in display order; a slot's position in this array is the picture index it
     * shows.
     */
    private int[] photoViewIds = {R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4, R.id.photo5,
                                  R.id.photo6, R.id.photo7, R.id.photo8, R.id.photo9, R.id.photo10};
    /**
     * Output location of a camera capture, kept here and in saved state because the camera result
     * intent gives no file path.
     */
    private Uri captureUri;


    // State for drag/drop
    private DragDropController dragController;
    /**
     * Grid parent of the ten slots; its child order is read as picture order when a drag finishes.
     */
    private SquareCellsDragGridLayout dragLayout;

    /**
     * True until the first onResume that has storage permission; it is kept in saved state, so the
     * automatic source dialog appears only once even after recreation.
     */
    private boolean firstPass = true;


    /**
     * Restores capture URI, selected slot and first-pass flag; each key is read only if present,
     * so defaults stay for a fresh start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("captureUri")) {
                captureUri = savedInstanceState.getParcelable("captureUri");
            }

            // Only the index is rebuilt here, because currentView itself is not restored.
            if (savedInstanceState.containsKey("currentHandleViewId")) {
                selectIndexForViewId(savedInstanceState.getInt("currentHandleViewId"));
            }

            if (savedInstanceState.containsKey("firstPass")) {
                firstPass = savedInstanceState.getBoolean("firstPass");
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new controller is built on every attach, before onCreateView, which passes it to the
        // drag layer in setupDragLayer.
        dragController = new DragDropController(context);

        // EventBus throws if a subscriber registers twice, so registration is checked first; it
        // stays until onDetach, so PositionEvents arrive even while this screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Inflates the grid, picks the instruction text and icon by whether a photo editor exists,
     * binds models to slots, then wires drag and drop.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (LockableScrollView) inflater.inflate(R.layout.post_ad_pictures, container, false);

        final TextView instructions = (TextView) scrollView.findViewById(R.id.tap_edit_or_remove);

        ViewGroup dragLayer = (ViewGroup) scrollView.findViewById(R.id.drag_layer);
        int padding = getResources().getDimensionPixelSize(R.dimen.postad_pictures_margin);
        dragLayer.setPadding(padding, padding, padding, padding);

        final ImageView image = (ImageView) scrollView.findViewById(R.id.icon_edit);
        // With an editor, tapping a photo offers edit or delete; otherwise only delete.
        if(hasPhotoEditor()) {
            instructions.setText(R.string.PostTapToEditOrDelete);
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_editgallery));
        } else {
            instructions.setText(R.string.PostTapToDelete);
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_deletegallery));
        }

        // Called for its side effect of binding each model to its slot and hiding the photo views;
        // the returned list is not used here.
        collectSelectedImages();

      // Show up to X photos string
        TextView photoCount = (TextView) scrollView.findViewById(R.id.text_upload_up_to);
        // The maximum picture count from PostAdConfig2 fills the format argument, e.g. a maximum
        // of 10 reads as up to 10 photos.
        photoCount.setText(String.format(getString(R.string.PostUploadPhotos), PostAdConfig2.getInstance().getMaxValues()));

        // Needs dragController, which onAttach has already created by this point.
        setupDragLayer(scrollView);

        return scrollView;
    }


    /**
     * The permission listener is held only between onStart and onStop, so permission results while
     * stopped are not handled here.
     */
    @Override
    public void onStart() {
        super.onStart();
        PermissionsChecker.getInstance().addListener(this);
    }


    @Override
    public void onStop() {
        PermissionsChecker.getInstance().removeListener(this);
        super.onStop();
    }


    /**
     * Select a model index from the GridView layout based on the view that the user last
     * clicked or is intending to click
     */
    private void selectIndexFromCurrentView() {
        selectIndexForViewId(currentView.getId());
    }


    /**
     * Maps a slot view id to its list index, e.g. R.id.photo4 gives 3; an unknown id leaves
     * selectedIndex unchanged.
     */
    private void selectIndexForViewId(int viewId) {
        if (viewId == R.id.photo1) {
            selectedIndex = 0;
        } else if (viewId == R.id.photo2) {
            selectedIndex = 1;
        } else if (viewId == R.id.photo3) {
            selectedIndex = 2;
        } else if (viewId == R.id.photo4) {
            selectedIndex = 3;
        } else if (viewId == R.id.photo5) {
            selectedIndex = 4;
        } else if (viewId == R.id.photo6) {
            selectedIndex = 5;
        } else if (viewId == R.id.photo7) {
            selectedIndex = 6;
        } else if (viewId == R.id.photo8) {
            selectedIndex = 7;
        } else if (viewId == R.id.photo9) {
            selectedIndex = 8;
        } else if (viewId == R.id.photo10) {
            selectedIndex = 9;
        }
    }


    /**
     * Saves only the current view's id, capture URI and first-pass flag; the pictures themselves
     * live in the ad.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentView != null) {
            outState.putInt("currentHandleViewId", currentView.getId());
        }
        if(captureUri != null) {
            outState.putParcelable("captureUri", captureUri);
        }

        outState.putBoolean("firstPass", firstPass);
    }


    /**
     * The cache listener is added here and removed in onPause, so it is only registered while
     * resumed.
     */
    @Override
    public void onResume() {
        ImageCacheManager.getInstance().addListener(this);

        super.onResume();
        // Drops Glide's memory cache so slots reload images that may have changed on another
        // screen, such as after editing.
        Glide.get(getActivity()).clearMemory();

        // Without storage permission the fragment pops itself instead of showing slots it cannot
        // load.
        if (!PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.STORAGE)) {
            popStack(); // Pop back to the previous fragment if there is no storage permission
        } else {
            refreshPictures();
            // The dialog opens only on the first pass with an empty ad; firstPass clears either
            // way, so an ad with pictures never gets it later.
            if (firstPass) {
                // If this is the first pass to this fragment and there are zero pictures, display the choose add picture mode dialog.
                if (getAd().getPictureCount() == 0) {
                    showImageSourceDialog();
                }
                firstPass = false;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        ImageCacheManager.getInstance().removeListener(this);

        // Dismissing here does not go through the dialog listener, so the flag is cleared by hand
        // to allow a new dialog after resume.
        if ((imageSourceDialog != null) && imageSourceDialog.isShowing()) {
            imageSourceDialog.dismiss();
            dialogShowing = false;
        }
    }


    /**
     * Draws every slot from the model list in four cases. Example with a maximum of 6 and 2
     * pictures: slots 0 and 1 show photos, slot 2 shows the add icon, slots 3 to 5 show inert
     * placeholders and slots 6 to 9 are hidden.
     */
    private void refreshPictureViews() {
        List<AdPicture> models = getAd().getPictures();
        for (int i = 0, len = photoViewIds.length; i < len; i++) {
            AdPictureView pictureView = (AdPictureView) scrollView.findViewById(photoViewIds[i]);
            ImageView photoView = (ImageView) pictureView.findViewById(R.id.picture);
            ImageView placeHolder = (ImageView) pictureView.findViewById(R.id.thumbnail_placeholder);
            View thumbnailBackground = pictureView.findViewById(R.id.thumbnail_background);
            View touchOverlay = pictureView.findViewById(R.id.touch_ripple_overlay);

            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Slots at or past the configured maximum are hidden entirely, so only the first
            // getMaxValues slots take part.
            if (i < PostAdConfig2.getInstance().getMaxValues()) {
                pictureView.setVisibility(View.VISIBLE);
                thumbnailBackground.setVisibility(View.VISIBLE);
                // A filled slot is clickable and opens the picture editor through onClick.
                if (i < models.size()) {

                    pictureView.setOnClickListener(this);

                    AdPicture model = models.get(i);

                    String adListUrl = model.getAdListUrl();
                    String papiImageUrl = model.getPapiImageUrl();

                    // Clear the place holder
                    thumbnailBackground.setBackgroundColor(getResources().getColor(R.color.white));
                    placeHolder.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);

                    // A model that is not dirty is loaded from its ad-list URL first, then from
                    // its API image URL; a dirty model, or one with neither URL, falls back to its
                    // local file, and an empty local path loads nothing.
                    if (!model.isDirty() && adListUrl != null) {
                        loadUrlIntoView(adListUrl, photoView);
                    } else if (!model.isDirty() && papiImageUrl != null) {
                        loadUrlIntoView(papiImageUrl, photoView);
                    } else if (!TextUtils.isEmpty(model.getLocalPath())) {
                        loadFileIntoView(new File(model.getLocalPath()), photoView);
                    }

                    pictureView.setHasPicture(true);

                } else if (i == models.size()) {

                    // The slot right after the last picture opens the source dialog when tapped.
                    pictureView.setOnClickListener(this);

                    // This is the image after the last picture
                    placeHolder.setVisibility(View.VISIBLE);
                    thumbnailBackground.setBackgroundColor(getResources().getColor(R.color.white));
                    placeHolder.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.post_add_photo, R.color.accentPrimary));
                    photoView.setVisibility(View.GONE);

                } else {

                    // Slots past the add slot take no clicks, and their touch overlay is hidden as
                    // well.
                    pictureView.setOnClickListener(null);

                    // It's just a placeholder...
                    placeHolder.setVisibility(View.VISIBLE);
                    thumbnailBackground.setBackgroundColor(getResources().getColor(R.color.white));
                    touchOverlay.setVisibility(View.GONE);
                    placeHolder.setImageResource(R.drawable.no_image_placeholder);
                    photoView.setVisibility(View.GONE);

                }
            } else {
                // Slots beyond the configured maximum hide the slot, its background and its
                // placeholder.
                pictureView.setVisibility(View.GONE);
                thumbnailBackground.setVisibility(View.GONE);
                placeHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Local files load with the simple listener; remote URLs below use the cross-fade listener.
     * Both show the same placeholder while loading.
     */
    private void loadFileIntoView(File file, ImageView photoView) {
        GlideHelper.with(this)
            .load(file)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .listener(GlideListeners.simpleListener(photoView, null))
                .placeholder(R.drawable.image_placeholder)
                .into(photoView);
    }


    private void loadUrlIntoView(String url, ImageView photoView) {
        GlideHelper.with(this)
            .load(url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .listener(GlideListeners.crossFadeListener(photoView, null))
                .placeholder(R.drawable.image_placeholder)
                .into(photoView);
    }


    /**
     * This is the listener for events on each of the photo layout views.
     *
     * Each view is bound to a position in the view/model list and the behaviour is dependent on
     * the position relative to the end of the list.
     *
     * @param view The view the click originated from.
     */
    @Override
    public void onClick(View view) {

        // Index choice: any slot at or past the list end opens the source dialog, e.g. with 3
        // pictures, taps on slots 3 and above, while slots 0 to 2 open the editor at that index.
        currentView = view;
        selectIndexFromCurrentView();
        List<AdPicture> models = getAd().getPictures();

        // Depends on where we are in the list..
        if (selectedIndex > models.size()) {
            // Show dialog
            showImageSourceDialog();
        } else if (selectedIndex == models.size()) {
            // Show dialog
            showImageSourceDialog();
        } else {
            openPictureEditor(selectedIndex);
        }
    }


    /**
     * The editor receives only the list index under "imageIndex" and reads the picture from the
     * shared ad.
     */
    private void openPictureEditor(int imageIndex) {
        FullScreenPictureFragment f = new FullScreenPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("imageIndex", imageIndex);
        f.setArguments(bundle);
        pushToStack(f);
    }


    /**
     * Does nothing while a source dialog is already up.
     */
    private void showImageSourceDialog() {
        if (!dialogShowing) {
            imageSourceDialog = new SelectImageSourceDialog(getContext(), getString(R.string.AddPhotos), this);
            imageSourceDialog.show();
            dialogShowing = true;
        }
    }


    @Override
    public void onImageSourceSelected(SelectImageSourceDialog.ImageSource source) {
        // Choosing a source closes the dialog, so the guard is cleared before branching.
        dialogShowing = false;
        switch (source) {
            case CAMERA:
                // Check for camera permission only when the config asks for it, otherwise assume it's granted
                if (AppConfig.instanceOf().isMaintenanceMode()) {
                    // Reached only when AppConfig reports maintenance mode; if the permission is
                    // missing it is requested, and capture resumes from onPermissionGranted.
                    if (PermissionsChecker.getInstance().hasPermission(PermissionType.CAMERA)) {
                        capturePhoto();
                    } else {
                        PermissionsChecker.requestCameraPermission(getActivity(), true);
                    }
                } else {
                    capturePhoto();
                }
                break;
            case GALLERY:
                pickFromGallery();
                break;
        }
    }


    /**
     * Dismissal without a choice also clears the flag so the dialog can be shown again.
     */
    @Override
    public void onDismissed() {
        dialogShowing = false;
    }


    /**
     * Stores the URI returned by CameraUtils; onActivityResult reads it back to find the captured
     * file.
     */
    private void capturePhoto() {
        captureUri = CameraUtils.getCameraImageUri(this);
    }


    /**
     * The picker starts with the current pictures marked selected, so the user edits the whole set
     * rather than adding to it.
     */
    private void pickFromGallery() {
      List<Image> previouslySelectedImages = collectSelectedImages();

      // Request code 4 here must match the gallery branch in onActivityResult.
      new ImagePickerBuilder()
          .setMaxImages(PostAdConfig2.getInstance().getMaxValues())
          .setSelectedImages(previouslySelectedImages)
          .setMultiSelect(true)
          .start(getActivity(), 4);
    }


    /**
     * Called back when the user clicks on the remove image confirmation dialog.
     *
     * @param tag         The tag
     * @param which       Which button was clicked OK or Cancel.
     */
    @Override
    public void onClick(String tag, int which, Bundle data) {
        // The tag is compared directly, so a null tag would throw here.
        super.onClick(tag, which, data);
        if (tag.equals("showRemovePhotoDialog")) {
            // Remove the photo in the index
            getAd().getPictures().remove(selectedIndex);
            // The removal uses selectedIndex from the last slot tap, so it relies on onClick
            // having run for the slot being deleted; the list is then saved and redrawn.
            saveDraftUnlessEditing();
            refreshPictureViews();
        }
    }


    /**
     * Turns a picker or camera result into picture changes; the camera branch runs only on
     * RESULT_OK, while the gallery branch depends on the SELECTED_IMAGES extra instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String filePath = null;
        boolean fromCamera = false;
        // Gallery result: the picker returns the whole selected set, so pictures missing from it
        // are dropped and new paths are added.
        if (requestCode == 4) { // User picked a photo from the gallery.

            if (intent != null && intent.hasExtra("SELECTED_IMAGES")) {
                List<Image> selectedImages = (ArrayList<Image>) intent.getSerializableExtra("SELECTED_IMAGES");
                if (selectedImages != null) {
                    List<AdPicture> previousModels = getAd().getPictures();
                    // iterate over all previous models to see if any have been removed (and remove them from the model), if not keep the original model
                    List<AdPicture> newModels = new ArrayList<>();
                    newModels.addAll(previousModels);

                    // The index advances only when a model is kept, because removing shifts the
                    // next model into the same index.
                    for (int i = 0; i < newModels.size(); ) {
                        AdPicture previousPicture = newModels.get(i);
                        boolean toRemove = true;
                        for (Image selectedImage : selectedImages) {
                            // Models with no local path always survive, and the rest survive only
                            // if some selected image has the same final path. Example: old [a, b,
                            // null] and selected [b, c] leave [b, null].
                            if (previousPicture.getLocalPath() == null || previousPicture.getLocalPath().equals(selectedImage.getFinalPath())) {
                                toRemove = false;
                                break;
                            }
                        }
                        if (toRemove) {
                            newModels.remove(previousPicture);
                        } else {
                            i++;
                        }
                    }

                    // Images with no final path are skipped, and images already present by local
                    // path are not added twice; in the example above only c is new.
                    for (Image image : selectedImages) {
                        if (TextUtils.isEmpty(image.getFinalPath())) {
                            continue;
                        }

                        String imagePath = image.getFinalPath();
                        boolean isInModels = false;

                        for (AdPicture pictureModel : newModels) {
                            if (!TextUtils.isEmpty(pictureModel.getLocalPath()) && pictureModel.getLocalPath().equals(image.getFinalPath())) {
                                isInModels = true;
                                break;
                            }
                        }
                        // New images are not put in newModels; each is handed to PictureProcessor
                        // as a task with the ad, and onPictureProcessed refreshes the slots
                        // afterwards.
                        if (!isInModels) {
                            AdPicture jpegImageModel = new AdPicture(imagePath);
                            PictureProcessor pictureProcessor = PictureProcessor.getInstance();
                            pictureProcessor.execute(pictureProcessor.newPictureTask(jpegImageModel, getAd(), true));
                        }
                    }

                    // Set on both branches so a result dialog can follow once processing reports
                    // back.
                    pendingResultDialog = true;

                    // clear old list and set new models
                    previousModels.clear();
                    // The ad's own list is refilled in place rather than replaced, so anything
                    // holding that list sees the new contents.
                    previousModels.addAll(newModels);

                    // save the ad
                    saveDraftUnlessEditing();
                }
            }

        } else if (requestCode == CameraUtils.CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // User took a new camera photo. There's no file path in the intent,
            // so we have to use our cached field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, the path is rebuilt from the app-name storage folder and the
                // URI's last segment rather than taken from the URI path.
                String lastSegment = captureUri.getLastPathSegment();
                filePath = MiscUtils.buildStoragePath(getString(R.string.app_name), lastSegment);
            } else {
                // Before N the capture URI is a file URI, so its path is the file path.
                filePath = captureUri.getPath();
            }
            pendingResultDialog = true;
            fromCamera = true;
        }
        // Only camera results add a picture here; gallery results were already handled above.
        if (filePath != null && fromCamera) {
            addPicture(filePath);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_bar_done, menu);
    }


    /**
     * The done action leaves through the activity's back handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts processing a new picture unless the ad is already at the maximum, e.g. with a maximum
     * of 10 and 10 pictures it returns at once.
     */
    protected void addPicture(String filePath) {

        // Don't add more pictures than the PostAdConfig allows
        if (getAd().getPictureCount() >= PostAdConfig2.getInstance().getMaxValues()) {
            return;
        }

        // Put it in the list
        AdPicture model = new AdPicture(filePath);
        // The model is not added to the list here; the processing task gets the ad along with it.
        PictureProcessor pictureProcessor = PictureProcessor.getInstance();
        pictureProcessor.execute(pictureProcessor.newPictureTask(model, getAd(), true));

    }


    /**
     * Filled slots in touch mode start a drag and consume the long press; all others return false
     * and get the normal long-click handling.
     */
    @Override
    public boolean onLongClick(View view) {
        // Only start the drag on a long press that occurs when the user is in touch mode,
        // and only when the view they long pressed has a photo.

        if ((view.isInTouchMode()) && (view instanceof AdPictureView) && ((AdPictureView) view).hasPicture()) {
            return startDrag(view);
        } else {
            return false;
        }
    }


    // MARK: - Drag and drop capability

    public boolean startDrag(View view) {
        // Disable scrolling while dragging.
        scrollView.setLocked(true);

        // Start the drag operation.
        dragController.startDrag(view, dragLayout, view);
        // Scrolling stays locked until onDragFinished, which unlocks it whether the drop worked or
        // not.
        return true;
    }




    /**
     * Gives every slot the same long-click listener, drag layout and controller, and registers
     * each slot as a drop target so any slot can take a drop.
     */
    @SuppressWarnings("WrongConstant")
    private void setupDragLayer(View container) {

        DragDropController controller = dragController;

        // The drag layer is also the grid whose children onDragFinished reads back in order.
        dragLayout = (SquareCellsDragGridLayout) container.findViewById(R.id.drag_layer);
        dragLayout.setDragController(controller);

        // Need the list of all the photo ids here
        dragLayout.setDragListenerAndIds(this, photoViewIds);

        // All ten slots are wired, including hidden ones past the maximum.
        for (int viewId : photoViewIds) {

            // Observe the long clicks
            AdPictureView pictureView = (AdPictureView) container.findViewById(viewId);
            pictureView.setOnLongClickListener(this);

            // Bind the drag layout and drag controller to the photo
            pictureView.bindDragController(dragLayout, controller);

            // Register the view as a drop target
            controller.addDropTarget((DragTargetListener) pictureView);

        }

    }


    @Override
    public void onDragFinished(boolean success) {

        // Unlock first so a failed drag still restores scrolling.
        scrollView.setLocked(false);

        if (!success) {
            // We don't have to update model or save anything
            return;
        }

        // Commit the state of the views back to the model (in order)
        List<AdPicture> models = getAd().getPictures();
        // Only slots that hold a picture and are within the maximum are copied back, e.g. 12
        // models with a maximum of 10 write indexes 0 to 9 and leave 10 and 11 as they were.
        int maxValues = PostAdConfig2.getInstance().getMaxValues();
        int modelCount = models.size();
        modelCount = (modelCount > maxValues) ? maxValues : modelCount;
        for (int index = 0; index < modelCount; index++) {
            // Grid child order is taken as display order, and each slot's bound model is written
            // to that list index.
            AdPictureView pictureView = (AdPictureView) dragLayout.getChildAt(index);
            AdPicture photoModel = pictureView.getModel();
            models.set(index, photoModel);
        }

        saveDraftUnlessEditing();
    }


    /**
     * Binds models to slots by index and hides each photo view; slots past the list end are not
     * given a model here.
     */
    private void bindPictureModels() {
        List<AdPicture> models = getAd().getPictures();

        for (int i = 0, len = photoViewIds.length; i < len; i++) {
            int viewId = photoViewIds[i];
            AdPictureView pictureView = (AdPictureView) scrollView.findViewById(viewId);
            ImageView photoView = (ImageView) pictureView.findViewById(R.id.picture);
            // Hidden here so refreshPictureViews decides per slot whether the photo shows.
            photoView.setVisibility(View.GONE);
            if (models.size() > i) {
                // There is a real model bound
                pictureView.setModel(models.get(i));
            }
        }
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PositionEvent event) {
        int gridPosition = event.getPosition();

        List<AdPicture> models = getAd().getPictures();
        // The position is removed only if it is within both the list size and the maximum, e.g.
        // position 2 with 3 pictures is removed, while position 5 is ignored.
        if (gridPosition >= 0 && gridPosition < Math.min(models.size(), PostAdConfig2.getInstance().getMaxValues())) {
            getAd().getPictures().remove(gridPosition);
            saveDraftUnlessEditing();
        }

        // Leaves the current screen whether or not anything was removed.
        getActivity().onBackPressed();
    }


    /**
     * Binds models to slots as bindPictureModels does and also builds the picker's preselection
     * list, one Image per non-null model.
     */
    private List<Image> collectSelectedImages() {
        List<Image> preSelectedImages = new ArrayList<>();
        List<AdPicture> models = getAd().getPictures();
        for (int i = 0; i < photoViewIds.length; i++) {
            int viewId = photoViewIds[i];
            AdPictureView pictureView = (AdPictureView) scrollView.findViewById(viewId);
            ImageView photoView = (ImageView) pictureView.findViewById(R.id.picture);
            photoView.setVisibility(View.GONE);
            // Null models are skipped, so they neither bind nor appear as preselected.
            if (models.size() > i) {
                AdPicture model = models.get(i);
                if (model != null) {
                    pictureView.setModel(model);
                    Image image = new Image();
                    // The picture's local path goes in as the original path; the gallery branch
                    // later compares local paths with each image's final path.
                    image.setOriginalFilePath(model.getLocalPath());
                    image.setSelected(true);
                    preSelectedImages.add(image);
                }
            }
        }
        return preSelectedImages;
    }


    /**
     * Called when a processing task finishes, so new pictures show in their slots.
     */
    @Override
    protected void onPictureProcessed() {
        refreshPictures();
    }

    /**
     * Retrying lets the user choose the pictures again.
     */
    @Override
    protected void onRetryProcessing() {
        // Retrying reopens the same source dialog, so the user can use the camera or the gallery.
        onAddPhotoClicked();
    }

    /**
     * Binding must come before drawing, since the drawing reads state the binding sets.
     */
    protected void refreshPictures() {
        bindPictureModels();
        refreshPictureViews();
    }


    /**
     * Returns false in every case.
     */
    @Override
    protected boolean isValid() {
        return false;
    }


    /**
     * Same path as an empty-slot tap, so the dialog guard applies here too.
     */
    protected void onAddPhotoClicked() {
        showImageSourceDialog();
    }


    /**
     * Hides progress, queues the file through addPicture, then binds a fresh model to the slot at
     * count minus one and redraws.
     */
    @Override
    public void onFileReady(File file) {
        hideProgressBar();

        // get the file path
        String path = file.toString();

        // add the file
        addPicture(path);
      // The slot is picked from the current picture count, e.g. with 3 pictures it is
      // photoViewIds[2]; a count of 0 would give index -1.
      AdPictureView pictureView = (AdPictureView) scrollView.findViewById(photoViewIds[getAd().getPictureCount() - 1]);
        ImageView photoView = (ImageView) pictureView.findViewById(R.id.picture);
        photoView.setVisibility(View.GONE);
      // This model is new and holds only the path, separate from the one handed to
      // PictureProcessor in addPicture.
      pictureView.setModel(new AdPicture(path));

        refreshPictureViews();
    }


    /**
     * A failed file only stores an error message to show later; no picture is added.
     */
    @Override
    public void onFileFailed(File file, String error) {
        hideProgressBar();
        // show a dialog
        setPendingErrorMessage( R.string.Photos, R.string.PhotoWarningFallbackMessage);
    }


    @Override
    public void onFileSaved(File file) {
        // Not interested in this file
    }


    // MARK: - PermissionsChecker.PermissionListener


    /**
     * Camera permission was granted
     *
     * @param requestedPermission the permission that was granted
     */
    @Override
    public void onPermissionGranted(PermissionType requestedPermission) {
        // Only the camera grant resumes a capture; other permission types are ignored here.
        if (requestedPermission == PermissionType.CAMERA) {
            capturePhoto();
        }
    }


    /**
     * Camera permission was denied and the user selected 'Never Ask Again', so inform them
     * they can change permissions on the Settings screen.
     *
     * @param permissionRequested the permission that was denied
     * @param neverAskAgain       true if the user selected 'Never Ask Again', otherwise false
     */
    @Override
    public void onPermissionResult(PermissionType permissionRequested, boolean neverAskAgain) {
        // Permanent denial shows the snackbar with a Settings action.
        if (permissionRequested == PermissionType.CAMERA && neverAskAgain) {
            showCameraPermissionSnackbar(true, 0); // Snackbar.LENGTH_LONG
        }
    }


    /**
     * Camera permission was denied, explain to the user why we need camera permission and
     * ask them to try again.
     *
     * @param permissionRequested the permission that should be explained
     */
    @Override
    public void onPermissionRationale(PermissionType permissionRequested) {
        // A rationale shows the snackbar with an OK action that asks again.
        if (permissionRequested == PermissionType.CAMERA) {
            showCameraPermissionSnackbar(false, -2); // Snackbar.LENGTH_INDEFINITE
        }
    }


    /**
     * Shows a Snackbar on the post ad pictures page, prompting them to change the permission in the system
     * settings screen.
     *
     * @param forSettings true if prompting to change the settings, otherwise false (just retry)
     */
    private void showCameraPermissionSnackbar(final boolean forSettings, int time) {
        // The rationale string takes the brand name as its only format argument.
        String message = String.format(getString(R.string.camera_permission_rationale), getString(R.string.brand_name));
        ViewUtils.makeSnackbar(scrollView, message, time)
                        .setAction(forSettings ? R.string.Settings : R.string.OK, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The activity is checked for null because the snackbar can
                                // outlive the fragment's attachment.
                                BaseActivity activity = getBaseActivity();
                                // forSettings chooses between opening system settings and asking
                                // for the camera permission again.
                                if (activity != null) {
                                    if (forSettings) {
                                        activity.goToSystemSettings();
                                    } else {
                                        PermissionsChecker.requestCameraPermission(activity, false);
                                    }
                                }
                            }
                        })
                        .show();
    }
}
