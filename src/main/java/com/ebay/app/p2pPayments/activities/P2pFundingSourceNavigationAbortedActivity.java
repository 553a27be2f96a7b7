/*
 * An activity with an empty view that redirects as soon as it resumes. It starts its declared
 * parent activity with clear-top and new-task flags plus a true navigation-failed extra, then
 * finishes. With no declared parent, it just finishes.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.NavUtils;

import com.ebay.app.common.activities.BaseActivity;

/**
 * Returns to the parent activity, flagging that the funding option navigation failed.
 */
public class P2pFundingSourceNavigationAbortedActivity extends BaseActivity {
    private View placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty content; this activity only redirects on resume
        placeholderView = new FrameLayout(this);
        setContentView(placeholderView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        returnToSource();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The newest intent is stored. onResume runs after onNewIntent, so the redirect happens
        // again on every new launch.
        setIntent(intent);
    }

    private void returnToSource() {
        // The parent comes from the manifest. Without one, no activity is started and only
        // finish() runs.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if(upIntent != null) {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            upIntent.putExtra("P2pFundingOptionNavigationFailedActivity_Navigation_Failed", true);
            startActivity(upIntent);
        }
        finish();
    }


    @Override
    public View getRootView(){
        return placeholderView;
    }
}
