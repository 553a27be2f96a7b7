/*
 * Simple XML mapping of a reveal-phone response: an optional phone element holding international
 * and local numbers.
 */
package com.ebay.app.common.models.raw

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * strict = false makes the parser skip unmapped elements.
 */
@Root(strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad")
class RawRevealPhoneNumber {
	@Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad")
	class Phone {
		@field:Element(name = "international", required = false)
		@field:Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
		var international: String? = null

		@field:Element(name = "local", required = false)
		@field:Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
		var local: String? = null
	}

	/**
	 * required = false leaves this, and each number in Phone, null when its element is missing.
	 */
	@field:Element(name = "phone", required = false)
	@field:Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
	var phone: Phone? = null
}
