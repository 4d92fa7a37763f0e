/*
 * Connects the SDK's social layer to the Facebook SDK for login, profile and friend lookup,
 * game-request invites, and photo, link and feed sharing. Each public static entry point looks up
 * the registered module through GTSocialManager, stores the caller's activity with
 * Utils.setActivity, and waits for MainActivity.show to call onReady before running the matching
 * private instance method. Most instance methods first pass through login, which reuses an
 * unexpired current AccessToken or starts fbLogin, and passes the token on in a map under the key
 * "token". Dialogs and the login manager register on the one static CallbackManager, so their
 * results arrive only once the host forwards activity results to onActivityResult. Most completion
 * paths report to the optional listener and then call GTSDK.shared.close.
 */
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * socialAppID and doNotSupportModule are inherited from SocialModule. Every instance method reads
 * and registers on the static facebookCallbackManager rather than on per-instance state.
 */
public class GTFacebookSocial extends SocialModule {
    /**
     * Shared by all instances. It is created by the first constructor and never replaced, so every
     * dialog and LoginManager callback registers on this one manager. It is null until a module
     * has been constructed.
     */
    public static CallbackManager facebookCallbackManager = null;

    /**
     * Requires data to hold facebookAppId. A missing key raises JSONException, which is handed to
     * Utils.throwException. The configured ID must equal the manifest meta-data
     * com.facebook.sdk.ApplicationId. An empty or different manifest value is reported through
     * Utils.throwException in the same way.
     */
    public GTFacebookSocial(Application application, JSONObject data) {

        try {
            socialAppID = data.getString("facebookAppId");

            String fbId = Utils.getMetadata(application, "com.facebook.sdk.ApplicationId");
            if (fbId.isEmpty() || !fbId.equals(socialAppID)) {
                String message = "com.facebook.sdk.ApplicationId incorrect";
                Utils.throwException(new Exception(message));
            }

            // The client-token check runs only when the Facebook SDK class is present. The major
            // version is the text before the first dot: a version string 13.2.0 gives 13. If that
            // text fails to parse, fbVersion stays 0 and the token check is skipped.
            if (Utils.isClass("com.facebook.FacebookSdk")) {
                String fbVerStr = FacebookSdk.getSdkVersion();
                fbVerStr = fbVerStr.substring(0, fbVerStr.indexOf("."));
                int fbVersion = 0;
                try {
                    fbVersion = Integer.parseInt(fbVerStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // From major version 13, the manifest com.facebook.sdk.ClientToken must be
                // non-empty and equal to facebookClientToken from data. optString returns an empty
                // string when that key is absent, so a missing config token fails against any
                // manifest value.
                if (fbVersion >= 13) {
                    String fbToken = data.optString("facebookClientToken");
                    String fbAppToken = Utils.getMetadata(application, "com.facebook.sdk.ClientToken");
                    if (fbAppToken.isEmpty() || !fbAppToken.equals(fbToken)) {
                        String message = "com.facebook.sdk.ClientToken incorrect";
                        Utils.throwException(new Exception(message));
                    }
                }
            }

        } catch (JSONException e) {
            Utils.throwException(e);
        }

        // The null check keeps callbacks that earlier instances registered on the same manager.
        if (facebookCallbackManager == null)
            facebookCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Skips the login dialog when the SDK already holds an unexpired token. In both branches the
     * listener gets a map whose "token" entry is an AccessToken, which the callers below cast
     * back. This method never calls close; each caller's listener does that.
     */
    @Override
    public void login(final SocialListener<HashMap<String, Object>> listener) {
        AccessToken tk = AccessToken.getCurrentAccessToken();
        if (tk != null && !tk.isExpired()) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("token", tk);
            if (listener != null)
                listener.onSuccess(result);

        } else fbLogin(listener);
    }

    /**
     * Logs out through LoginManager and also clears the current token, so the next login call
     * finds no token and goes to fbLogin.
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The host must call this with its activity results. The login, game-request and share dialogs
     * registered on facebookCallbackManager reach their callbacks through this forwarding. Results
     * that arrive before any instance exists are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public entry point for the profile. If a Facebook module is registered, the fetch starts
     * only when MainActivity.show calls onReady. Otherwise doNotSupportModule handles the call and
     * the listener is never called.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void getProfile(Activity act, final SocialListener<SocialUserInfo> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTFacebookSocial fbSocial = (GTFacebookSocial) social;
                    fbSocial.getProfile(listener);
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Logs in or reuses the token, then asynchronously requests the Graph me node with the id,
     * name, picture, birthday and email fields. showHub runs only after login succeeds. Every
     * login and request outcome ends with GTSDK.shared.close.
     */
    private void getProfile(final SocialListener<SocialUserInfo> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                GTSDK.shared.showHub();
                AccessToken tk = (AccessToken) result.get("token");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture,birthday,email");
                GraphRequest request = new GraphRequest(tk, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // Only HTTP 200 is parsed. id, name and the nested picture.data.url
                            // are required, so a response missing any of them throws JSONException
                            // and reaches onFail with its message. email and birthday use
                            // optString and become empty strings when absent.
                            if (response.getConnection().getResponseCode() == 200) {
                                JSONObject obj = response.getJSONObject();
                                SocialUserInfo socialInfo = new SocialUserInfo();
                                socialInfo.userID = obj.getString("id");
                                socialInfo.name = obj.getString("name");
                                socialInfo.email = obj.optString("email");
                                socialInfo.birthday = obj.optString("birthday");
                                socialInfo.avatarImageURL = obj.getJSONObject("picture").getJSONObject("data").getString("url");

                                if (listener != null)
                                    listener.onSuccess(socialInfo);
                            } else {
                                // For a non-200 status, the Facebook error message is used when
                                // present. Without one, the localized network error text goes
                                // through getErrorCodeWithPrefix with NETWORK_ERROR_CODE before
                                // reaching onFail.
                                FacebookRequestError error = response.getError();
                                if (listener != null) {
                                    if (error != null) {
                                        listener.onFail(error.getErrorMessage());
                                    } else {
                                        String message = Utils.getString(R.string.networkErrorMessage);
                                        message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(message);
                                        listener.onFail(message);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception ends here with its message sent to onFail, whether it
                            // comes from reading the connection's status or from parsing the JSON.
                            if (listener != null)
                                listener.onFail(ex.getMessage());

                        }
                        // Every branch above reaches this point, so the hub shown before the
                        // request is closed once per response.
                        GTSDK.shared.close();
                    }
                });
                // Runs the request asynchronously; the result comes back in onCompleted.
                request.executeAsync();
            }

            // A login failure or cancellation goes straight to the caller's listener, and close is
            // still called.
            @Override
            public void onFail(String message) {
                if (listener != null)
                    listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Uses the same dispatch as getProfile. offset and count are captured as finals and passed
     * unchanged to getFriend once MainActivity is ready.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void getFriends(Activity act, final int offset, final int count, final SocialListener<SocialUserInfo[]> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTFacebookSocial facebookSocial = (GTFacebookSocial) social;
                    facebookSocial.getFriend(offset, count, listener);
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Pages through the user's Graph friends edge after login. Each friend's fields are mapped to
     * a SocialUserInfo just as in getProfile, and the hub shown here is closed after every
     * response.
     */
    private void getFriend(final int offset, final int count, final SocialListener<SocialUserInfo[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                GTSDK.shared.showHub();
                AccessToken tk = (AccessToken) result.get("token");
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture,birthday,email");
                // Both paging values are sent as decimal strings; for example, offset 20 and count
                // 10 send limit=10 and offset=20.
                parameters.putString("limit", "" + count);
                parameters.putString("offset", "" + offset);
                GraphRequest request = new GraphRequest(tk, "me/friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            if (response.getConnection().getResponseCode() == 200) {
                                JSONObject obj = response.getJSONObject();
                                JSONArray array = obj.getJSONArray("data");

                                // This local count hides the requested count. The result array is
                                // sized by the number of entries the response's data array holds,
                                // so a short page gives a shorter array and an empty page gives an
                                // empty array.
                                int count = array.length();
                                SocialUserInfo[] results = new SocialUserInfo[count];
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    SocialUserInfo socialInfo = new SocialUserInfo();
                                    socialInfo.userID = item.getString("id");
                                    socialInfo.name = item.getString("name");
                                    socialInfo.email = item.optString("email");
                                    socialInfo.birthday = item.optString("birthday");
                                    // Every entry must carry picture.data.url. A single entry
                                    // without it throws, and the whole page is replaced by an
                                    // onFail call.
                                    socialInfo.avatarImageURL = item.getJSONObject("picture").getJSONObject("data").getString("url");
                                    results[i] = socialInfo;
                                }
                                if (listener != null)
                                    listener.onSuccess(results);

                            } else if (listener != null) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    listener.onFail(error.getErrorMessage());
                                } else {
                                    String message = Utils.getString(R.string.networkErrorMessage);
                                    message = ErrorCode.NETWORK_ERROR_CODE.getErrorCodeWithPrefix(message);
                                    listener.onFail(message);
                                }
                            }
                        } catch (Exception ex) {
                            if (listener != null)
                                listener.onFail(ex.getMessage());

                        }
                        GTSDK.shared.close();
                    }
                });
                request.executeAsync();
            }

            @Override
            public void onFail(String message) {
                if (listener != null)
                    listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Uses the same module lookup and wait for MainActivity as the other entry points. message and
     * friendType reach the instance method unchanged.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void inviteFriends(Activity act, final String message, final SocialFriendType friendType, final SocialListener<String[]> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTFacebookSocial facebookSocial = (GTFacebookSocial) social;
                    facebookSocial.inviteFriends(message, friendType, listener);
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Opens a game request dialog after login. Unlike the profile and friend calls, it never calls
     * showHub, yet every dialog outcome and every login failure or cancellation calls close.
     */
    private void inviteFriends(final String message, final SocialFriendType friendType, final SocialListener<String[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                GameRequestDialog requestDialog = new GameRequestDialog(Utils.getActivity());
                // The callback is registered on the shared manager before show, so the dialog's
                // result, forwarded through onActivityResult, reaches these handlers.
                requestDialog.registerCallback(facebookCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // The recipient IDs are copied into a correctly sized array; for example,
                        // two chosen friends give a two-element array.
                        List<String> friendIDs = result.getRequestRecipients();
                        String[] rs = friendIDs.toArray(new String[0]);
                        if (listener != null)
                            listener.onSuccess(rs);
                        GTSDK.shared.close();
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null)
                            listener.onCancel();
                        GTSDK.shared.close();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (listener != null)
                            listener.onFail(error.getMessage());
                        GTSDK.shared.close();
                    }
                });

                // APP_NON_USERS and APP_USERS map to the matching GameRequestContent filters. Any
                // other friendType builds content with the message only and no filter.
                GameRequestContent content;
                if (friendType.equals(SocialFriendType.APP_NON_USERS)) {
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                            .build();
                } else if (friendType.equals(SocialFriendType.APP_USERS)) {
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_USERS)
                            .build();
                } else {
                    content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .build();
                }
                requestDialog.show(content);
            }

            @Override
            public void onFail(String message) {
                if (listener != null)
                    listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * A null bitmap fails at once with a fixed message and close, without logging in. Otherwise a
     * SharePhoto with the bitmap and caption is built after MainActivity is ready and passed to
     * the instance method.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void sharePhoto(Activity act, final Bitmap bitmap, final String caption, final SocialListener<Object> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    if (bitmap != null) {
                        GTFacebookSocial facebookSocial = (GTFacebookSocial) social;
                        SharePhoto model = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .setCaption(caption)
                                .build();
                        facebookSocial.sharePhoto(model, listener);
                    } else {
                        String mess = "Your bitmap is null";
                        if (listener != null)
                            listener.onFail(mess);
                        GTSDK.shared.close();
                    }
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Logs in, then checks whether the share dialog can show photo content. Only when it can is
     * the hub shown and the dialog opened in AUTOMATIC mode, which lets the Facebook SDK choose
     * how to present it.
     */
    private void sharePhoto(final SharePhoto model, final SocialListener<Object> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    GTSDK.shared.showHub();
                    ShareDialog dialog = new ShareDialog(Utils.getActivity());
                    // readFrom copies the model's fields into a new SharePhoto, which becomes the
                    // only photo in the content.
                    SharePhoto photo = new SharePhoto.Builder()
                            .readFrom(model)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    dialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (listener != null)
                                listener.onSuccess(result);
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null)
                                listener.onCancel();
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (listener != null)
                                listener.onFail(error.getMessage());
                            GTSDK.shared.close();
                        }
                    });
                    dialog.show(content, ShareDialog.Mode.AUTOMATIC);

                } else {
                    // When photo content cannot be shown, an alert with the install message
                    // appears and close runs only when its action fires. The listener gets no
                    // callback in this branch.
                    String message = Utils.getString(R.string.facebookInstallMessage);
                    Utils.showAlert(message, R.string.ignore, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            GTSDK.shared.close();
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                if (listener != null)
                    listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Builds a share URL on the SDK's own server instead of sharing redirectLink directly. The
     * link fields, the Facebook app ID, the current user ID and session, and a signature go into a
     * parameter map. Utils.generateShareParam encodes the map, and the result is appended to the
     * root URL after /api-v2/share.php/. The hub is shown before login starts.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void shareLink(Activity act, final String redirectLink, final String imageURL, final String title,
                                 final String description, final SocialListener<Object> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    String fbID = FacebookSdk.getApplicationId();
                    UserInfo userInfo = UserInfo.currentUser();
                    String userId, sessionId;
                    // Without a current user, userId and sessionId are both empty strings, and
                    // those values go into the signature input and into the parameters.
                    if (userInfo == null) {
                        userId = "";
                        sessionId = "";
                    } else {
                        userId = userInfo.userId;
                        sessionId = userInfo.sessionId;
                    }
                    // signature over the shared fields and the current session
                    String sig = nH.a(new String[]{redirectLink, title, description, imageURL, userId, sessionId});
                    // The map is a HashMap, so insertion order is not kept. device_os is always
                    // ANDROID and is not part of the signature input.
                    HashMap<String, String> dict = new HashMap<>();
                    dict.put("device_os", "ANDROID");
                    dict.put("url", redirectLink);
                    dict.put("title", title);
                    dict.put("img", imageURL);
                    dict.put("desc", description);
                    dict.put("app_id", fbID);
                    dict.put("uid", userId);
                    dict.put("session", sessionId);
                    dict.put("sig", sig);
                    String param = Utils.generateShareParam(dict);
                    String shareLink = Utils.getRootURL() + "/api-v2/share.php/" + param;
                    Utils.printLog("share link: " + shareLink);
                    GTFacebookSocial facebookSocial = (GTFacebookSocial) social;
                    facebookSocial.shareLink(shareLink, listener);
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Shares a caller-supplied link as is, with none of the parameter building or signing that
     * shareLink does. The hub is shown before login.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void customShareLink(Activity act, final String link, final SocialListener<Object> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(act);
            MainActivity.show(act, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTFacebookSocial facebookSocial = (GTFacebookSocial) social;
                    facebookSocial.shareLink(link, listener);
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * Serves both shareLink and customShareLink; their callers have already shown the hub. After
     * login, the link is parsed into a Uri and shared in an AUTOMATIC-mode dialog when link
     * content can be shown. Otherwise the install alert appears, close runs from its action, and
     * the listener is not called.
     */
    private void shareLink(final String link, final SocialListener<Object> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    Uri uri = Uri.parse(link);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(uri)
                            .build();
                    ShareDialog dialog = new ShareDialog(Utils.getActivity());
                    dialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (listener != null)
                                listener.onSuccess(result);
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null)
                                listener.onCancel();
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (listener != null)
                                listener.onFail(error.getMessage());
                            GTSDK.shared.close();
                        }
                    });
                    dialog.show(content, ShareDialog.Mode.AUTOMATIC);
                } else {
                    String message = Utils.getString(R.string.facebookInstallMessage);
                    Utils.showAlert(message, R.string.ignore, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            GTSDK.shared.close();
                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                if (listener != null)
                    listener.onFail(message);
                GTSDK.shared.close();
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    /**
     * Opens the Facebook login in the activity from Utils.getActivity, asking for public_profile,
     * user_friends and email read permissions. A callback is registered on the LoginManager
     * singleton with the shared callback manager on each call. Its outcome is only relayed to the
     * listener; the caller's listener calls close. Errors pass on the localized message.
     */
    private void fbLogin(final SocialListener<HashMap<String, Object>> listener) {
        List<String> permissions = Arrays.asList("public_profile", "user_friends", "email");
        LoginManager mgr = LoginManager.getInstance();
        mgr.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("token", loginResult.getAccessToken());
                if (listener != null)
                    listener.onSuccess(result);
            }

            @Override
            public void onCancel() {
                if (listener != null)
                    listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null)
                    listener.onFail(error.getLocalizedMessage());
            }
        });
        mgr.logInWithReadPermissions(Utils.getActivity(), permissions);
    }

    /**
     * Unlike the other share entry points, this one shows the hub and calls shareFeed directly,
     * without a login step.
     */
    @SuppressWarnings(value = {
            "unchecked"
    })
    public static void shareFacebookFeed(Activity activity, final String contentURL, final String contentTitle,
                                         final String imageURL, final String contentDescription, final SocialListener<Sharer.Result> listener) {
        final SocialModule social = GTSocialManager.getModule(GTFacebookSocial.class);
        if (social != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTFacebookSocial fbSocial = (GTFacebookSocial) social;
                    fbSocial.shareFeed(contentURL, contentTitle, imageURL, contentDescription, listener);
                }
            });
        } else {
            doNotSupportModule(GTFacebookSocial.class);
        }
    }

    /**
     * When the SDK can show link content, opens the share dialog in FEED mode with content built
     * from contentURL. Otherwise it fails with a fixed update message. Every outcome calls close.
     */
    private void shareFeed(String contentURL, String contentTitle,
                           String imageURL, String contentDescription, final SocialListener<Sharer.Result> listener) {

        ShareDialog shareDialog = new ShareDialog(Utils.getActivity());
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentURL))
                    .build();
            shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (listener != null)
                        listener.onSuccess(result);
                    GTSDK.shared.close();
                }

                @Override
                public void onError(FacebookException error) {
                    if (listener != null)
                        listener.onFail(error.getMessage());
                    GTSDK.shared.close();
                }

                @Override
                public void onCancel() {
                    if (listener != null)
                        listener.onCancel();
                    GTSDK.shared.close();
                }
            });
            // FEED mode, unlike the AUTOMATIC mode of the other share dialogs, asks the Facebook
            // SDK for its feed dialog.
            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        } else {
            if (listener != null)
                listener.onFail("Cannot use share function!Please update Facebook application.");
            GTSDK.shared.close();
        }
    }
}
