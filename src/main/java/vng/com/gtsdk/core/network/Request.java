/*
 * Sends HTTP calls through one shared Retrofit instance and reports each result to a listener.
 * Every public method creates the API proxy, logs the call, enqueues it asynchronously and routes
 * the outcome to common handlers. A 200 status hands the parsed body to success. Any other status,
 * a transport failure or an exception thrown inside success ends in fail, always with the same
 * generic network error message. The variants differ only in how parameters travel: query string,
 * headers, form fields or a JSON body.
 */
package vng.com.gtsdk.core.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.convert.JsonConvertFactory;

public class Request {

    // Answers come back on the main thread, as Retrofit does by itself on a device (also under
    // Robolectric's JVM, where it would otherwise call back on OkHttp's threads).
    static Retrofit s_retrofit = new Retrofit.Builder()
            .baseUrl(Utils.getRootURL())
            .addConverterFactory(new JsonConvertFactory())
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build();

    interface API {
        @POST
        Call<JSONObject> post(@Url String url, @QueryMap Map<String, String> params);

        @POST
        Call<JSONObject> postHeader(@Url String url, @HeaderMap Map<String, String> header, @QueryMap Map<String, String> params);

        /**
         * The body is sent as given; the callers below build it from a map as application/json.
         */
        @POST
        Call<JSONObject> postRawJSON(@Url String url, @Body RequestBody params);

        @POST
        Call<JSONObject> postHeaderRawJSON(@Url String url, @HeaderMap Map<String, String> header, @Body RequestBody params);

        /**
         * Typed as Object, so the converted body reaches the listener without being cast to
         * JSONObject.
         */
        @POST
        Call<Object> postReturnJSONArray(@Url String url, @QueryMap Map<String, String> params);

        /**
         * Form-encoded: params go in the request body as fields, and Retrofit turns each Object
         * value into its string form.
         */
        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLEncode(@Url String url, @FieldMap Map<String, Object> params);

        /**
         * Overload of the form-encoded call that also sends headers; its field values are strings
         * only.
         */
        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLEncode(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> params);

        @GET
        Call<JSONObject> get(@Url String url, @QueryMap Map<String, String> params);

        /**
         * Void result, so the response body is discarded, which is why sendLog below never calls
         * success.
         */
        @POST
        Call<Void> sendLog(@Url String url, @QueryMap Map<String, String> params);
    }

    /**
     * params must not be null, because it is logged with toString before the call. listener may be
     * null, in which case the result is dropped.
     */
    public static void post(String url, Map<String, String> params, final RequestListener listener) {
        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> jsonObjectCall = service.post(url, params);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postHeader(String url, Map<String, String> headers, Map<String, String> params, final RequestListener listener) {
        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("header: " + headers.toString());
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> jsonObjectCall = service.postHeader(url, headers, params);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postHeaderRawJSON(String url, Map<String, String> headers, Map<String, String> jsonParams, final RequestListener listener) {
        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + jsonParams.toString());

        // Every map value is a string, so each JSON field is a string; for example, amount 5 is
        // sent as {"amount":"5"}.
        JSONObject jsonObject = new JSONObject(jsonParams);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                jsonObject.toString()
        );

        Call<JSONObject> jsonObjectCall = service.postHeaderRawJSON(url, headers, body);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postRawJSON(String url, Map<String, String> jsonParams, final RequestListener listener) {
        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + jsonParams.toString());

        JSONObject jsonObject = new JSONObject(jsonParams);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                jsonObject.toString()
        );

