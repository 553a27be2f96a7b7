package com.ebay.app.search.models;

/**
 * One field of a form described by the server's metadata: its label, its type ("STRING", "LONG",
 * ...) and whether it is "required" or "optional". stringValue holds what is sent for it.
 */
public class MetaDataOption {

    public String label;
    public String type;
    public String requirement;
    public String stringValue;

    public MetaDataOption(String label, String type, String requirement) {
        this.label = label;
        this.type = type;
        this.requirement = requirement;
    }

    public boolean isRequired() {
        return "required".equalsIgnoreCase(requirement);
    }
}
