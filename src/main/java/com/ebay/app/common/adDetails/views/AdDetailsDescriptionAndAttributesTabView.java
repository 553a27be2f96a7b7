/*
 * Builds two tab labels side by side above two containers, one holding an AdDetailsDescription and
 * one an AdDetailsAttributes. showTab keeps just one container visible and marks the matching
 * label selected. A tap goes through select, which switches and then tells the optional listener.
 * The first switch, made in the constructor, tells no one.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;

/**
 * The ad page's description and attributes under two tabs, one shown at a time (the description
 * first). The listener is told after each switch, since the content's height changes.
 */
public class AdDetailsDescriptionAndAttributesTabView extends LinearLayout {

    public interface OnTabClickedListener {
        void onTabClicked();
    }

    private final TextView descriptionTab;
    private final TextView attributesTab;
    private final FrameLayout descriptionContainer;
    private final FrameLayout attributesContainer;
    /**
     * May stay null; select checks it before calling.
     */
    private OnTabClickedListener listener;

    public AdDetailsDescriptionAndAttributesTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        descriptionTab = createTab(R.string.Description);
        attributesTab = createTab(R.string.Details);
        // Zero width with weight 1 gives each tab half of the row.
        tabs.addView(descriptionTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(attributesTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tabs);
        descriptionContainer = new FrameLayout(context);
        descriptionContainer.addView(new AdDetailsDescription(context, null));
        attributesContainer = new FrameLayout(context);
        attributesContainer.addView(new AdDetailsAttributes(context, null));
        addView(descriptionContainer);
        addView(attributesContainer);
        // True means the description, false the attributes. Tapping the tab already shown still
        // switches and still notifies the listener.
        descriptionTab.setOnClickListener(v -> select(true));
        attributesTab.setOnClickListener(v -> select(false));
        showTab(true);
    }

    private TextView createTab(int labelResId) {
        TextView tab = new TextView(getContext());
        tab.setText(labelResId);
        tab.setGravity(Gravity.CENTER);
        // These values are raw pixels, not dp, so the tab height changes with screen density.
        tab.setPadding(0, 24, 0, 24);
        return tab;
    }

    public void setOnTabClickedListener(OnTabClickedListener listener) {
        this.listener = listener;
    }

    private void select(boolean description) {
        showTab(description);
        if (listener != null) {
            listener.onTabClicked();
        }
    }

    /**
     * Containers and labels are set together, so the selected label always matches the visible
     * content.
     */
    private void showTab(boolean description) {
        descriptionContainer.setVisibility(description ? VISIBLE : GONE);
        attributesContainer.setVisibility(description ? GONE : VISIBLE);
        descriptionTab.setSelected(description);
        attributesTab.setSelected(!description);
    }
}
