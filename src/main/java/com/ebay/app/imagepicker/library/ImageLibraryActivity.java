/*
 * Base screen for the image library. It sets the layout, pushes the root view below the status
 * bar, makes sure a support action bar exists, and shows a custom done view in place of the title.
 * Tapping that view calls onDoneClicked, which each subclass implements. Each action bar step is
 * skipped when there is no action bar.
 */
package com.ebay.app.imagepicker.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.utils.StatusBarHeightUtil;

public abstract class ImageLibraryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_library);

        LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.image_library_root_view);
        if (relativeLayout != null) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
            // The top margin equals the status bar height so content starts below it; the cast
            // assumes the parent supplies MarginLayoutParams.
            margins.topMargin = StatusBarHeightUtil.getInstance().getStatusBarHeight(getResources().getConfiguration());
        }

        // 如果当前还没有actionbar，就把toolbar_actionbar设为actionbar
        if (this.getSupportActionBar() == null) {
            Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(toolbar);
        }

        // The action bar must be set above before these calls, and setHomeAsUp(true) turns on the
        // custom view that setCustomActionBarView installed.
        setCustomActionBarView();
        hideActionBarTitle();
        setHomeAsUp(true);
    }

    private void hideActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the home icon or logo, not the title.
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setHomeAsUp(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // With true, the custom done view is shown and the plain title is hidden; false does
            // the reverse.
            actionBar.setDisplayShowCustomEnabled(enabled);
            actionBar.setDisplayShowTitleEnabled(!enabled);
        }
    }

    /**
     * 把createDoneView()返回的View设为actionbar的自定义视图。
     */
    private void setCustomActionBarView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(createDoneView());
        }
    }

    /**
     * Inflates the action bar's done view; returns null when there is no action bar.
     */
    @SuppressLint("InflateParams")
    private View createDoneView() {
        ActionBar supportActionBar = getSupportActionBar();
        View doneView = null;
        if (supportActionBar != null) {
            Context actionBarContext = supportActionBar.getThemedContext();
            LayoutInflater inflater = (LayoutInflater) actionBarContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, hence the lint suppression; the action bar gives the view
            // layout params when setCustomView adds it.
            doneView = inflater.inflate(R.layout.actionbar_done_view, null);
            doneView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDoneClicked();
                }
            });
        }

        return doneView;
    }

    @Override
    public View getRootView() {
        // Returns the root that onCreate offset below the status bar; null if the layout lacks
        // that id.
        return findViewById(R.id.image_library_root_view);
    }

    protected abstract void onDoneClicked();
}
