/*
 * Exercises the social modules after GTSDK.INIT: the GTSocialManager registry and its
 * activity-result routing, the Facebook profile, friends, requests and shares, the Instagram share
 * intents, Google sign-in and Sign in with Apple. Most SDK calls go through onMain, which builds
 * the MainActivity the call started, waits until a recorder listener appends to heard, and returns
 * that first entry. The INIT listener and every recorder share heard, so setup clears it once INIT
 * has reported. The Google and Apple tests drive the activity-result chain by hand, building each
 * launched activity and passing its result back with receiveResult.
 */
package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.follow;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.StandInGraph;
import com.facebook.share.Sharer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtapplekit.AppleCallbackActivity;
import vng.com.gtsdk.gtapplekit.AppleSignInActivity;
import vng.com.gtsdk.gtapplekit.social.GTAppleSocial;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtfacebookkit.social.SocialFriendType;
import vng.com.gtsdk.gtgooglekit.social.GTGoogleSocial;
import vng.com.gtsdk.gtinstagramkit.social.GTInstagramSocial;

/**
 * The social jobs (F1-F5) after GTSDK.INIT, against the Facebook and Google stand-ins and the
 * stand-in server: the module registry, the Facebook calls, Instagram shares, Google sign-in and
 * Sign in with Apple.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialKitsTest {
    /**
     * App id that the loaded game config must give the Facebook module; it also picks the graph
     * user through StandInGraph.userIdForApp and is checked against the share page's fb:app_id
     * tag.
     */
    private static final String FB_APP_ID = "123456789012345";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Everything the INIT listener and the recorders hear, in order: results as objects, failures
     * as "fail: message", cancels as "cancel".
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * Plain host activity passed to every SDK call; the SDK's own screens are started from it.
     */
    private Activity game;
    /**
     * The SDK screen opened by the latest onMain or sign-in; its shadow exposes the intents the
     * module started from it.
     */
    private MainActivity main;

    @Before
    public void initSdk() throws Exception {
        SdkTestCase.freshSdk(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onFail(int code, String message) {
                heard.add("fail " + code);
            }
        });
        // INIT must report "complete" within the call, since nothing waits before this check; a
        // later or second callback fails here.
        assertEquals(Arrays.asList("complete"), heard);
        heard.clear();
        // Clears any Facebook token so the Facebook tests depend on the module logging in to get
        // one.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void settle() throws Exception {
        SdkTestCase.settle();
    }

    @Test
    public void modulesFromConfigFoundByClassAndNameGetResultsWhileActiveAndLogout() throws Exception {
        GTSocialManager manager = GTSocialManager.shared;
        // Modules are found by class through the static lookup and by name through the instance;
        // the name lookup accepts "google" here and "Google" in the Google test.
        GTFacebookSocial facebook = (GTFacebookSocial) GTSocialManager.getModule(GTFacebookSocial.class);
        assertEquals("Facebook", facebook.name);
        assertEquals(FB_APP_ID, facebook.socialAppID);
        assertTrue(manager.getModule("google") instanceof GTGoogleSocial);
        assertTrue(manager.getModule("Instagram") instanceof GTInstagramSocial);
        GTAppleSocial apple = (GTAppleSocial) manager.getModule("Apple");
        // A recorder on the Apple module makes any result it is handed visible in heard.
        apple.listener = recorder();

        // With no active module, a cancelled result for request code 9990 reaches nobody, so heard
        // stays empty.
        GTSocialManager.clearSocialActive();
        manager.onActivityResult(9990, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), heard);
        // After the Apple module is looked up by class, the same cancelled result for 9990 reaches
        // it and is heard as "cancel".
        assertSame(apple, GTSocialManager.getModule(GTAppleSocial.class));
        manager.onActivityResult(9990, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel"), heard);

        // Sets a Facebook token dated Long.MAX_VALUE so only an explicit logout can clear it;
        // manager.logout must reach the Facebook module and drop it.
        AccessToken.setCurrentAccessToken(new AccessToken("t", FB_APP_ID, "u", Arrays.asList("public_profile"), new Date(Long.MAX_VALUE)));
        manager.logout();
        assertNull(AccessToken.getCurrentAccessToken());

        // a configured module whose kit is not in the app
        GTSDK.shared.gameInfo.modules.put(new JSONObject().put("name", "Line"));
        GTSocialManager.INIT(app);
        GTSocialManager.shared.onStart();
        GTSocialManager.shared.onStop();
        assertNull(GTSocialManager.shared.getModule("Line"));
        GTSocialManager.shared.logout();
    }

    @Test
    public void facebookLoginProfileAndFriendsFromTheGraph() {
        // getProfile must log in and fetch the user: the id, email and avatar URL are all built
        // from the id StandInGraph derives from FB_APP_ID, and the login must have granted
        // user_friends for the friends call.
        SocialUserInfo me = (SocialUserInfo) onMain(() -> GTFacebookSocial.getProfile(game, recorder()));
        String userId = StandInGraph.userIdForApp(FB_APP_ID);
        assertEquals(userId, me.userID);
        assertEquals("fb" + userId + "@facebook.example", me.email);
        assertEquals("https://graph.facebook.example/" + userId + "/picture", me.avatarImageURL);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));

        // The friends call must return one friend, equal to the first entry of
        // StandInGraph.friendsOf(userId, true).
        SocialUserInfo[] friends = (SocialUserInfo[]) onMain(() -> GTFacebookSocial.getFriends(game, 0, 1, recorder()));
        assertEquals(1, friends.length);
        assertEquals(StandInGraph.friendsOf(userId, true).get(0), friends[0].userID);
    }

    @Test
    public void facebookGameRequestAndShares() throws Exception {
        String userId = StandInGraph.userIdForApp(FB_APP_ID);
        // Inviting APP_NON_USERS must return exactly the ids of friendsOf(userId, false), in the
        // same order.
        String[] to = (String[]) onMain(() -> GTFacebookSocial.inviteFriends(game, "Join me", SocialFriendType.APP_NON_USERS, recorder()));
        assertEquals(StandInGraph.friendsOf(userId, false), Arrays.asList(to));

        // A 4x3 bitmap is enough to share; each share answers a Sharer.Result whose post id starts
        // with the user id and an underscore.
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        assertTrue(post(onMain(() -> GTFacebookSocial.sharePhoto(game, photo, "Hinh dep", recorder()))).startsWith(userId + "_"));
        assertTrue(post(onMain(() -> GTFacebookSocial.customShareLink(game, "https://game.example/event", recorder()))).startsWith(userId + "_"));
        assertTrue(post(onMain(() -> GTFacebookSocial.shareFacebookFeed(game, "https://game.example/feed", "t", "", "d", recorder()))).startsWith(userId + "_"));

        // Turns on SDK logging so the share URL built by shareLink is written under Log.TAG, which
        // is where the test reads it.
        Log.IS_LOG_ENABLE = true;
        assertTrue(post(onMain(() -> GTFacebookSocial.shareLink(game, "https://game.example/news", "https://game.example/news.png",
                "Big news", "Come and see", recorder()))).startsWith(userId + "_"));
        String link = null;
        // Keeps the last "share link: " message, so the URL from this shareLink call wins over any
        // earlier one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG)) {
            if (item.msg.startsWith("share link: ")) link = item.msg.substring("share link: ".length());
        }
        assertTrue(link.startsWith("https://game.example/api-v2/share.php/"));
        // Fetches the generated share page: it must answer 200 and carry og:title set to the title
        // passed in and fb:app_id set to the configured app id.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, page.getResponseCode());
        String html = read(page.getInputStream());
        assertTrue(html.contains("<meta property='og:title' content='Big news'>"));
        assertTrue(html.contains("<meta property='fb:app_id' content='" + FB_APP_ID + "'>"));
    }

    @Test
    public void instagramSharesStartTheirIntentsOrSayInstagramIsMissing() {
        Uri photo = Uri.parse("content://cyvonix.ddtank.global.files/photo.png");
        // With no Instagram package installed, the feed share fails and the message after "fail: "
        // is the instagramInstallMessage string.
        assertEquals(Utils.getString(R.string.instagramInstallMessage),
                ((String) onMain(() -> GTInstagramSocial.sharePhotoToFeed(game, photo, recorder()))).substring("fail: ".length()));

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        // Registers a package named com.instagram.android with the package manager shadow so the
        // share calls go ahead.
        shadowOf(app.getPackageManager()).installPackage(instagram);
        for (boolean story : new boolean[]{false, true}) {
            assertEquals("", onMain(() -> {
                if (story) GTInstagramSocial.sharePhotoToStory(game, photo, recorder());
                else GTInstagramSocial.sharePhotoToFeed(game, photo, recorder());
            }));
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Only the story intent is pinned to the Instagram package; the feed intent names no
            // package.
            assertEquals(story ? "com.instagram.android" : null, send.getPackage());
        }
    }

    @Test
    public void googleSignInGivesAccountAndAccessTokenAndIgnoresOtherResults() throws Exception {
        GTGoogleSocial google = (GTGoogleSocial) GTSocialManager.shared.getModule("Google");
        // MainActivity.show starts the SDK screen, which runs login and starts the Google sign-in
        // activity for a result.
        MainActivity.show(game, () -> google.login(recorder()));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Creates the sign-in hub from the request and hands its result code and intent back to
        // main, as the system would when the hub finishes.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).create().get();
        shadowOf(main).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // Sign-in completes asynchronously, so the test waits for the recorder.
        waitFor(() -> !heard.isEmpty());

        // The success result is a HashMap whose "USER_INFO" entry is the module's own gInfo
        // object.
        assertSame(google.gInfo, ((HashMap<?, ?>) heard.get(0)).get("USER_INFO"));
        assertEquals(GoogleSignIn.getLastSignedInAccount(app).getEmail(), google.gInfo.email);
        // oauthCode and accessToken are JWTs; claims reads their payloads to check the audience is
        // the configured client and that the access token carries the email and the
        // "oauth2:profile email" scope.
        assertEquals("demo-google-client.apps.googleusercontent.example", claims(google.gInfo.oauthCode).getString("aud"));
        JSONObject access = claims(google.gInfo.accessToken);
        assertEquals(google.gInfo.email, access.getString("email"));
        assertEquals("oauth2:profile email", access.getString("scope"));

        // A result with request code 64206 must not reach the listener again: after the main
        // looper idles, heard still holds one entry.
        GTSocialManager.shared.onActivityResult(64206, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        GTSocialManager.shared.logout();
        // Google sign-out is asynchronous; waiting until no account remains leaves the next test
        // signed out.
        waitFor(() -> GoogleSignIn.getLastSignedInAccount(app) == null);
    }

    @Test
    public void appleSignInThroughCallbackActivityReachesTheListener() throws Exception {
        // Sets the device's ANDROID_ID before the Apple login starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
        GTAppleSocial apple = (GTAppleSocial) GTSocialManager.shared.getModule("Apple");
        MainActivity.show(game, () -> apple.login(recorder()));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The Apple flow starts AppleSignInActivity for a result with request code 9990, the code
        // the registry test routes to the Apple module.
        assertEquals(9990, request.requestCode);
        AppleSignInActivity signIn = Robolectric.buildActivity(AppleSignInActivity.class, request.intent).setup().get();

        // The sign-in WebView is the first child of the content view; follow resolves its last
        // loaded URL, and the WebView client must take over that load and start a new activity for
        // a result.
        WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, follow(shadowOf(page).getLastLoadedUrl())));
        ShadowActivity.IntentForResult link = shadowOf(signIn).getNextStartedActivityForResult();
        // The started link intent must resolve to AppleCallbackActivity, so the redirect lands in
        // the SDK.
        assertEquals(AppleCallbackActivity.class.getName(), app.getPackageManager().resolveActivity(link.intent, 0).activityInfo.name);

        // Runs the callback on a copy of the link intent and returns its result to the sign-in
        // activity, which must then finish; its own result then goes back to main.
        AppleCallbackActivity callback = Robolectric.buildActivity(AppleCallbackActivity.class, new Intent(link.intent)).create().get();
        shadowOf(signIn).receiveResult(link.intent, shadowOf(callback).getResultCode(), shadowOf(callback).getResultIntent());
        assertTrue(signIn.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        // The listener hears a HashMap holding the client id and a non-empty authorization code.
        HashMap<?, ?> result = (HashMap<?, ?>) heard.get(0);
        assertEquals("demo-game.signin", result.get("clientID"));
        assertTrue(!((String) result.get("code")).isEmpty());
    }

    /** Runs a call that opens the SDK's MainActivity, waits for its listener and its GTSDK.close. */
    private Object onMain(Runnable call) {
        // Clears heard so the value returned is this call's first answer.
        heard.clear();
        call.run();
        // The call only starts MainActivity from game; building and setting up that activity is
        // what runs the call's work.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        main = screen.get();
        waitFor(() -> !heard.isEmpty());
        // The screen must have closed itself by the time the listener is heard; it is then taken
        // through pause, stop and destroy.
        assertTrue(main.isFinishing());
        screen.pause().stop().destroy();
        return heard.get(0);
    }

    /**
     * Returns a listener typed for the caller's result that appends to heard, so onMain can hand
     * the result object back.
     */
    private <T> SocialListener<T> recorder() {
        return new SocialListener<T>() {
            @Override
            public void onSuccess(T result) {
                heard.add(result);
            }

            @Override
            public void onFail(String message) {
                heard.add("fail: " + message);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        };
    }

    private static String post(Object result) {
        // Casts to a Facebook share result; a call that failed leaves a String in heard, so the
        // cast throws.
        return ((Sharer.Result) result).getPostId();
    }

    private static JSONObject claims(String jwt) throws Exception {
        // Decodes the middle, payload segment of a JWT as URL-safe base64 and parses it as JSON;
        // the signature is not checked.
        return new JSONObject(new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws Exception {
        // Reads the whole stream as UTF-8 and closes it.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
