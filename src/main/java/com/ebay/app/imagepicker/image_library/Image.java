package com.ebay.app.imagepicker.image_library;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A picture in the image picker: the file it was chosen from, the file to use (the same file
 * unless a processed copy was made) and whether it is selected.
 */
public class Image implements Serializable {
    private String originalFilePath = "";
    private String processedFilePath;
    private boolean selected;

    public Image() {
    }

    public Image(String originalFilePath) {
        setOriginalFilePath(originalFilePath);
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath == null ? "" : originalFilePath;
    }

    public void setProcessedFilePath(String processedFilePath) {
        this.processedFilePath = processedFilePath;
    }

    public String getFinalPath() {
        return TextUtils.isEmpty(processedFilePath) ? originalFilePath : processedFilePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return getFinalPath();
    }
}
