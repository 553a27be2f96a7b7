package com.ebay.app.common.analytics;

/**
 * A means of providing GA and internal tracking with the name of the page to be tracked.
 */
public interface PageNameProvider {

    /**
     * GA page name
     * @return GA page name
     */
    String gaPageName();

}
