/*
 * Renders a read-only labelled field for a post-ad property: the constructor inflates a layout,
 * puts the subclass hint on a MaterialEditText that cannot be typed into, and routes clicks on a
 * clickable area to the subclass listener. While its window is visible the view is subscribed to
 * the default EventBus. Each ValueSelectionEvent refreshes the shown text from getSpokeSummaryText
 * and asks the activity to save without showing errors. Errors are shown through the edit text's
 * error field, and hasError reads that field back.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.widgets.MaterialEditText;
import com.ebay.app.postAd.events.ValueSelectionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base class for all properties that display a hint and its current value.
 */
public abstract class SpokeLabelView extends PostAdBaseView {

    protected final LinearLayout container;
    private MaterialEditText labelEditText;
    private ImageView chevronView;
    private ViewGroup clickableArea;

    public SpokeLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpokeLabelView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // With this view as root, inflate attaches the layout and returns this view itself, so
        // container refers to this view, not to a child.
        container = (LinearLayout) inflate(context, R.layout.post_ad_spoke_label_view, this);

        labelEditText = (MaterialEditText) container.findViewById(R.id.spoke_label_text);
        chevronView = (ImageView) container.findViewById(R.id.spoke_label_chevron);

        labelEditText.setHint(getHint());
        labelEditText.setFloatingLabel(1);

        //disable text selection
        labelEditText.setMovementMethod(null);
        // Without a key listener the field accepts no typing, so it only shows the text set by
        // updateSummary.
        labelEditText.setKeyListener(null);

        clickableArea = (ViewGroup) container.findViewById(R.id.spoke_label_clickable_area);

        clickableArea.setOnClickListener(getOnClickListener());
    }

    @Override
    public boolean performClick() {
        // Programmatic clicks are forwarded to the inner clickable area, so they trigger the same
        // listener as a tap.
        return clickableArea.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner area is enabled separately because its listener, not this layout, handles
        // clicks.
        clickableArea.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    /**
     * Create handler for item click event.
     *
     * @return Click handler
     */
    protected abstract OnClickListener getOnClickListener();

    /**
     * Get hint for UI.
     *
     * @return Hint
     */
    protected abstract int getHint();

    /**
     * Get text to display in summary view.
     *
     * @return Summary text
     */
    protected abstract String getSpokeSummaryText();

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Registration is checked first because EventBus rejects registering the same subscriber
        // twice; any visibility other than VISIBLE unregisters, so hidden views receive no
        // selection events.
        if (visibility == VISIBLE) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Callback for a value selection event.
     *
     * @param event Value selection event
     */
    @Subscribe(priority = 1)
    public void onEvent(ValueSelectionEvent event) {
        // Priority 1 makes this run before default-priority subscribers on the same thread mode;
        // the summary is refreshed first, then validatePost(false) lets the activity save without
        // showing errors.
        updateSummary();

        validatePost(false);
    }

    public void updateSummary() {
        String text = getSpokeSummaryText();
        labelEditText.setText(text);
        labelEditText.setFloatingLabelText(null);
    }

    protected boolean hasError() {
        return !TextUtils.isEmpty(labelEditText.getError());
    }

    @Override
    public void showError() {
        // Needs the hosting activity to be present; the error text is the Required string
        // resource.
        labelEditText.setError(getActivity().getString(R.string.Required));
    }

    @Override
    public void clearError() {
        labelEditText.setError(null);
    }

    @Override
    public int getFirstInvalidViewPosition() {
        // Returns 0 because the view holds a single field.
        return 0;
    }

    protected void showChevron(){
        chevronView.setVisibility(VISIBLE);
    }
}
