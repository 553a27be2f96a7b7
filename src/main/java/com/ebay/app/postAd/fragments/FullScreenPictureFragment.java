/*
 * Shows one ad picture full screen and lets the user delete it or open it in an external photo
 * editor. loadPicture tries the picture's local file first, then its zoom URL, then its PAPI URL.
 * A remote bitmap is written as a JPEG into the edit temp directory and kept as newPicture, so the
 * editor can be given a local file. launchPhotoEditor prepares a shareable URI and opens a chooser
 * of editor apps. onActivityResult turns the editor's answer into a local path that replaces the
 * picture at imageIndex and queues it on the PictureProcessor; non-local answers are downloaded
 * through the ImageCacheManager singleton, whose onFileReady callback finishes the work.
 */
package com.ebay.app.postAd.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.glide.GlideHelper;
import com.ebay.app.common.glide.GlideListeners;
import com.ebay.app.common.glide.ImageCacheManager;
import com.ebay.app.common.models.AdPicture;
import com.ebay.app.common.utils.PictureProcessor;
import com.ebay.app.common.utils.TempImageDirs;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.postAd.events.PositionEvent;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.receivers.EditImageSelectionReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Full screen picture fragment used to show a picture with deletion and edit button
 */

public class FullScreenPictureFragment extends BasePictureFragment implements ImageCacheManager.ImageCacheListener {

    private static final String                          logTag              = "e";
    private static final ArrayList<String>               unsupportedDevices  = new ArrayList<>();
    static {
        unsupportedDevices.add("samsung/GT-I9000/GT-I9000");
    }

    /**
     * Stays -1 when no arguments exist, so loadPicture shows nothing; loadPicture checks the index
     * against the picture list, but the edit paths use it unchecked.
     */
    private int                       imageIndex = -1;
    private ImageView                 pictureView;
    private ImageView                 editButton;
    /**
     * Set when the editor opens; on cancel only gallery images added after this moment count as
     * the edit. It is saved as milliseconds, with 0 for null.
     */
    private Date                      editorStartTime;
    /**
     * The URI handed to the editor; onActivityResult revokes its write grant and clears it, and it
     * is not kept in saved state.
     */
    private Uri                       editedImageUri;
    /**
     * Local copy of a remotely loaded picture made by cacheBitmapToDisk; it is swapped into the
     * ad's list before editing, and replacePictureAt clears it.
     */
    private AdPicture                 newPicture;

    /**
     * index of the picture to replace once the image cache reports the edited file
     */
    private int pendingReplaceIndex = -1;

