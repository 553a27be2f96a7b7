/*
 * Field-less event class whose type alone carries its meaning.
 */
package com.ebay.app.home.events

class HomeFeedAdViewEvent
