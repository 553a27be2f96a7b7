/*
 * Extends the saved-search row so its second line shows alert state: a label built from
 * destination, "Alert" and frequency name, plus an email or push icon at the left. bind runs the
 * base binding first, which writes the category line and calls the overridden
 * updateSelectionState. That call re-creates the icons with the tint for the current activated
 * state before any alert is drawn. Each alert in turn then overwrites the second line.
 */
package com.ebay.app.search.savedSearch.adapters.viewholders;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.adapters.SearchListRecyclerViewAdapter;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchAlertType;

import java.util.List;

public class SavedSearchAlertViewHolder extends SavedSearchViewHolder {
    private Drawable emailIcon;
    private Drawable pushIcon;

    public SavedSearchAlertViewHolder(View view, BaseRecyclerViewAdapter.ItemInteractionListener itemClickListener, SearchListRecyclerViewAdapter adapter) {
        super(view, itemClickListener, adapter);
        // Untinted starting icons; every selection update replaces them with tinted copies.
        emailIcon = ContextCompat.getDrawable(context, R.drawable.ic_email_12dp);
        pushIcon = ContextCompat.getDrawable(context, R.drawable.ic_push_notification_12dp);
    }

    @Override
    public void bind(SavedSearch savedSearch) {
        super.bind(savedSearch);
        List<SavedSearchAlertType> alerts = savedSearch.getAlerts();
        bindAlertTypes(alerts);
    }

    private void bindAlertTypes(List<SavedSearchAlertType> alerts) {
        // Each alert overwrites the same text and icon, so with several alerts only the last one
        // shows. An empty list leaves the category text from the base bind.
        for (SavedSearchAlertType alert : alerts) {
            bindAlertType(alert);
        }
    }

    private void bindAlertType(SavedSearchAlertType alert) {
        if (secondLineView != null) {

            String frequency = alert.frequency;
            Drawable destinationIcon = getIconForDestination(alert.destinationType);

            String alertLabel = buildAlertLabel(frequency, getDestinationLabel(alert.destinationType), alert.status);

            secondLineView.setText(alertLabel);
            if (destinationIcon != null) {
                int iconSize = destinationIcon.getIntrinsicHeight();
                // setCompoundDrawables draws nothing without explicit bounds, unlike its
                // WithIntrinsicBounds variant, so the drawable's intrinsic width and height are
                // set here.
                destinationIcon.setBounds(0, 0, destinationIcon.getIntrinsicWidth(), iconSize);

                // Adds a 5dp gap only when there is an icon. It is reset to 0 otherwise so a
                // recycled row does not keep the earlier padding.
                secondLineView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 5));
            } else {
                secondLineView.setCompoundDrawablePadding(0);
            }
            secondLineView.setCompoundDrawables(destinationIcon, null, null, null);
        }
    }

    private Drawable getIconForDestination(SavedSearchAlertType.DestinationType destinationType) {
        Drawable icon;

        // A null destination is treated as EMAIL; any enum value other than EMAIL or
        // PUSH_NOTIFICATION gets no icon.
        switch (destinationType == null ? SavedSearchAlertType.DestinationType.EMAIL : destinationType) {
            case PUSH_NOTIFICATION:
                icon = pushIcon;
                break;
            case EMAIL:
                icon = emailIcon;
                break;
            default:
                icon = null;
                break;
        }

        return icon;
    }

    private String getDestinationLabel(SavedSearchAlertType.DestinationType destinationType) {
        // Applies the same null-as-EMAIL default to the label text as the icon lookup does.
        return destinationType == null ?
               SavedSearchAlertType.DestinationType.EMAIL.toLocaleString() :
               destinationType.toLocaleString();
    }

    private String buildAlertLabel(String frequency, String destinationLabel, SavedSearchAlertType.StatusType statusType) {
        String alertLabel;

        // When frequency alerts are off in AppConfig, an active alert reads just "<destination>
        // Alert". When they are on, an active alert with a frequency other than null or "0" gets "
        // - <frequency name>" appended. Inactive alerts, and active ones with frequency null or
        // "0", show the AlertDisabled text.
        if (!isAlertsAllowed() && statusType == SavedSearchAlertType.StatusType.ACTIVE) {
            alertLabel = destinationLabel + " " + context.getString(R.string.Alert);
        } else if (statusType == SavedSearchAlertType.StatusType.ACTIVE && frequency != null && !frequency.equals("0")) {
            alertLabel = destinationLabel + " " + context.getString(R.string.Alert) + " - " + getFrequencyLabel(frequency);
        } else {
            alertLabel = destinationLabel + " " + context.getString(R.string.AlertDisabled);
        }

        return alertLabel;
    }

    private boolean isAlertsAllowed() {
        return AppConfig.instanceOf().isSavedSearchAlertFrequencyEnabled();
    }

    private String getFrequencyLabel(String frequencyValue) {
        // Finds the value's position in the lengths array, ignoring case, and returns the name at
        // that same index, since the two arrays are parallel. If lengths[2] matches, names[2] is
        // returned. With no match, the UnknownSavedSearchFrequency string is returned, formatted
        // with the raw value.
        String[] lengths = context.getResources().getStringArray(R.array.AlertFrequencyLengths);
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i].equalsIgnoreCase(frequencyValue)) {
                String[] names = context.getResources().getStringArray(R.array.AlertFrequencyNames);
                return names[i];
            }
        }

        return context.getString(R.string.UnknownSavedSearchFrequency, frequencyValue);
    }

    @Override
    protected void updateSelectionState(int position) {
        super.updateSelectionState(position);

        // Tint follows the adapter's activated state, the same flag the base class uses for text
        // colors.
        boolean isSelected = adapter.isActivated(position);
        updateIconTint(isSelected);
    }

    /**
     * Activated rows get the dark-background icon color, others the light one. The new drawables
     * appear only when bindAlertType next runs.
     */
    private void updateIconTint(boolean isSelected) {
        // Update icon colors
        if (isSelected) {
            emailIcon = ViewUtils.getTintedDrawable(R.drawable.ic_email_12dp, R.color.iconDisabledDarkBackground);
            pushIcon = ViewUtils.getTintedDrawable(R.drawable.ic_push_notification_12dp, R.color.iconDisabledDarkBackground);
        } else {
            emailIcon = ViewUtils.getTintedDrawable(R.drawable.ic_email_12dp, R.color.iconDisabledLightBackground);
            pushIcon = ViewUtils.getTintedDrawable(R.drawable.ic_push_notification_12dp, R.color.iconDisabledLightBackground);
        }
    }
}
