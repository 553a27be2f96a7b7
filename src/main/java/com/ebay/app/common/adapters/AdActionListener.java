/*
 * Declares a single callback, onAction, taking no arguments and returning nothing.
 */
package com.ebay.app.common.adapters;

public interface AdActionListener {

    void onAction();
}
