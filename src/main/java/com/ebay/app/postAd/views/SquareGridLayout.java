package com.ebay.app.postAd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

/**
 * A grid layout which ensures that all of its children are square
 */
public class SquareGridLayout extends GridLayout {

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int numColumns = getColumnCount();
        int numRows = getRowCount();
        int numChildren = getChildCount();

        // Integer division drops the remainder. For example, 1082px over 4 columns gives 270px
        // cells and leaves 2px unused. The column count must be positive.
        int childDimension = width / numColumns;

        // First set the height and width of each child to the same dimension
        for (int index = 0; index < numChildren; index++) {
            View child = getChildAt(index);
            ViewGroup.LayoutParams params = child.getLayoutParams();

            // Children's layout params are set before super.onMeasure, so GridLayout measures
            // every child at the square size.
            params.width = childDimension;
            params.height = childDimension;
            child.setLayoutParams(params);
        }

        // Measure with an exact width and a height of rows times the child dimension
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(numRows * childDimension, MeasureSpec.EXACTLY)
        );
    }
}
