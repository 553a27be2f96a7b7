/*
 * An attribute section for optional ad fields laid out in one column. It hides itself when the
 * attribute block has no children and shows itself otherwise. It never reports itself invalid or
 * without attributes, never shows or clears errors, and never counts as edit mode.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ebay.app.R;

/**
 * Section for optional ad attributes; hidden while it has no children.
 */
public class PostAdOptionalDetailsView extends AttributeSectionView {

    public PostAdOptionalDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super(), so these values override whatever the parent constructor left.
        twoColumns = false;
        viewType = PostAdOptionalDetailsView.class;
    }

    @Override
    protected void initSubclassViews() {
        // Visibility follows the child count of the attribute block: zero hides the whole section.
        if (attributeBlock.getChildCount() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected boolean hasNoAttributes() {
        return false;
    }

    // Optional fields never make this section invalid.
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void clearError() {
    }

    @Override
    protected boolean isEditMode() {
        return false;
    }

    @Override
    public void showError() {

    }

    @Override
    protected int getHeaderResourceId() {
        return (R.string.PostOptionalDetails);
    }
}
