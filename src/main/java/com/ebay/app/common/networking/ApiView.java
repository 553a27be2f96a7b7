/*
 * Callbacks a screen receives around an API call: error delivery, showing and hiding progress, and
 * analytics triggering. EmptyApiView makes each one a no-op, so callers can hold a non-null view.
 */
package com.ebay.app.common.networking;

import android.os.Bundle;

import com.ebay.app.common.networking.api.errors.ApiError;

public interface ApiView {

    void onCapiError(ApiError error);

    void showProgress();

    void hideProgress();

    void triggerAnalyticsPageViewOrEvent(Bundle tealiumExtras);

    class EmptyApiView implements ApiView {

        @Override
        public void onCapiError(ApiError error) {

        }

        @Override
        public void showProgress() {

        }

        @Override
        public void hideProgress() {

        }

        @Override
        public void triggerAnalyticsPageViewOrEvent(Bundle tealiumExtras) {

        }
    }
}
