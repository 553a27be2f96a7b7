/*
 * Holds the views of a nudge row and exposes the setters that NudgePresenter calls during bind;
 * each bind builds a new presenter and hands it the AdListNudge item. The content starts GONE in
 * the constructor and becomes visible only when the presenter finds the nudge should be displayed.
 * Each setter does nothing when its view is absent from the layout, except setContentVisibility.
 * postNudgeEvent wraps the nudge in a NudgeHolder and posts it on the default EventBus for any
 * registered subscribers.
 */
package com.ebay.app.common.adapters.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.events.NudgeHolder;
import com.ebay.app.common.models.AdListNudge;
import com.ebay.app.common.models.Nudge;

/**
 * View holder for nudge items shown in the ad list.
 */
public class NudgeViewHolder extends BaseAdViewHolder<AdListNudge> {
    private ImageView icon;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView positiveButton;
    private TextView negativeButton;
    private View content;
    public NudgeViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(com.ebay.app.R.id.icon);
        primaryText = itemView.findViewById(com.ebay.app.R.id.primaryText);
        secondaryText = itemView.findViewById(com.ebay.app.R.id.secondaryText);
        positiveButton = itemView.findViewById(com.ebay.app.R.id.positiveButton);
        negativeButton = itemView.findViewById(com.ebay.app.R.id.negativeButton);
        content = itemView.findViewById(R.id.content);
        // Starts hidden, so a row that has not been bound shows nothing until bindNudge sets its
        // visibility.
        content.setVisibility(View.GONE);
    }

    @Override
    public void bind(AdListNudge item) {
        createBinder().bindNudge(item);
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.NUDGE;
    }

    /**
     * A new presenter on every bind; it keeps only a reference to this holder.
     */
    private NudgePresenter createBinder() {
        return new NudgePresenter(this);
    }

    public void setIconResource(int resource) {
        if (icon != null) {
            icon.setImageResource(resource);
        }
    }

    public void setPrimaryText(String text) {
        if (primaryText != null) {
            primaryText.setText(text);
        }
    }

    public void setSecondaryText(String text) {
        if (secondaryText != null) {
            secondaryText.setText(text);
        }
    }

    /**
     * Takes a string resource id, while the primary and secondary text setters take resolved
     * strings.
     */
    public void setPositiveButtonText(int resource) {
        if (positiveButton != null) {
            positiveButton.setText(resource);
        }
    }

    public void setNegativeButtonText(int resource) {
        if (negativeButton != null) {
            negativeButton.setText(resource);
        }
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
    }

    public void setContentVisibility(int contentVisibility) {
        // No null check is needed here, since the constructor already dereferences content and
        // would have thrown if it were null.
        content.setVisibility(contentVisibility);
    }

    public void postNudgeEvent(Nudge nudge) {
        // Posted on every bind of a displayed nudge, so binding the same row again posts again.
        org.greenrobot.eventbus.EventBus.getDefault().post(new NudgeHolder(nudge));
    }
}
