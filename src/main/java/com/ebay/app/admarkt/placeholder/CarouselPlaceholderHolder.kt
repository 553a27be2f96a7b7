/*
 * Keeps one AdmarktCarouselPlaceholder in a read-only property and adds nothing more.
 */
package com.ebay.app.admarkt.placeholder

import com.ebay.app.admarkt.models.AdmarktCarouselPlaceholder

class CarouselPlaceholderHolder(val placeholder: AdmarktCarouselPlaceholder)
