/*
 * Shows a progress dialog reporting how far the shared PictureProcessor has got through its tasks,
 * as "next sequence of task count". The dialog registers itself as a processor listener only while
 * resumed. Each result callback rebuilds the status text, and the finish callback dismisses the
 * dialog. The back key cancels the processor's pending work and closes the dialog. Because
 * callbacks are not received while paused, onResume checks the processor again and dismisses at
 * once if it is no longer busy.
 */
package com.ebay.app.postAd.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.utils.PictureProcessor;

public class PostProcessingDialog extends BaseDialogFragment implements PictureProcessor.ProcessListener {
    private TextView statusText;

    public static PostProcessingDialog newInstance() {
        return new PostProcessingDialog();
    }

    /**
     * A null manager does nothing. Any PostProcessingDialog already registered under the same tag
     * is dismissed first, so repeated calls leave a single dialog on screen.
     */
    public void showDialog(Activity aCallingActivity, FragmentManager aManager, String aTag) {
        if (aManager != null) {
            Fragment frag = aManager.findFragmentByTag(aTag);
            if (frag != null && frag instanceof PostProcessingDialog) {
                PostProcessingDialog d = (PostProcessingDialog) frag;
                d.dismiss();
            }
            show(aCallingActivity, aManager, aTag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1: dialog without title
        setStyle(1, R.style.ClassifiedsDialogStyle);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sequence and the total are read separately from the singleton and turned into
        // strings for the format. For example, 2 and 5 become "2" and "5".
        long seq = PictureProcessor.getInstance().getNextSequence();
        long total = PictureProcessor.getInstance().getTaskCount();

        View v = inflater.inflate(R.layout.post_picture_gallery_progress_dialog, container, false);

        statusText = (TextView) v.findViewById(R.id.progress_status_tv);
        final String status = String.format(getString(R.string.PostProcessingDialogTitle), String.valueOf(seq), String.valueOf(total));
        statusText.setText(status);

        Dialog d = getDialog();
        if (d != null) {
            d.setCancelable(true);
            // Only the back key cancels the pending uploads and closes the dialog, and only it
            // is reported as consumed.
            d.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any other key returns false, so the dialog's normal key handling still runs.
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Pending work is cancelled before dismissing, so no further results arrive
                    // for a dialog that is gone.
                    PictureProcessor.getInstance().cancelPending();
                    dismiss();
                    return true;
                }
            });
        }

        return v;
    }

    /**
     * This may be called from onResult off the UI thread. The text is built on the calling thread
     * and only the setText is handed to runOnUiThread. It needs onCreateView to have set
     * statusText first.
     */
    public void updateStatus() {
        long seq = PictureProcessor.getInstance().getNextSequence();
        long total = PictureProcessor.getInstance().getTaskCount();

        final String status = String.format(getString(R.string.PostProcessingDialogTitle), String.valueOf(seq), String.valueOf(total));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any tasks that finished while the dialog was paused sent no onFinished to it, so isBusy
        // is checked here. If the processor is idle, the dialog cancels leftovers and closes.
        PictureProcessor.getInstance().addListener(this);
        if (!PictureProcessor.getInstance().isBusy()) {
            PictureProcessor.getInstance().cancelPending();
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PictureProcessor.getInstance().removeListener(this);
    }

    @Override
    public void onResult(boolean aSuccess, final String aUrl) {
        updateStatus();
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
