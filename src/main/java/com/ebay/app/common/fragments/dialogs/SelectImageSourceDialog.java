/*
 * Plain dialog offering the camera or the gallery as an image source, with the camera row and its
 * divider hidden when MiscUtils reports no camera app. Picking a row reports the source to the
 * Listener and then dismisses. Cancelling or dismissing reports onDismissed, so a pick is followed
 * by onDismissed.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.utils.MiscUtils;

public class SelectImageSourceDialog extends Dialog
{
    public static enum ImageSource
    {
        CAMERA, GALLERY
    }

    public interface Listener{
        void onImageSourceSelected(ImageSource source);
        void onDismissed();
    }

    private Listener listener;
    private TextView cameraOption;
    private View divider;
    private String title;

    /**
     * listener must be non-null, because every callback calls it without a check; the dismiss
     * listeners are set here, before the dialog is shown.
     */
    public SelectImageSourceDialog(Context context, String title, Listener listener){
        super(context, R.style.ClassifiedsDialogStyle);
        this.listener = listener;
        this.title = title;
        setupDismissListeners();
    }
    
    /**
     * A cancel reaches the cancel listener and, because the platform dismisses a cancelled dialog,
     * also the dismiss listener, so onDismissed can fire twice for one cancel.
     */
    private void setupDismissListeners(){
        setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                listener.onDismissed();
            }
        });
        
        setOnDismissListener(new OnDismissListener()
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                listener.onDismissed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // The title feature is turned off before setContentView, which the platform requires; the
        // custom title view shows the text instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.select_image_source_dialog);
        TextView galleryOption = (TextView)findViewById(R.id.gallery_source);
        divider = findViewById(R.id.image_source_divider);
        cameraOption = (TextView)findViewById(R.id.camera_source);
        cameraOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onImageSourceSelected(ImageSource.CAMERA);
                dismiss();
            }
        });
        galleryOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onImageSourceSelected(ImageSource.GALLERY);
                dismiss();
            }
        });
        setTitleText();
        // Runs after all views are looked up, because hiding uses cameraOption and divider.
        updateSourceOptions();
    }

    private void updateSourceOptions(){
        if (!MiscUtils.hasCameraApp(getContext()))
        {
            hideCameraOptions();
        }
    }

    private void setTitleText()
    {
        TextView titleText = (TextView)findViewById(R.id.select_image_source_dialog_title);
        titleText.setText(title);
    }

    private void hideCameraOptions()
    {
       cameraOption.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }
}
