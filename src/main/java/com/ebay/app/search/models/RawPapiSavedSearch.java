package com.ebay.app.search.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A saved search as the JSON API sends and takes it.
 */
public class RawPapiSavedSearch {

    public String id;
    public String name;
    public String creationDate;
    public Boolean enabled;
    public Map<String, String> searchParams = new HashMap<>();
}
