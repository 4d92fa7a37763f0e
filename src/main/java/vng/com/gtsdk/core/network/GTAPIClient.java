/*
 * Builds a Retrofit instance with a lenient Gson converter for a given base URL and creates typed
 * service proxies from it.
 */
package vng.com.gtsdk.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class GTAPIClient {

    private static Retrofit retrofit = null;

    /**
     * Replaces the shared static instance on every call; a service made earlier keeps the base URL
     * it was built with.
     */
    private static Retrofit init(String url){

        retrofit = null;
    	Gson gson = new GsonBuilder().setLenient().create();

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit;
    }

    public static <T> T getService(String url,Class<T> apiservice){

        return init(url).create(apiservice);
    }

}
