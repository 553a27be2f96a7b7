/*
 * Collapsible group container: tapping the title bar switches the content area between visible and
 * gone and rotates the expand icon to match. AdPropertyViewBuilder adds the content views and
 * dividers and sets the starting state through expand, collapse and the title methods. After each
 * tap the optional GroupClickListener gets the new state and the title container as its view.
 */
package com.ebay.app.common.adDetails.views.extendedinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.utils.AnimationUtils;

public class PropertyGroupView extends FrameLayout {

    private ViewGroup titleContainer;
    private ImageView expandIcon;
    private LinearLayout contentArea;
    private TextView titleView;

    // Listener for when the title block is clicked to allow expand/collapse interactions to occur
    private GroupClickListener groupClickListener;

    public PropertyGroupView(Context context) {
        super(context);
        init(context);
    }

    public interface GroupClickListener {
        void onGroupViewClick(boolean isExpanded, View view);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init attaches it.
     */
    private OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleExpanded();
        }
    };

    private void toggleExpanded() {
        // The content area's visibility is the only record of the expanded state; anything other
        // than VISIBLE counts as collapsed.
        if (contentArea.getVisibility() == View.VISIBLE) {
            collapse();
        } else {
            expand();
        }

        // Notified after the toggle, so isExpanded reports the new state; direct expand and
        // collapse calls do not notify.
        if(groupClickListener != null) {
            groupClickListener.onGroupViewClick(contentArea.getVisibility() == View.VISIBLE, titleContainer);
        }
    }

    public void expand() {
        contentArea.setVisibility(View.VISIBLE);
        // Rotations go to absolute angles, -180 expanded and 0 collapsed, so repeated calls do not
        // add up; content visibility changes at once while the icon animates over 250 ms.
        expandIcon.animate().rotation(-180).setDuration(250L).setInterpolator(AnimationUtils.decelerateInterpolator).start();
    }

    public void collapse() {
        contentArea.setVisibility(View.GONE);
        expandIcon.animate().rotation(0).setDuration(250L).setInterpolator(AnimationUtils.decelerateInterpolator).start();
    }

    private void init(Context context) {
        // Inflate layout and assign membervariables
        inflate(context, R.layout.ad_property_group, this);
        titleContainer = (ViewGroup)findViewById(R.id.group_title_container);
        titleContainer.setOnClickListener(titleClickListener);
        titleView = (TextView)findViewById(R.id.adPropertyGroupTitle);
        contentArea = (LinearLayout)findViewById(R.id.content_area);
        expandIcon = (ImageView)findViewById(R.id.group_expand_icon);
    }

    public void showTitle() {
        titleContainer.setVisibility(View.VISIBLE);
    }
    
    public void hideTitle() {
        titleContainer.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void clearContent() {
        contentArea.removeAllViews();
    }

    public void addContentView(View view) {
        contentArea.addView(view);
    }

    public void addDivider(PropertyViewFactory viewFactory) {
        // The divider is inflated against contentArea, the same parent it is then added to.
        addContentView(viewFactory.createDivider(contentArea));
    }

    public void setOnGroupViewClickListener(GroupClickListener listener) {
        this.groupClickListener = listener;
    }
}
