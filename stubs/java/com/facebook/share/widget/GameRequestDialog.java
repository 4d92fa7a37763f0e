/*
 * Stand-in for the Facebook SDK's GameRequestDialog (social service). show sends the request from
 * the current user to every friend the filter allows (friends using the app, friends not using
 * it, or both; see StandInGraph) and returns a request id and those recipients through the
 * activity's onActivityResult to the registered callback. No current user or no message ends in
 * onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInGraph;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(requestRecipients);
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("request"),
                            new ArrayList<>(Arrays.asList(data.getStringArrayExtra("to")))));
                }
                return true;
            }
        });
    }

    /**
     * No dialog appears and no one picks recipients, so a request made through show can never end
     * in onCancel, whereas the SDK's dialog lets the user choose friends or back out.
     */
    public void show(GameRequestContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Intent data = new Intent();
        if (token == null || token.isExpired()) {
            data.putExtra("error", "A game request needs a logged-in Facebook user");
        } else if (content == null || content.getMessage() == null || content.getMessage().isEmpty()) {
            data.putExtra("error", "A game request needs a message");
        } else {
            List<String> to = new ArrayList<>();
            if (content.getFilters() != GameRequestContent.Filters.APP_NON_USERS) {
                to.addAll(StandInGraph.friendsOf(token.getUserId(), true));
            }
            if (content.getFilters() != GameRequestContent.Filters.APP_USERS) {
                to.addAll(StandInGraph.friendsOf(token.getUserId(), false));
            }
            // The request id is made up locally, where the SDK's id comes from the server; because
            // System.nanoTime is mixed in, two identical requests get different ids.
            data.putExtra("request", StandInGraph.numericId(16, "request", token.getUserId(), content.getMessage(),
                    String.join(",", to), String.valueOf(System.nanoTime())));
            data.putExtra("to", to.toArray(new String[0]));
            CallbackManagerImpl.deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
            return;
        }
        CallbackManagerImpl.deliverResult(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
    }
}
