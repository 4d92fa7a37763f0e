/*
 * A JSON POST to an RData server. The body is getParams() as JSON; the answer is
 * {"code":0,"msg":"...","data":...}. Code 0 gives onSuccess(parse(data)); another code, an HTTP
 * error or a failed connection gives onFailure. The callback runs on OkHttp's thread.
 */
package com.renlara.sdk.common.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Subclasses supply the URL, the parameters and the mapping of data to T. enqueue does the sending
 * and the answer handling, and returns at once.
 */
public abstract class BaseRequest<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by every request, with 15-second connect and read timeouts. A timeout
     * arrives as onFailure with -1 and the exception's message.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    protected static final Gson GSON = new Gson();

    protected abstract String getUrl();

    public abstract Map<String, Object> getParams();

    /**
     * Called only for code 0, with data as the server gave it, which is null when absent. A
     * RuntimeException it throws is reported as a bad answer.
     */
    protected abstract T parse(JsonElement data);

    public void enqueue(final RequestCallBack<T> callBack) {
        Request request = new Request.Builder()
                .url(getUrl())
                .post(RequestBody.create(JSON, GSON.toJson(getParams())))
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here and reused both as the HTTP error message and for the
                // JSON parse.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    callBack.onFailure(response.code(), body);
                    return;
                }
                T data;
                int code;
                String msg;
                // Any parse problem ends in onFailure(-1) with the raw body. That includes
                // non-JSON text, an empty body (which parses to null), a missing code or a
                // non-numeric code.
                try {
                    JsonObject answer = GSON.fromJson(body, JsonObject.class);
                    code = answer.get("code").getAsInt();
                    // msg serves only the failure path; a missing msg becomes an empty string.
                    msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
                    data = code == 0 ? parse(answer.get("data")) : null;
                } catch (RuntimeException e) {
                    callBack.onFailure(-1, "bad answer: " + body);
                    return;
                }
                // The callbacks run outside the try, so an exception thrown by the game's
                // onSuccess or onFailure is not turned into a failure report.
                if (code == 0) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(code, msg);
                }
            }
        });
    }
}
