/*
 * Empty marker class with no data; its instances compare by identity.
 */
package com.ebay.app.postAd.events

class PostFlowEvent
