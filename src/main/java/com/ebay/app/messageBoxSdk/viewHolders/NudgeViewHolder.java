/*
 * Holds the views of a nudge row: icon, two texts, positive and negative buttons and a content
 * wrapper. It exposes the setters and show/hide methods that NudgeMessagePresenter calls during
 * each bind. Views are found once in the constructor, and every method except setContentVisibility
 * skips silently when its view is missing from the layout. Besides updating views, it posts an
 * MBNudgeLoadedEvent on the default EventBus when the presenter binds a displayed nudge.
 */
package com.ebay.app.messageBoxSdk.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.messageBox.models.MBNudgeMessage;
import com.ebay.app.p2pPayments.events.MBNudgeLoadedEvent;

import org.greenrobot.eventbus.EventBus;

public class NudgeViewHolder extends MessageViewHolder<MBNudgeMessage> {

    private ImageView iconView;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private TextView positiveButtonView;
    private TextView negativeButtonView;
    private View contentView;

    public NudgeViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.icon);
        primaryTextView = itemView.findViewById(R.id.primaryText);
        // Any lookup may return null if the layout lacks that id, and the setters below guard
        // against it.
        secondaryTextView = itemView.findViewById(R.id.secondaryText);
        positiveButtonView = itemView.findViewById(R.id.positiveButton);
        negativeButtonView = itemView.findViewById(R.id.negativeButton);
        contentView = itemView.findViewById(R.id.content);
    }

    @Override
    public void bindModel(MBNudgeMessage model) {
        // Each bind builds a fresh presenter, so no per-row state survives between binds.
        createPresenter().bind(model);
    }

    private NudgeMessagePresenter createPresenter() {
        return new NudgeMessagePresenter(this);
    }

    public void setIconResource(int iconResource) {
        if (iconView != null) {
            iconView.setImageResource(iconResource);
        }
    }

    public void setPrimaryText(String primaryText) {
        if (primaryTextView != null) {
            primaryTextView.setText(primaryText);
        }
    }

    public void setSecondaryText(String secondaryText) {
        if (secondaryTextView != null) {
            secondaryTextView.setText(secondaryText);
        }
    }

    public void setPositiveButtonText(int positiveButtonText) {
        if (positiveButtonView != null) {
            // The argument is a string resource id resolved by TextView.setText(int), not literal
            // text.
            positiveButtonView.setText(positiveButtonText);
        }
    }

    public void setNegativeButtonText(int negativeButtonText) {
        if (negativeButtonView != null) {
            negativeButtonView.setText(negativeButtonText);
        }
    }

    public void setPositiveButtonClickListener(View.OnClickListener positiveButtonClickListener) {
        if (positiveButtonView != null) {
            positiveButtonView.setOnClickListener(positiveButtonClickListener);
        }
    }

    public void setNegativeButtonClickListener(View.OnClickListener negativeButtonClickListener) {
        if (negativeButtonView != null) {
            // A null listener clears the handler, which is how a model without a negative action
            // is bound.
            negativeButtonView.setOnClickListener(negativeButtonClickListener);
        }
    }

    public void showPrimaryText() {
        if (primaryTextView != null) {
            primaryTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hidePrimaryText() {
        if (primaryTextView != null) {
            // GONE removes the text from layout entirely, so an empty primary line takes no space.
            primaryTextView.setVisibility(View.GONE);
        }
    }

    public void showSecondaryText() {
        if (secondaryTextView != null) {
            secondaryTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSecondaryText() {
        if (secondaryTextView != null) {
            // The presenter calls this when the secondary text is null or empty.
            secondaryTextView.setVisibility(View.GONE);
        }
    }

    public void setContentVisibility(int contentVisibility) {
        // There is no null check, so the layout must contain R.id.content for every bind.
        contentView.setVisibility(contentVisibility);
    }

    /**
     * Posts an event on the event bus so that listeners know the nudge model has been displayed.
     */
    public void postDisplayEvent(MBNudgeMessage model) {
        // The default bus is process-wide, so any subscriber registered there for
        // MBNudgeLoadedEvent receives this model.
        EventBus.getDefault().post(new MBNudgeLoadedEvent(model));
    }
}
