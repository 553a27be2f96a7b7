package com.ebay.app.common.networking

import java.lang.reflect.Type
import retrofit2.Converter

/**
 * A converter factory that hands the types it supports to the wrapped factory.
 */
abstract class DelegatingConverterFactory(val factory: Converter.Factory) : Converter.Factory() {
    /**
     * CompositeConverterFactory calls this only with Class instances. Returning true routes the
     * type to factory.
     */
    abstract fun supportsType(type: Type): Boolean
}
