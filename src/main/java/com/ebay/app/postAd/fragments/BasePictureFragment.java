/*
 * Shared base for post-ad picture screens that follow the PictureProcessor singleton. The fragment
 * registers as a processor listener in onResume and unregisters in onPause, so processing
 * callbacks reach it only between those two calls. Each callback is re-posted with runOnUiThread.
 * A successful result calls the subclass hook onPictureProcessed. When a batch finishes, a
 * Retry/Cancel dialog appears if any task failed, pending tasks are cancelled, and the draft is
 * saved unless an existing ad is being edited. The processing dialog and error dialogs can be
 * deferred through fields and are shown on the next onResume.
 */
package com.ebay.app.postAd.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.utils.PictureProcessor;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.postAd.fragments.dialogs.PostProcessingDialog;
import com.ebay.app.postAd.models.DraftAd;

/**
 * Base picture fragment, used for your standard 'perform action after picture processed' handling
 */

public abstract class BasePictureFragment extends PostAdBaseFragment implements BaseDialogFragment.ButtonClickListener,PictureProcessor.ProcessListener {

    private static final String logTag = "com.ebay.app.postAd.fragments.f";

    private boolean photoEditorAvailable;
    /**
     * -1 means no pending error; onResume shows the dialog only when both title and message hold
     * resource ids.
     */
    private int pendingErrorTitle = -1;
    private int pendingErrorMessage = -1;

    /**
     * Subclasses set this; onResume clears it only after showing the dialog, so it stays true if
     * the processor was already idle.
     */
    protected boolean pendingResultDialog = false;
    /**
     * Taken from the "isEditAd" argument and left false when the key is absent.
     */
    private boolean isEditingAd = false;

    /**
     * The returned class is given to the dialog builders as both button listeners, so Retry and
     * Cancel clicks come back through onClick below; subclasses may override it.
     */
    protected Class<? extends BaseDialogFragment.ButtonClickListener> getFragmentClass() {
        return (Class<? extends BaseDialogFragment.ButtonClickListener>)getClass();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("isEditAd")) {
            isEditingAd = bundle.getBoolean("isEditAd");
        }

        // query to see if we have a photo editor installed
        Intent imageEdit = new Intent(Intent.ACTION_EDIT);
        imageEdit.setType("image/*");
        photoEditorAvailable = MiscUtils.isIntentResolvable(getActivity(),imageEdit);
        Log.i(logTag,"hasPhotoEditor: " + photoEditorAvailable);
    }

    @Override
    public void onResume () {
        super.onResume();
        PictureProcessor pictureProcessor = PictureProcessor.getInstance();
        pictureProcessor.addListener(this);
        // The processing dialog is shown only if work is still running, so a finished batch does
        // not open an empty progress dialog.
        if (pendingResultDialog && pictureProcessor.isBusy()) {
            PostProcessingDialog dialogFragment = PostProcessingDialog.newInstance();
            dialogFragment.showDialog(getActivity(),getFragmentManager(), PostProcessingDialog.class.getName());
            pendingResultDialog = false;
        }
        if (pendingErrorTitle != -1 && pendingErrorMessage != -1) {
            showErrorDialog(pendingErrorTitle,pendingErrorMessage);
            // Both fields are reset after showing, so the deferred error appears once.
            pendingErrorTitle = -1;
            pendingErrorMessage = -1;
        }
    }

    protected boolean hasPhotoEditor() {
        return photoEditorAvailable;
    }

    /**
     * Called after each processing batch and by subclasses after a picture is added.
     */
    protected void saveDraftUnlessEditing() {
        // Do not save the draft if we are editing an existing ad
        if (!isEditingAd) {
            DraftAd.getInstance().saveDraft(getAd());
        }
    }

    /**
     * Title and message are string resource ids resolved with getString, and the dialog is tagged
     * "errorDialog".
     */
    protected void showErrorDialog(int title,int message) {
        new AlertDialogFragment.Builder("errorDialog")
            .setTitle(getString(title))
            .setMessage(getString(message))
            .setPositiveButton(getString(R.string.OK))
            .build().showDialog(getActivity(),getFragmentManager());
    }

    //
    //  remembers an error dialog to be shown on the next resume
    //
    protected void setPendingErrorMessage(int pendingErrorTitle, int pendingErrorMessage) {
        // Overwrites any earlier pending pair, so only the last deferred error is shown.
        this.pendingErrorTitle = pendingErrorTitle;
        this.pendingErrorMessage = pendingErrorMessage;
    }

    @Override
    public void onResult(final boolean succeeded, String path) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // The hook runs only for a success while the processor is not stopped and the
                // fragment is added, attached and resumed with its activity resumed. A result that
                // arrives after the screen is left is dropped.
                if (succeeded && !PictureProcessor.getInstance().isStopped() && isActivityResumed() && !isDetached() && isAdded() && isResumed()) {
                        onPictureProcessed();
                }
            }
        });
    }

    @Override
    public void onFinished() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PictureProcessor pictureProcessor = PictureProcessor.getInstance();

                // determine whether we had errors
                if (pictureProcessor.getFailedCount() > 0) {
                    // The format string gets the failed and total counts as text; for example 2
                    // failed of 5 tasks passes "2" and "5".
                    AlertDialogFragment.Builder dialogBuilder =
                            new AlertDialogFragment.Builder("DIALOG_IMAGES_PROCESSED_WITH_ERRORS")
                            .setMessage(String.format(
                                    getString(R.string.PostProcessingDialogError),
                                    Long.toString(pictureProcessor.getFailedCount()),
                                    Long.toString(pictureProcessor.getTaskCount())))
                            .setPositiveButton(getString(R.string.Retry))
                            .setPositiveListener(getFragmentClass())
                            .setNegativeButton(getString(R.string.Cancel))
                            .setNegativeListener(getFragmentClass());
                    dialogBuilder.build().showDialog(getActivity(), getFragmentManager());
                }
                // Runs whether or not there were failures, so the draft is saved after every
                // batch.
                pictureProcessor.cancelPending(); // clean things up now that we're done.
                saveDraftUnlessEditing();
            }
        });
    }

    /**
     * A picture finished processing; the screen shows the updated pictures.
     */
    protected abstract void onPictureProcessed();

    @Override
    public void onClick(String tag, int which, Bundle bundle) {
        // Only Retry in the processing-errors dialog has an effect; Cancel and other tags are
        // ignored.
        if (tag.equals("DIALOG_IMAGES_PROCESSED_WITH_ERRORS")) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onRetryProcessing();
            }
        }
    }
    /**
     * The user chose Retry in the processing-errors dialog.
     */
    protected abstract void onRetryProcessing();

    public void onDestroy() {
        super.onDestroy();
        // Glide.get returns the app-wide Glide instance, so this clears its whole memory cache
        // when the fragment is destroyed.
        Glide.get(getActivity()).clearMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        PictureProcessor pictureProcessor = PictureProcessor.getInstance();
        pictureProcessor.removeListener(this);
    }
}
