/*
 * Carries no data; each instance is equal only to itself.
 */
package com.ebay.app.postAd.events

class PostFormEvent
