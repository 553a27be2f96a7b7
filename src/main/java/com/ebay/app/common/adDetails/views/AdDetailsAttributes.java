package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.adDetails.views.actions.AttributesPresenter;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists an ad's attributes as label/value rows with dividers. The presenter fills the list, and
 * the view starts GONE.
 */
public class AdDetailsAttributes extends LinearLayout {
    protected AttributesPresenter presenter;

    public AdDetailsAttributes(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPresenter();
        setVisibility(View.GONE);
    }

    /**
     * Called from the constructor. A subclass override therefore runs before that subclass's own
     * field initializers.
     */
    protected void createPresenter() {
        presenter = new AttributesPresenter(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        EventBus eventBus = EventBus.getDefault();

        if (visibility == View.VISIBLE) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } else {
            eventBus.unregister(this);
        }
    }

    /**
     * Sticky delivery happens inside register(), which is called from onWindowVisibilityChanged.
     * Posting moves the bind, and the children it adds, to a later main-thread pass.
     */
    @Subscribe (threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(final AdPageSourceEvent event) {
        // Bind the ad later through the view's message queue.
        post(new Runnable() {
               @Override
               public void run() {
                   presenter.bind(event.getAd());
               }
           });
    }

    /**
     * Adds a graphical divider between attributes.
     */
    public void addAttrDivider() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_details_attr_divider, this, true);
    }

    /**
     * Adds a basic divider at the end of attributes.
     */
    public void addBasicDivider() {
        removeLastDivider();
        LayoutInflater.from(getContext()).inflate(R.layout.basic_divider, this, true);;
    }

    private void removeLastDivider() {
        // Drop a trailing divider before a new one is added
        if (getChildCount() > 0) {
            View view = getChildAt(getChildCount() - 1);
            // Only a last child tagged exactly "Divider" is removed, and only one per call. A
            // divider layout without that tag piles up.
            if ("Divider".equals(view.getTag())) {
                removeView(view);
            }
        }
    }

    /**
     * Add a row of the type label and value to define an attribute of the ad.
     *
     * @param label A textual label with the attribute name
     * @param value A textual label with the attribute value
     * @param type The attribute type
     */
    public void addAttributeRow(String label, String value, AttributeData.AttributeType type) {
        // attachToRoot is false so that inflate returns the row itself rather than this parent.
        // The row is then added explicitly below.
        View attrRow = LayoutInflater.from(getContext()).inflate(R.layout.ad_details_attribute_row, this, false);
        TextView labelText = (TextView) attrRow.findViewById(R.id.label);
        TextView valueText = (TextView) attrRow.findViewById(R.id.value);
        ViewUtils.setTexts(labelText, valueText, label, value);
        if (AttributeData.AttributeType.STRING.equals(type)) {
            // Only STRING attributes get web URLs and email addresses turned into links.
            valueText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        }
        addView(attrRow);
    }
}
