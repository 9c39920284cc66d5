// Stand-in for com.google.android.gms.common.api.ApiException (Google Play services): the failure of
// a Google API call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        // The code is kept only in the message; the real exception exposes getStatusCode().
        super(statusCode + ": " + message);
    }
}
