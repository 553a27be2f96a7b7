/*
 * Declares activity navigation hooks: open an activity, open login with a redirect and a request
 * code, and refresh the action bar title.
 */
package com.ebay.app.common.activities;

import android.os.Bundle;

public interface MetaActivity {
    void gotoActivity(Class<?> activityClass);
    void gotoLoginActivity(Class<?> redirectActivity, String redirectMessage, int requestCode, Bundle extras);
    void updateActionBarTitle();
}
