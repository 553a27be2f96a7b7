/*
 * Listener for ad-list repositories, with a no-op implementation for callers that must pass a
 * listener but need none of its callbacks.
 */
package com.ebay.app.search.cache;

import com.ebay.app.common.models.AdList;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;

public interface SearchAdListListener extends RepositoryListener<AdList> {
    public static class EmptySearchAdListListener implements SearchAdListListener {

        @Override
        public void onLoading(String key) {
            //do nothing
        }

        @Override
        public void onLoaded(String key, AdList value) {
            //do nothing
        }

        @Override
        public void onError(String key, ApiError error) {
            //do nothing
        }
    }
}
