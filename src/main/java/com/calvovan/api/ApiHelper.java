/*
 * Builds the Retrofit client for the app's REST backend and runs its calls. A call is enqueued,
 * and its outcome comes back on the main thread: onSuccess for a 2xx response, onError for any
 * other status, onFailure when the call fails or is cancelled. Each answer carries the request
 * code the caller passed in, so one callback can tell its calls apart.
 */
package com.calvovan.api;

import android.os.Handler;
import android.os.Looper;

import com.calvovan.utils.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiHelper {

    /**
     * The backend's address; here the stand-in server of stubs/server on this machine.
     */
    public static String BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(Constants.CONNECTION_TIME_OUT_PERIOD, TimeUnit.SECONDS)
                    .readTimeout(Constants.CONNECTION_TIME_OUT_PERIOD, TimeUnit.SECONDS)
                    .writeTimeout(Constants.CONNECTION_TIME_OUT_PERIOD, TimeUnit.SECONDS)
                    .build();
            final Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static void execute(Call<Object> call, final RestClientCallBack callBack, final int requestCode) {
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    callBack.onSuccess(response.code(), response, requestCode);
                } else {
                    callBack.onError(response.code(), response, requestCode);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callBack.onFailure(t, requestCode);
            }
        });
    }
}
