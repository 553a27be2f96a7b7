/*
 * Collects the values of a SupportedFeature through chained setters and hands them all to its
 * constructor in one call. Each setter stores one value and returns the same builder, so calls can
 * come in any order. build() reads the current values, so one builder can be reused and each call
 * makes a new object.
 */
package com.ebay.app.featurePurchase.models;

/**
 * A helper class that is used to build a SupportedFeature.
 */
public class SupportedFeatureBuilder {

	private String name;
    /**
     * Numeric fields left unset reach SupportedFeature as -1. For example,
     * setName("x").setPrice(5).build() gives id, duration, days and sortOrder all -1.
     */
    private int id = -1;
    private int duration = -1;
    private int price = -1;
    private int days = -1;
    private String description = null;
    private String longDescription = null;
    private boolean available = false;
    /**
     * Unlike the other flags, fee starts true, so a feature is built as a fee unless setFee(false)
     * is called.
     */
    private boolean fee = true;
    private int sortOrder = -1;
    private boolean mandatory = false;
    private SupportedFeature.FeatureType type = SupportedFeature.FeatureType.STANDARD;

	public SupportedFeatureBuilder() {}
    
    public SupportedFeatureBuilder setName(String name) {
    		this.name = name;
    		return this;
    }
    
    public SupportedFeatureBuilder setId(int id) {
    		this.id = id;
    		return this;
    }
    
    public SupportedFeatureBuilder setDuration(int duration) {
    		this.duration = duration;
    		return this;
    }
    
    public SupportedFeatureBuilder setPrice(int price) {
    		this.price = price;
    		return this;
    }
    
    public SupportedFeatureBuilder setDays(int days) {
    		this.days = days;
    		return this;
    }
    
    public SupportedFeatureBuilder setSortOrder(int sortOrder) {
    		this.sortOrder = sortOrder;
    		return this;
    }

    public SupportedFeatureBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public SupportedFeatureBuilder setLongDescription(String longDescription) {
        this.longDescription = longDescription;
        return this;
    }

    public SupportedFeatureBuilder setAvailable(boolean available) {
        this.available = available;
        return this;
    }

    public SupportedFeatureBuilder setFee(boolean fee) {
        this.fee = fee;
        return this;
    }

    public SupportedFeatureBuilder setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
        return this;
    }

    public SupportedFeatureBuilder setType(SupportedFeature.FeatureType type) {
        this.type = type;
        return this;
    }
    
    public SupportedFeature build() {
        // The arguments are positional, and several are ints, so reordering them here or in the
        // constructor would swap values such as duration and price without any error.
        return new SupportedFeature(name, id, duration, price, days, description, longDescription, available, fee, sortOrder, mandatory, type);
    }
}
