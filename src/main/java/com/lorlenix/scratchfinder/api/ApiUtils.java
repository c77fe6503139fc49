package com.lorlenix.scratchfinder.api;

import android.os.Handler;
import android.os.Looper;

import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.application.ScratchFinderApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtils {

    private static RestApi restApi;

    /**
     * Built once, with the base URL of the string resource base_url.
     */
    public static RestApi getRestApi() {
        if (restApi == null) {
            restApi = new Retrofit.Builder()
                    .baseUrl(ScratchFinderApplication.getAppContext().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // The bus must be used on the main thread; Retrofit picks it by itself only on Dalvik.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(RestApi.class);
        }
        return restApi;
    }
}
