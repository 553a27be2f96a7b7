package com.ebay.app.common.networking;

import java.io.IOException;

import retrofit2.Response;

/**
 * Interface that defines a method which makes a calls to a server in order to fetch data.
 */
public interface ResponseSource<T> {
    /**
     * What forceFetch changes is left to each implementation.
     */
    Response<T> fetch(boolean forceFetch) throws IOException;
}
