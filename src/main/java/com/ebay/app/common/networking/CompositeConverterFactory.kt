package com.ebay.app.common.networking

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Chooses a converter for each body type. The first registered delegate that supports the type
 * wins, and the default factory handles the rest.
 */
class CompositeConverterFactory(private val default: Converter.Factory) : Converter.Factory() {
    private val converterFactories = mutableListOf<DelegatingConverterFactory>()

    /**
     * Factories are checked in insertion order, so an earlier one shadows a later one for the same
     * type.
     */
    fun addFactory(factory: DelegatingConverterFactory) {
        converterFactories.add(factory)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // Types other than plain classes are left to the other converter factories
        if (type.isParameterizedType()) return null
        // supportsType only ever receives plain Class types here, because parameterized types
        // return early above.
        val supportingFactory = converterFactories.firstOrNull {
            it.supportsType(type)
        }
        return if (supportingFactory != null) {
            supportingFactory.factory.responseBodyConverter(type, annotations, retrofit)
        } else {
            default.responseBodyConverter(type, annotations, retrofit)
        }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>,
                                      methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        // Types other than plain classes are left to the other converter factories
        if (type.isParameterizedType()) return null
        val supportingFactory = converterFactories.firstOrNull {
            it.supportsType(type)
        }
        return if (supportingFactory != null) {
            supportingFactory.factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
        } else {
            default.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
        }
    }

    /**
     * Whether the type is anything other than a plain class, such as a parameterized type.
     */
    private fun Type?.isParameterizedType() = this !is Class<*>
}
