/*
 * Supplies two parallel arrays, alert frequency display names and their matching length values,
 * plus the index of the default choice. The default implementation ignores searchUrl, reads both
 * arrays from app resources, and always reports index 0.
 */
package com.ebay.app.search.savedSearch;

import android.content.Context;

import com.ebay.app.R;

public interface AlertFrequencyProvider {
    String[] getFrequencyNames(String searchUrl, Context context);

    String[] getFrequencyLengths(String searchUrl, Context context);

    int getFrequencyIndex(String searchUrl);

    public class DefaultAlertFrequencyProvider implements AlertFrequencyProvider {
        @Override
        public String[] getFrequencyNames(String searchUrl, Context context) {
            return context.getResources().getStringArray(R.array.AlertFrequencyNames);
        }

        @Override
        public String[] getFrequencyLengths(String searchUrl, Context context){
            return context.getResources().getStringArray(R.array.AlertFrequencyLengths);
        }

        @Override
        public int getFrequencyIndex(String searchUrl){
            return 0;
        }
    }
}