        Call<JSONObject> jsonObjectCall = service.postRawJSON(url, body);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Uses the Object-valued form overload, so each value is sent as its string form.
     */
    public static void postURLEncode(String url, Map<String, Object> params, final RequestListener listener) {
        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> jsonObjectCall = service.postURLEncode(url, params);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Resolves to the three-argument form overload, which adds headers to the fields.
     */
    public static void postHeaderURLEncode(String url, Map<String, String> headers, Map<String, String> params, final RequestListener listener) {

        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> jsonObjectCall = service.postURLEncode(url, headers, params);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Same flow as post, but with RequestJSONArrayListener and the untyped result.
     */
    public static void postReturnObject(String url, Map<String, String> params, final RequestJSONArrayListener listener) {
        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<Object> jsonObjectCall = service.postReturnJSONArray(url, params);
        jsonObjectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, retrofit2.Response<Object> response) {
                handleOnObjectResponse(response, listener);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleOnObjectFailure(t, listener);
            }
        });
    }

    /**
     * Success is only logged: the listener hears only about transport failures, and every HTTP
     * status, including error codes, counts as sent.
     */
    public static void sendLog(String url, Map<String, String> params, final RequestListener listener) {

        API service = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<Void> jsonObjectCall = service.sendLog(url, params);
        jsonObjectCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                Utils.printLog("Send log success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Unlike the other calls, this one logs neither the URL nor the params.
     */
    public static void get(String url, Map<String, String> params, final RequestListener listener){
        API service = s_retrofit.create(API.class);
        Call<JSONObject> jsonObjectCall = service.get(url, params);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, retrofit2.Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Same routing as handleOnResponse, for untyped results.
     */
    private static void handleOnObjectResponse(retrofit2.Response<Object> response, final RequestJSONArrayListener listener) {
        if (listener == null) {
            return;
        }

        int statusCode = response.code();
        if (statusCode == 200) {
            handleResponseOnSuccess(response, listener);
        } else {
            handleResponseOnFailure(response,listener);
        }
    }

    /**
     * Only status 200 counts as success, so 201 or 204 take the failure path. A null listener
     * means the outcome is ignored, and the handlers called below depend on this check having run.
     */
    private static void handleOnResponse(retrofit2.Response<JSONObject> response, final RequestListener listener) {
        if (listener == null) {
            return;
        }

        int statusCode = response.code();
        if (statusCode == 200) {
            handleResponseOnSuccess(response, listener);
        } else {
            handleResponseOnFailure(response,listener);
        }
    }

    /**
     * Twin of the JSONObject version, for RequestJSONArrayListener.
     */
    private static void handleResponseOnFailure(retrofit2.Response<Object> response
            , RequestJSONArrayListener listener) {
        try {
            String error = response.errorBody().string();
            Utils.printLog("error response: " + error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String msg = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
        listener.fail(new Error(msg));
    }

    /**
     * The server's error body is only logged, and the listener always gets the fixed network error
     * message, so server error details never reach callers.
     */
    private static void handleResponseOnFailure(retrofit2.Response<JSONObject> response
            , RequestListener listener) {
        try {
            // Reading the error body can throw; the exception is caught so the listener is still
            // told of the failure.
            String error = response.errorBody().string();
            Utils.printLog("error response: " + error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String msg = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
        listener.fail(new Error(msg));
    }

    /**
     * Untyped twin of the success handler below, which also turns listener exceptions into fail.
     */
    private static void handleResponseOnSuccess(retrofit2.Response<Object> response
            , RequestJSONArrayListener listener) {
        try {
            listener.success((response.body()));
        }catch (Throwable t) {
            try {
                String error = response.errorBody().string();
                Utils.printLog("error response: " + error);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleOnObjectFailure(t,listener);
        }
    }

    /**
     * An exception thrown inside the listener's own success code is caught and turned into fail,
     * so a single request can reach both success and fail.
     */
    private static void handleResponseOnSuccess(retrofit2.Response<JSONObject> response
            , RequestListener listener) {
        try {
            listener.success((response.body()));
        }catch (Throwable t) {
            try {
                String error = response.errorBody().string();
                Utils.printLog("error response: " + error);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleOnFailure(t,listener);
        }
    }

    /**
     * Untyped twin of handleOnFailure.
     */
    private static void handleOnObjectFailure(Throwable t, RequestJSONArrayListener listener) {
        if (listener == null) {
            return;
        }
        String msg = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
        t.printStackTrace();
        listener.fail(new Error(msg));
    }

    /**
     * Handles transport errors, such as no connection or a body the converter could not parse, and
     * exceptions from success. It prints the cause and gives the listener the generic message.
     */
    private static void handleOnFailure(Throwable t, RequestListener listener) {
        if (listener == null) {
            return;
        }
        String msg = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(Utils.getString(R.string.networkErrorMessage));
        t.printStackTrace();
        listener.fail(new Error(msg));
    }
}
