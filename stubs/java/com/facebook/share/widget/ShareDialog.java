/*
 * Stand-in for the Facebook SDK's ShareDialog (social service). show posts the content for the
 * current user at once and returns the post id ("<user id>_<id>", derived from the user and the
 * content) through the activity's onActivityResult to the registered callback, as the SDK's share
 * activity would. Content it can't post (a link that is not http(s), no photo, photos in FEED mode)
 * ends in onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInGraph;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC,
        FEED
    }

    private static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers true for link and photo content on any device, whereas the SDK's answer depends on
     * which share dialogs the installed Facebook app or the web fallback can handle.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                }
                return true;
            }
        });
    }

    /**
     * The mode argument is ignored for links here, while the SDK uses it to pick which dialog to
     * open.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Uri url = content == null ? null : content.getContentUrl();
        String scheme = url == null ? null : url.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            fail("The content URL must be an http or https link: " + url);
            return;
        }
        post("link", url.toString());
    }

    public void show(SharePhotoContent content, Mode mode) {
        if (content == null || content.getPhotos().isEmpty()) {
            fail("Must specify at least one photo");
            return;
        }
        if (mode == Mode.FEED) {
            fail("Photos can't be shared in FEED mode");
            return;
        }
        StringBuilder photos = new StringBuilder();
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() == null) {
                fail("Cannot share a photo without a bitmap");
                return;
            }
            photos.append(photo.getBitmap().getWidth()).append('x').append(photo.getBitmap().getHeight())
                    .append(':').append(photo.getCaption()).append(';');
        }
        post("photos", photos.toString());
    }

    private void post(String kind, String what) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String userId = token == null ? null : token.getUserId();
        String id = StandInGraph.numericId(16, "post", String.valueOf(userId), kind, what, String.valueOf(System.nanoTime()));
        Intent data = new Intent().putExtra("postId", userId == null ? id : userId + "_" + id);
        CallbackManagerImpl.deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
    }

    private void fail(String message) {
        CallbackManagerImpl.deliverResult(activity, REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("error", message));
    }
}
