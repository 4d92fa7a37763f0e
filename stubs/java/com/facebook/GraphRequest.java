/*
 * Stand-in for the Facebook SDK's GraphRequest: answers "me" and "me/friends" from the stand-in
 * graph (StandInGraph) for the token's user, with the fields asked in the "fields" parameter that
 * the token's permissions allow, and limit/offset paging for friends. The callback runs on the
 * main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * The whole request runs at once on the calling thread, and only the callback is posted to the
     * main thread. The Facebook SDK runs the request in the background.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return error(400, 104, "An access token is required to request this resource.");
        }
        if (accessToken.isExpired()) {
            return error(400, 190, "Error validating access token: Session has expired.");
        }
        if (httpMethod != HttpMethod.GET) {
            return error(400, 100, "Unsupported method " + httpMethod + " on " + graphPath);
        }
        String[] fields = parameters.getString("fields", "id,name").split(",");
        try {
            if ("me".equals(graphPath)) {
                return new GraphResponse(graphPath, 200, user(accessToken.getUserId(), false, fields), null);
            }
            if ("me/friends".equals(graphPath)) {
                JSONArray data = new JSONArray();
                // Unlike the Graph API, this asks only for friends who use the app, so total_count
                // counts only them, not all friends. The response also has no paging object.
                List<String> friends = StandInGraph.friendsOf(accessToken.getUserId(), true);
                if (accessToken.getPermissions().contains("user_friends")) {
                    int offset = Integer.parseInt(parameters.getString("offset", "0"));
                    int limit = Integer.parseInt(parameters.getString("limit", "25"));
                    for (int i = Math.max(offset, 0); i < friends.size() && data.length() < limit; i++) {
                        data.put(user(friends.get(i), true, fields));
                    }
                }
                JSONObject summary = new JSONObject().put("total_count", friends.size());
                return new GraphResponse(graphPath, 200, new JSONObject().put("data", data).put("summary", summary), null);
            }
        } catch (JSONException | NumberFormatException e) {
            return error(400, 100, e.getMessage());
        }
        return error(400, 2500, "Unknown path components: /" + graphPath);
    }

    /** The asked fields of a user; email and birthday only for the token's own user and with their permission. */
    private JSONObject user(String id, boolean friend, String[] fields) throws JSONException {
        JSONObject user = new JSONObject();
        for (String raw : fields) {
            String field = raw.trim().split("[.{]")[0];
            switch (field) {
                case "id":
                    user.put("id", id);
                    break;
                case "name":
                    user.put("name", StandInGraph.nameOf(id, friend));
                    break;
                case "email":
                    if (!friend && accessToken.getPermissions().contains("email")) {
                        user.put("email", "fb" + id + "@facebook.example");
                    }
                    break;
                case "birthday":
                    if (!friend && accessToken.getPermissions().contains("user_birthday")) {
                        String d = StandInGraph.numericId(9, "birthday", id);
                        user.put("birthday", String.format("%02d/%02d/%d", 1 + Integer.parseInt(d.substring(1, 3)) % 12,
                                1 + Integer.parseInt(d.substring(3, 5)) % 28, 1960 + Integer.parseInt(d.substring(5, 7)) % 45));
                    }
                    break;
                case "picture":
                    user.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "https://graph.facebook.example/" + id + "/picture")
                            .put("is_silhouette", true).put("width", 50).put("height", 50)));
                    break;
                case "token_for_business":
                    if (!friend) {
                        user.put("token_for_business", StandInGraph.digest("business", accessToken.getApplicationId(), id).substring(0, 40));
                    }
                    break;
                default:
                    break;
            }
        }
        return user;
    }

    private GraphResponse error(int status, int code, String message) {
        return new GraphResponse(graphPath, status, null, new FacebookRequestError(code, message));
    }
}
