/*
 * Stand-in for the Facebook SDK's GraphResponse: the stand-in graph's answer, with its HTTP status
 * on getConnection().
 */
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The connection here never opens a socket: connect and disconnect do nothing and getResponseCode
 * only returns the stored status, whereas the SDK's response holds the connection its request
 * really used.
 */
public class GraphResponse {
    private final HttpURLConnection connection;
    private final int statusCode;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(String graphPath, final int statusCode, JSONObject jsonObject, FacebookRequestError error) {
        this.statusCode = statusCode;
        this.jsonObject = jsonObject;
        this.error = error;
        URL url;
        try {
            url = new URL("https://graph.facebook.example/" + graphPath);
        } catch (MalformedURLException e) {
            throw new FacebookException(e.getMessage());
        }
        this.connection = new HttpURLConnection(url) {
            @Override
            public int getResponseCode() {
                return statusCode;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + statusCode + ", graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