    @Override
    protected boolean isValid() {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without "imageIndex" select
            // the first picture.
            imageIndex = bundle.getInt("imageIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the arguments read in onCreate, so a recreated fragment keeps the
        // index and edit data it had.
        if (savedInstanceState != null) {
            editorStartTime = new Date(savedInstanceState.getLong("photoEditorStarted"));
            newPicture = savedInstanceState.getParcelable("mNewPicture");
            imageIndex = savedInstanceState.getInt("mImageIndex");
        }

        View view = inflater.inflate(R.layout.post_ad_full_screen_picture_fragment, container, false);
        pictureView = (ImageView)view.findViewById(R.id.picture);
        ImageView deleteButton = (ImageView)view.findViewById(R.id.delete);
        // SRC_ATOP with white keeps each icon's shape and alpha while replacing its colour.
        deleteButton.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        deleteButton.setOnClickListener(deleteClickListener);
        editButton = (ImageView)view.findViewById(R.id.edit);
        editButton.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // Initial visibility follows hasPhotoEditor; loadPicture and cacheBitmapToDisk change it
        // again once a picture is available.
        editButton.setVisibility(hasPhotoEditor() ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(editClickListener);

        return view;
    }

    private void loadPicture() {
        // An index outside the list leaves the screen unchanged.
        if (imageIndex >= 0 && imageIndex < getAd().getPictures().size()) {
            AdPicture picture = getAd().getPictures().get(imageIndex);

            String picAddress = picture.getAdZoomUrl();
            String picPapiAddress = picture.getPapiImageUrl();
            String picLocalPath = picture.getLocalPath();

            // Check if the image is locally available
            if (!TextUtils.isEmpty(picLocalPath)) {
                loadLocalFile(new File(picLocalPath));
                editButton.setVisibility(View.VISIBLE);
            }
            else if (picAddress != null && !picAddress.isEmpty()) {
                // For remote loads the view stays invisible behind a progress bar until the bitmap
                // target below shows it.
                showProgressBar();
                pictureView.setVisibility(View.INVISIBLE);
                loadRemoteUrl(picAddress);
            }
            else if (picPapiAddress != null && !picPapiAddress.isEmpty()) {
                showProgressBar();
                pictureView.setVisibility(View.INVISIBLE);

                loadRemoteUrl(picPapiAddress);
            }
            else
                pictureView.setVisibility(View.GONE);
        }
    }

    private void loadLocalFile(File localFile) {
        // Bound to this fragment, so Glide ties the request to the fragment's lifecycle; the
        // listener cross-fades the image in.
        GlideHelper.with(this).load(localFile).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).listener(GlideListeners.crossFadeListener(pictureView, null)).into(pictureView);
    }

    private void loadRemoteUrl(String url) {
        // Loaded as a Bitmap into a custom target so the same bitmap can be shown and written to
        // disk. On failure only the progress bar is hidden, and the view stays invisible.
        GlideHelper.with(getActivity()).asBitmap().load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                pictureView.setImageBitmap(bitmap);
                pictureView.setVisibility(View.VISIBLE);
                hideProgressBar();
                // Writing the bitmap gives the picture a local copy in newPicture, which is what
                // makes editing a remote picture possible.
                cacheBitmapToDisk(bitmap);
                editButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Drawable placeholderDrawable) {
                super.onLoadFailed(placeholderDrawable);
                hideProgressBar();
            }
        });
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A null start time is stored as 0, so after a restore it becomes a date at the epoch
        // rather than null.
        savedInstanceState.putLong("photoEditorStarted", editorStartTime != null ? editorStartTime.getTime() : 0L);
        savedInstanceState.putParcelable("mNewPicture", newPicture);
        savedInstanceState.putInt("mImageIndex", imageIndex);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Done behaves like the back key.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newPicture != null) {
                // we have an image in memory, so save and set it as object data
                List<AdPicture> pictures = getAd().getPictures();
                // Puts the cached local copy in the same slot, so launchPhotoEditor finds a local
                // path; without one it returns without doing anything.
                pictures.remove(imageIndex);
                pictures.add(imageIndex,newPicture);
            }
            launchPhotoEditor();
        }
    };

    private boolean isNougatOrNewer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    private void launchPhotoEditor() {
        AdPicture picture = getAd().getPictures().get(imageIndex);
        // Only pictures with a local file can be edited; remote-only pictures have nothing to hand
        // over.
        if (TextUtils.isEmpty(picture.getLocalPath())) {
            return;
        }
        editorStartTime = new Date();

        try {
            // create a temp copy of it in the edit folder
            File sourceImage = new File(picture.getLocalPath());
            final Uri sourceUri;
            if (picture.getLocalPath().startsWith(TempImageDirs.getEditTmpDir())) {
                if (isNougatOrNewer()) {
                    sourceUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), sourceImage);
                } else {
                    sourceUri = Uri.fromFile(sourceImage);

                }
            } else {
                // The copy is named from the current milliseconds; for example 1234 gives the edit
                // directory string followed by "1234.tmp".
                String tmpFileName = TempImageDirs.getEditTmpDir() + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".tmp";
                File tmpFile = new File(tmpFileName);
                if (isNougatOrNewer()) {
                    Uri srcUri  = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), sourceImage);
                    new ImageCacheManager().copyUriToFile(tmpFile, srcUri);
                    sourceUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), tmpFile);
                } else {
                    ImageCacheManager manager = new ImageCacheManager();
                    manager.copyUriToFile(tmpFile, Uri.fromFile(sourceImage));
                    sourceUri = Uri.fromFile(tmpFile);

                }
            }

            Intent editIntent = new Intent(android.content.Intent.ACTION_EDIT);
            editIntent.setDataAndType(sourceUri, "image/*");

            // Kept for onActivityResult, which revokes its grant and resolves it when the editor
            // returns no data.
            editedImageUri = sourceUri;

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // editIntent itself is never launched; it only drives the query of which apps can
            // edit, and each chooser entry is a separate intent aimed at one package.
            collectEditorIntents(editIntent, editedImageUri, targetedShareIntents);

            if (!targetedShareIntents.isEmpty()) {
                // The first collected intent becomes the chooser's main target, and the rest go in
                // as EXTRA_INITIAL_INTENTS.
                Intent firstIntent = targetedShareIntents.remove(0);

                Intent chooserIntent;

                /**
                 * For devices API 22
                 */
                FragmentActivity activity = getActivity();
                Intent selectionIntent = new Intent(activity, EditImageSelectionReceiver.class);
                selectionIntent.setData(editedImageUri);
                // On API 22 and above the chooser reports the picked app through this broadcast to
                // EditImageSelectionReceiver, carrying the edited URI. FLAG_UPDATE_CURRENT reuses
                // the request-code-0 pending intent with the latest data. Older versions lack the
                // three-argument createChooser.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, selectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= 22) {
                    chooserIntent = Intent.createChooser(firstIntent, getString(R.string.EditPhoto), pendingIntent.getIntentSender());
                } else {
                    chooserIntent = Intent.createChooser(firstIntent, getString(R.string.EditPhoto));
                }

                Parcelable[] others = targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, others);
                // Read and write grants on the chooser let the chosen editor open and overwrite
                // the URI; the single-package intents carry only the read grant.
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooserIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooserIntent.putExtra("finishActivityOnSaveCompleted", true);
                // Request code 1 is what onActivityResult matches.
                startActivityForResult(chooserIntent, 1);
            } else {
                // Reached when no app handles the edit, or when every app that does is excluded.
                showErrorDialog(R.string.Error, R.string.NoPhotoEditorApp);
            }
        } catch (ActivityNotFoundException e1) {
            showErrorDialog(R.string.Error, R.string.NoPhotoEditorApp);
        }
    }

    private void collectEditorIntents(Intent cameraIntent, Uri selectedImageUri, List<Intent> targetedShareIntents) {

        // Lists the activities that handle the edit intent, skips excluded packages, and builds
        // one package-targeted ACTION_EDIT intent for each remaining app.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(cameraIntent, 0);
        if (!resInfo.isEmpty()) {

            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                // filter out the excluded photo editors here
                if (isExcludedEditor(packageName)) {
                    continue;
                }
                Intent targetedShareIntent = new Intent();
                targetedShareIntent.setDataAndType(selectedImageUri, "image/*");
                targetedShareIntent.setAction(android.content.Intent.ACTION_EDIT);
                targetedShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                targetedShareIntent.putExtra("finishActivityOnSaveCompleted", true);
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }
        }
    }

    private boolean isExcludedEditor(String packageName) {
        // A fixed set of four package names that are never offered in the editor chooser.
        return packageName.equals("com.google.android.apps.photos")
                || packageName.equals("com.google.android.apps.plus")
                || packageName.equals("com.google.android.apps.snapseed")
                || packageName.equals("com.niksoftware.snapseed");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (editedImageUri != null) {
            // The write grant is revoked for every result, whichever request it belongs to.
            mContext.revokeUriPermission(editedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Three outcomes: OK with a returned URI, OK without data, or cancel with a gallery image
        // possibly added by the editor.
        if (requestCode == 1) {
            // a photo editor sent back an image or we detected a new image in MediaStore
            // replace index image with edited image file path
            String editedImagePath = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // editor returned us the file path
                    final Uri selectedImage = data.getData();
                    Log.d(logTag, "selectedImage '" + selectedImage + "'");

                    if (selectedImage != null) {
                        // A local URI is resolved at once. Remote or gallery URIs are downloaded
                        // to a new external "remote_" file; this path leaves pendingReplaceIndex
                        // untouched, so onFileReady normally appends the download as a new
                        // picture.
                        if (!MiscUtils.isRemoteOrGalleryUri(selectedImage)) {
                            editedImagePath = resolveImagePath(selectedImage);
                        } else {
                            showProgressBar();
                            File targetFile = MiscUtils.createExternalFile(getString(R.string.app_name), "remote_");
                            ImageCacheManager manager = ImageCacheManager.getInstance();
                            manager.downloadToFile(targetFile,selectedImage.toString(),getActivity());
                        }
                    }
                } else {
                    // no file path... some editors return no data back
                    // we assume image was edited inline.  Monitor for changes to tmp file
                    // to commit back to our object
                    ImageCacheManager.getInstance().addListener(this);
                    // Marks the slot so that, if resolving the handed-over URI falls back to
                    // caching, onFileReady replaces this picture instead of appending one.
                    pendingReplaceIndex = imageIndex;
                    editedImagePath = resolveImagePath(editedImageUri);
                }
            } else if (resultCode == Activity.RESULT_CANCELED){
                // no data on cancel, so look for a gallery image added after the editor was started
                Uri selectedImageUri = findNewestGalleryPhoto(editorStartTime);
                if (selectedImageUri != null) {
                    try {
                        editedImagePath = MiscUtils.getFilePathFromUri(getActivity(), selectedImageUri);
                        if (editedImagePath == null) {
                            // A null path defers a warning and returns early, skipping the replace
                            // below.
                            setPendingErrorMessage(R.string.Photos, R.string.PhotoWarningNonLocal);
                            return;
                        }
                    } catch (Exception e) {
                        // When resolving the URI throws, the image is copied into a new "remote_"
                        // file, and the result arrives later through onFileReady or onFileFailed.
                        showProgressBar();
                        ImageCacheManager manager = ImageCacheManager.getInstance();
                        File outFile = MiscUtils.createExternalFile(getString(R.string.app_name),"remote_");
                        manager.cacheUri(outFile,selectedImageUri,getActivity());
                    }
                }
            }
            editedImageUri=null; // don't need this anymore

            // Replaces the picture only when a path was resolved synchronously and the list still
            // reaches imageIndex; downloads finish in onFileReady instead.
            if (editedImagePath != null && getAd().getPictures().size() > imageIndex)
                replacePictureAt(editedImagePath,imageIndex);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Points the existing AdPicture at the new file, marks it dirty and queues a processing task.
     * Setting pendingResultDialog makes the next onResume show the processing dialog if work is
     * still running. newPicture is cleared because the list entry now has its own local path.
     */
    private void replacePictureAt(String imagePath,int index) {
        AdPicture picture = getAd().getPictures().get(index);
        picture.setLocalPath(imagePath);
        picture.setDirty(true);
        PictureProcessor pictureProcessor = PictureProcessor.getInstance();
        pictureProcessor.execute(pictureProcessor.newPictureTask(picture,getAd(),false));
        pendingResultDialog = true;
        newPicture = null;
    }

    /**
     * Returns null in two cases. If no path exists, a warning is deferred to the next onResume,
     * because this runs from onActivityResult before the fragment resumes. If the lookup throws,
     * the URI is cached into a new "remote_" file whose result comes back through onFileReady.
     */
    private String resolveImagePath(Uri uri) {
        String localImagePath;
        try {
            localImagePath = MiscUtils.getFilePathFromUri(getActivity(),uri);
            if (localImagePath == null) {
                setPendingErrorMessage(R.string.Photos, R.string.PhotoWarningNonLocal);
                return null;
            }
            return localImagePath;
        } catch (Exception e) {
            showProgressBar();
            ImageCacheManager manager = ImageCacheManager.getInstance();
            File outFile = MiscUtils.createExternalFile(getString(R.string.app_name),"remote_");
            manager.cacheUri(outFile,uri,getActivity());
            return null;
        }
    }

    private Uri findNewestGalleryPhoto ( Date editStartTime){
        // look up the most recently added image in the media store
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.SIZE
        };

        // Rows are sorted ascending by DATE_ADDED, so moveToLast reaches the newest image.
        Cursor imageCursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                "", null, MediaStore.Images.ImageColumns.DATE_ADDED);

        if (imageCursor != null && imageCursor.getCount() > 0) {
            Log.e(getClass().getSimpleName(), "findNewestGalleryPhoto: found " + imageCursor.getCount() + " images");
            imageCursor.moveToLast();
            int rowId = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            String filePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            // date_added is stored in seconds
            String dateAddedStr = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
            // DATE_ADDED holds seconds. With the editor opened at 1000500 ms, an image added at
            // 1001 s becomes 1001000 ms and is accepted, while one added at 1000 s becomes 1000000
            // ms and is rejected by the strict after test.
            Date dateAdded = new Date((Long.parseLong(dateAddedStr) * 1000L));
            long size = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
            Log.e(getClass().getSimpleName(), "image: rowId " + rowId + " filePath '" + filePath + "' dateAdded '" + dateAdded + "' size " + size);
            if (dateAdded.after(editStartTime)) {
                return Uri.fromFile(new File(filePath));
            } else {
                Log.e(getClass().getSimpleName(), "image: not newer than needed");
                return null;
            }
        } else {
            Log.e(getClass().getSimpleName(), "no gallery photos found");
            return null;
        }
    }

    @Override
    public void onFileReady(File savedImage) {
        hideProgressBar();
        // A set slot means the editor returned no data and the download replaces that picture; the
        // index is reset so the next download appends.
        if (pendingReplaceIndex != -1) {
            replacePictureAt(savedImage.getAbsolutePath(),pendingReplaceIndex);
            pendingReplaceIndex = -1;
        } else {
            // Otherwise the file joins the ad as a new picture and the draft is saved. loadPicture
            // then redraws the picture at imageIndex, not the new one.
            getAd().getPictures().add(new AdPicture(savedImage.toString()));
            saveDraftUnlessEditing();
            loadPicture();
        }
    }

    @Override
    public void onFileFailed(File cacheFile, String imageUri) {
        // Clears the slot so a later download is not taken as a replacement, and defers the
        // warning to the next onResume.
        pendingReplaceIndex = -1;
        hideProgressBar();
        setPendingErrorMessage(R.string.Photos, R.string.PhotoWarningFallbackMessage);
    }

    @Override
    public void onFileSaved(File cacheFile) {
        // not needed here
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete button only posts the index on the default EventBus; a subscriber does
            // the removal.
            org.greenrobot.eventbus.EventBus.getDefault().post(new PositionEvent(imageIndex));
        }
    };

    public void cacheBitmapToDisk(Bitmap bitmap) {
        String tmpDir = TempImageDirs.getEditTmpDir();
        // Named from the current milliseconds; for example 1234 gives "1234.jpg" in the edit temp
        // directory.
        String fileName = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
        File file = new File(tmpDir + File.separator + fileName);
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            // JPEG at quality 90. A failure is only logged, and the file's existence decides the
            // outcome below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            ostream.close();
        } catch (Exception e) {
            // Unable to cache bitmap to disk, don't worry here
            Log.e(logTag,"Error caching image to disk",e);
        }
        // Determine if we cached the file correctly
        // If we succeeded enable the edit button
        if (file.exists()) {
            editButton.setVisibility(hasPhotoEditor() ? View.VISIBLE : View.GONE);
            // newPicture is set only when the file exists, so editing a remote picture depends on
            // this write.
            newPicture = new AdPicture(file.getPath());
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super so no cache callbacks arrive while paused; onResume registers
        // again.
        ImageCacheManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageCacheManager.getInstance().addListener(this);
        // Runs on every resume, so the picture is redrawn after returning from the editor.
        loadPicture();

    }

    @Override
    protected void onPictureProcessed() {
        // Redraws after a processing result so the processed file is shown.
        loadPicture();
    }

    @Override
    protected void onRetryProcessing() {
        if (newPicture != null) {
            List<AdPicture> pictures = getAd().getPictures();
            pictures.remove(imageIndex);
            // Same swap as the edit button; Retry reopens the editor instead of resubmitting the
            // failed tasks.
            pictures.add(imageIndex,newPicture);
        }
        launchPhotoEditor();
    }
}
