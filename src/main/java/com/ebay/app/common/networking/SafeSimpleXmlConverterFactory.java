/*
 * Wraps the non-strict SimpleXML Retrofit converters so that a RuntimeException thrown while
 * converting a body is logged and turned into a null value instead of propagating. The factory
 * claims only plain Class types and returns null for anything else, so Retrofit asks the next
 * factory. Both wrappers delegate to converters from one shared static SimpleXML factory.
 */
package com.ebay.app.common.networking;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import com.ebay.core.logging.Logger;

/**
 * Wrapper around the SimpleXmlConverterFactory from Retrofit, which catches any runtime exceptions
 * that are thrown and then returns null. This protects the app from crashing on parse errors.
 */
public class SafeSimpleXmlConverterFactory extends Converter.Factory {

    /**
     * The tag is built from CapiServiceFactory, so these warnings appear under that class's tag.
     * getLogTag exposes it to the inner converter classes.
     */
    private static final String logTag = Logger.tagFor(CapiServiceFactory.class);
    private static final SimpleXmlConverterFactory xmlConverterFactory = SimpleXmlConverterFactory.createNonStrict();

    static String getLogTag() {
        return logTag;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A parameterized type such as List<Item> is not a Class, so it falls through to the other
        // converter factories.
        if (!(type instanceof Class<?>)) {
            return null; //only plain class types are handled by this converter
        }

        return new SafeResponseBodyConverter<>(xmlConverterFactory.responseBodyConverter(type, annotations, retrofit));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!(type instanceof Class<?>)) {
            return null; //see note above
        }

        return new SafeRequestBodyConverter<>(xmlConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit));
    }

    class SafeResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Converter<ResponseBody, T> delegate;

        public SafeResponseBodyConverter(Converter<ResponseBody, T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            T parsedValue;
            // Only RuntimeException is caught, so an IOException from the delegate still reaches
            // Retrofit. On a parse failure the caller receives a null body instead of an error.
            try {
                parsedValue = delegate.convert(value);
            } catch (RuntimeException exception) {
                Logger.logWarningWithError(SafeSimpleXmlConverterFactory.getLogTag(), "SimpleXML could not parse response, returning null to application code", exception);
                parsedValue = null;
            }
            return parsedValue;
        }
    }

    class SafeRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private final Converter<T, RequestBody> delegate;

        public SafeRequestBodyConverter(Converter<T, RequestBody> delegate) {
            this.delegate = delegate;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            RequestBody requestBody;
            // Serialization gets the same handling: a RuntimeException yields a null RequestBody,
            // while an IOException still propagates.
            try {
                requestBody = delegate.convert(value);
            } catch (RuntimeException exception) {
                Logger.logWarningWithError(SafeSimpleXmlConverterFactory.getLogTag(), "SimpleXML could not parse response, returning null to application code", exception);
                requestBody = null;
            }
            return requestBody;
        }
    }
}
