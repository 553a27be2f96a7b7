/*
 * Invisible step that, once resumed, reopens its declared parent activity with a success flag and
 * finishes itself.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.NavUtils;

import com.ebay.app.common.activities.BaseActivity;

public class P2pStepUpAuthSuccessActivity extends BaseActivity {

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // empty placeholder view; the activity finishes as soon as it resumes
        rootView = new FrameLayout(this);
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and returnToCaller always finishes, so the screen never stays
        // visible.
        returnToCaller();
    }

    private void returnToCaller() {
        // Null when no parent activity is declared; the activity then finishes without passing the
        // success flag on. CLEAR_TOP removes activities above an existing parent instance.
        Intent intent = NavUtils.getParentActivityIntent(this);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("P2pStepUpAuthSuccessActivity_Success", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

}
