/*
 * Converts a raw P2P error into the P2pError model, copying the code, the message and the provider
 * name; a null input is treated as a network failure.
 */
package com.ebay.app.p2pPayments.models.mappers;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.networking.api.HttpErrorMapper;
import com.ebay.app.p2pPayments.models.P2pError;
import com.ebay.app.p2pPayments.models.raw.RawP2pError;

public class P2pErrorMapper implements Mapper<P2pError, RawP2pError> {

    @Override
    public P2pError mapFromRaw(RawP2pError rawError) {
        return toP2pError(rawError);
    }

    public P2pError toP2pError(RawP2pError rawError) {
        // Substitutes a platform-sourced error with the network failure code and the default HTTP
        // error message, so callers always get a populated model.
        if (rawError == null) {
            rawError = RawP2pError.fromNetworkFailure(HttpErrorMapper.defaultErrorMessage());
        }

        return P2pError.builder()
                .setErrorCode(rawError.getErrorCode())
                .setErrorMessage(rawError.getMessage())
                .setProvider(rawError.getSourceName())
                .build();
    }
}
