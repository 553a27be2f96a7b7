package com.ebay.app.common.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ebay.app.common.glide.GlideHelper;

/**
 * An image view that shows the picture at a URL, loaded through Glide, and remembers that URL.
 */
public class UrlImageView extends AppCompatImageView {

    private String url;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Shows the picture at url; an empty url clears the view.
     */
    public void setUrl(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            GlideHelper.with(this).clear(this);
            setImageDrawable(null);
        } else {
            GlideHelper.with(this).load(url).into(this);
        }
    }
}
