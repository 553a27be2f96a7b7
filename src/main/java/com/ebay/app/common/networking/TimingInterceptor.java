package com.ebay.app.common.networking;

import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Very simple interceptor, which measures the time needed to execute
 * a request and logs the request and the response.
 */
public class TimingInterceptor implements Interceptor {
    private final NetworkLogger requestLogger;

    public TimingInterceptor() {
        this(new NetworkLogger());
    }

    public TimingInterceptor(NetworkLogger requestLogger) {
        this.requestLogger = requestLogger;
    }

    @Override
    public Response intercept(Chain chain) throws java.io.IOException {
        long requestStart = new Date().getTime();

        Request request = chain.request().newBuilder()
                        .build();

        requestLogger.logRequest(request);

        Response response = chain.proceed(request);
        long elapsedTime = new Date().getTime() - requestStart;

        return requestLogger.logResponse(response, elapsedTime);
    }
}
