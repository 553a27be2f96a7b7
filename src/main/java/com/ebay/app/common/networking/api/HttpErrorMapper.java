package com.ebay.app.common.networking.api;

import com.ebay.app.R;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.networking.api.errors.ErrorResponse;
import com.ebay.app.common.utils.AppInstance;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Response;

/**
 * The error is mapped by the HTTP status code into an error code which we can
 * recognize in our services.
 *
 */
public class HttpErrorMapper {
    /**
     * Convert the HTTP status code to an application-specific error code.
     *
     * @param httpStatusCode the status code from the HTTP exchange
     */
    public static ApiErrorCode toErrorCode(int httpStatusCode) {
        // Unlisted codes, including 400 and 404, fall to BIZ_ERROR. Not all 2xx and 3xx count as
        // success: 206 and most redirects map to SERVER_SIDE_ERROR, and 304 gets its own
        // cache-valid code.
        switch (httpStatusCode) {
            case 100:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                return ApiErrorCode.NO_ERROR;
            case 206:
            case 300:
            case 301:
            case 302:
            case 303:
            case 305:
            case 307:
            case 402:
            case 409:
            case 500:
            case 501:
                return ApiErrorCode.SERVER_SIDE_ERROR;
            case 304:
                return ApiErrorCode.NO_ERROR_CACHE_VALID;
            case 401:
                return ApiErrorCode.SESSION_TIMEOUT_ERROR;
            case 407:
                return ApiErrorCode.SECURITY_ERROR;
            case 408:
            case 410:
                return ApiErrorCode.TRANSITORY_ERROR;
            case 502:
            case 503:
            case 504:
                return ApiErrorCode.NETWORK_FAILURE_ERROR;
            case 405:
            case 406:
            case 411:
            case 414:
            case 416:
            case 417:
            case 505:
                return ApiErrorCode.PROGRAMMING_ERROR;
            default:
                return ApiErrorCode.BIZ_ERROR;
        }
    }

    /**
     * Map an HTTP response into an API error to be passed on.
     *
     * @param response the http response object
     * @return an ApiError for the response
     */
    public static ApiError toApiError(Response response) {
        ErrorResponse body;

        String errorMessage;
        if (response.errorBody() != null && (response.errorBody().contentType() == null
                || "text".equals(response.errorBody().contentType().type())
                && "plain".equals(response.errorBody().contentType().subtype()))) {
            try {
                errorMessage = new String(response.errorBody().bytes());
            } catch (Exception e) {
                errorMessage = defaultErrorMessage();
            }
        } else {
            try {
                // A null error body throws here and gets the default message. Parsed XML with no
                // messages leaves errorMessage null rather than the default.
                body = ErrorResponse.parse(response.errorBody().byteStream());
                errorMessage = body.getFirstMessage();
            } catch (Exception e) {
                errorMessage = defaultErrorMessage();
            }
        }
        // Keeps both codes, so a 404 becomes BIZ_ERROR with httpCode 404.
        return new ApiError(toErrorCode(response.code()),response.code(), errorMessage);
    }

    /**
     * Supply a Response object of the correct type and fail it as an unavailable server.
     *
     * @param <T> the type of response object to return
     *
     * @return a response object with 503 status code.
     */
    public static <T> Response<T> unavailableResponse() {
        // Status 503, which toErrorCode maps to NETWORK_FAILURE_ERROR; the body reports zero
        // length.
        return Response.error(503, new ResponseBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("text");
            }

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public BufferedSource source() {
                return null;
            }
        });
    }

    /**
     * Returns an empty string when AppInstance has no instance, so no resource lookup is
     * attempted.
     */
    public static String defaultErrorMessage(){
        return AppInstance.getInstance() == null ? "" : AppInstance.getInstance().getString(R.string.server_error);
    }
}
