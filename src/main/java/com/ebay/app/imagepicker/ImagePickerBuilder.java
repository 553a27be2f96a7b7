package com.ebay.app.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.ebay.app.imagepicker.image_library.Image;
import com.ebay.app.imagepicker.library.ImagePickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the image picker for a result. The picker answers with the chosen images, as an
 * ArrayList of {@link Image} under "SELECTED_IMAGES"; the images passed in start out selected.
 */
public class ImagePickerBuilder {
    private int maxImages = 1;
    private boolean multiSelect;
    private ArrayList<Image> selectedImages = new ArrayList<>();

    public ImagePickerBuilder setMaxImages(int maxImages) {
        this.maxImages = maxImages;
        return this;
    }

    public ImagePickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public ImagePickerBuilder setSelectedImages(List<Image> selectedImages) {
        this.selectedImages = new ArrayList<>(selectedImages);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_IMAGES, multiSelect ? maxImages : 1);
        intent.putExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGES, selectedImages);
        activity.startActivityForResult(intent, requestCode);
    }
}
