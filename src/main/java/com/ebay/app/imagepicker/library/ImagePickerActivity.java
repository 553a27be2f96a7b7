/*
 * Shows the device's gallery pictures in a grid, newest first, and returns the pictures the user
 * selects. onCreate reads the maximum and the preselected images from the intent, fills
 * galleryPaths from the media store and binds the grid. Each tap goes through toggle, which edits
 * the selected list and refreshes the adapter. The adapter highlights a cell when its path matches
 * a selected image's original path. onDoneClicked returns the selected list under the same extra
 * key that carried the preselection.
 */
package com.ebay.app.imagepicker.library;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ebay.app.R;
import com.ebay.app.imagepicker.image_library.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose up to EXTRA_MAX_IMAGES pictures from the device's gallery. The images
 * passed in EXTRA_SELECTED_IMAGES start out selected; done answers with the selection, in the
 * order chosen, under "SELECTED_IMAGES".
 */
public class ImagePickerActivity extends ImageLibraryActivity {

    public static final String EXTRA_MAX_IMAGES = "MAX_IMAGES";
    public static final String EXTRA_SELECTED_IMAGES = "SELECTED_IMAGES";

    private final List<String> galleryPaths = new ArrayList<>();
    private final ArrayList<Image> selected = new ArrayList<>();
    private int maxImages;
    private ImageAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to one picture when the extra is missing. A value of zero or below also acts as
        // single choice in toggle.
        maxImages = getIntent().getIntExtra(EXTRA_MAX_IMAGES, 1);
        // The unchecked cast assumes the caller put an ArrayList of Image under this key, as
        // ImagePickerBuilder does.
        ArrayList<Image> preselected = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_SELECTED_IMAGES);
        if (preselected != null) {
            selected.addAll(preselected);
        }
        // Paths are loaded before the adapter is attached, because the adapter reads galleryPaths
        // directly for its count and items.
        loadGalleryPaths();
        adapter = new ImageAdapter();
        GridView grid = findViewById(R.id.image_library_grid);
        grid.setAdapter(adapter);
        // The grid position indexes galleryPaths directly, so it must stay in step with the
        // adapter's getItem.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(galleryPaths.get(position)));
    }

    private void loadGalleryPaths() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Sorting by DATE_ADDED descending puts the newest pictures first. Try-with-resources
        // closes the cursor on every exit, including the null return.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows without a file path are skipped, so grid positions count only usable paths.
                if (path != null) {
                    galleryPaths.add(path);
                }
            }
        }
    }

    private int indexOfSelected(String path) {
        for (int i = 0; i < selected.size(); i++) {
            // Matching is by original path, so a preselected image with a processed copy is still
            // found by its source file.
            if (path.equals(selected.get(i).getOriginalFilePath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects or deselects a picture. With one picture allowed, a new choice replaces the old one;
     * otherwise nothing more is selected once the maximum is reached.
     */
    private void toggle(String path) {
        // With maxImages 3 and two pictures selected, tapping a new picture adds it as the third.
        // A further new tap is ignored until one is deselected. With maxImages 1, a new tap
        // replaces the current choice.
        int index = indexOfSelected(path);
        if (index >= 0) {
            selected.remove(index);
        } else if (maxImages <= 1) {
            selected.clear();
            selected.add(newSelectedImage(path));
        } else if (selected.size() < maxImages) {
            selected.add(newSelectedImage(path));
        }
        adapter.notifyDataSetChanged();
    }

    private static Image newSelectedImage(String path) {
        Image image = new Image(path);
        image.setSelected(true);
        return image;
    }

    @Override
    protected void onDoneClicked() {
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_IMAGES, selected);
        setResult(RESULT_OK, result);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return galleryPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return galleryPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
                    : (ImageView) getLayoutInflater().inflate(R.layout.image_library_item, parent, false);
            String path = galleryPaths.get(position);
            Glide.with(ImagePickerActivity.this).load(new File(path)).into(imageView);
            // Recycled views are reset here on every bind, so the highlight never carries over
            // from another path.
            imageView.setActivated(indexOfSelected(path) >= 0);
            return imageView;
        }
    }
}
