/*
 * Wraps a single AdmarktCarouselPlaceholder as an immutable property, with no behaviour.
 */
package com.ebay.app.admarkt.placeholder

import com.ebay.app.admarkt.models.AdmarktCarouselPlaceholder

class CarouselPlaceholderWrapper(val placeholder: AdmarktCarouselPlaceholder)
