/*
 * Claims a type for the wrapped XML factory only when its class carries the Xml annotation.
 */
package com.ebay.app.common.networking

import com.tickaroo.tikxml.annotation.Xml
import java.lang.reflect.Type
import retrofit2.Converter

class TikXmlDelegatingConverterFactory(factory: Converter.Factory) : DelegatingConverterFactory(factory) {
    override fun supportsType(type: Type): Boolean {
        // The cast holds because CompositeConverterFactory passes only Class types here.
        val realType = type as Class<*>
        return realType.getAnnotation(Xml::class.java) != null
    }
}
