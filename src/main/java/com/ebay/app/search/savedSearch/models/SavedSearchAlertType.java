package com.ebay.app.search.savedSearch.models;

/**
 * One alert of a saved search: where new results are sent (an email address or a device's push
 * token), how often ("0" for never) and whether it is on.
 */
public class SavedSearchAlertType {

    public enum DestinationType {
        EMAIL("Email"),
        PUSH_NOTIFICATION("Push notification");

        private final String label;

        DestinationType(String label) {
            this.label = label;
        }

        /**
         * The label shown to the user.
         */
        public String toLocaleString() {
            return label;
        }
    }

    public enum StatusType {
        ACTIVE,
        INACTIVE
    }

    public DestinationType destinationType;
    public String destination;
    public StatusType status;
    public String frequency;
}
