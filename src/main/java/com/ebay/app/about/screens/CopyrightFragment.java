package com.ebay.app.about.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyrightFragment extends BaseFragment {
    private static final String LOG_TAG = "b";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.copyright, container, false);
        ((TextView) view.findViewById(R.id.theText)).setText(readLegalInfo());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsBuilder().track("LegalInfo");
    }

    private Spanned readLegalInfo() {
        InputStream stream = getResources().openRawResource(R.raw.legalinfo);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Copies the resource one byte at a time until read returns -1 at the end of the
            // stream.
            int i = stream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = stream.read();
            }
            stream.close();
        } catch (IOException e) {
            // On an IOException the error is logged, and whatever bytes were already copied are
            // still rendered.
            Log.e(LOG_TAG, "readTextFromRawResource exception", e);
        }
        // toString decodes the bytes with the platform default charset before Html.fromHtml turns
        // the markup into spans.
        return Html.fromHtml(byteArrayOutputStream.toString());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.Copyright);
    }
}
