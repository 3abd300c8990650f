/*
 * Receives the outcome of a REST call: a successful response, an error response, or a transport
 * failure, each tagged with an integer code.
 */
package com.calvovan.api;

import retrofit2.Response;

/**
 * This interface is used as a callback for REST client responses
 */

public interface RestClientCallBack {
   void onSuccess(int responseCode, Response<Object> response, int requestCode);

   void onError(int responseCode, Response<Object> response, int requestCode);

   void onFailure(Throwable t, int requestCode);
}
