/*
 * Tests GgSignInSDK, GgSDKOpenApi, GgAnalytics and the about page against the server. Each call is
 * given a listener that stores its answer in an AtomicReference, and await runs the looper until
 * one arrives; errors are stored as "code: message" strings, so a test casts the answer to the
 * type it expects. Custom Tab logins go through CustomTabLogin, which builds the adapter and tab
 * activities from the intents each one starts and hands back the redirect the browser would send.
 * facebookLogin is the shorter path for tests that just need tokens.
 */
package vn.com.quadeno.gg.ggsigninsdk;

import static vng.com.gtsdk.SdkTestCase.follow;
import static vng.com.gtsdk.SdkTestCase.submitSignIn;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import vn.com.quadeno.gg.ggsigninsdk.about.AboutPage;
import vn.com.quadeno.gg.ggsigninsdk.analytics.GgAnalyticConfiguration;
import vn.com.quadeno.gg.ggsigninsdk.analytics.GgAnalytics;
import vn.com.quadeno.gg.ggsigninsdk.api.model.AccessTokenValidationResult;
import vn.com.quadeno.gg.ggsigninsdk.api.model.AuthenticationResult;
import vn.com.quadeno.gg.ggsigninsdk.api.model.Profile;
import vn.com.quadeno.gg.ggsigninsdk.api.open.listener.GetProfileListener;
import vn.com.quadeno.gg.ggsigninsdk.internal.GgSignInSDKInfoManager;
import vn.com.quadeno.gg.ggsigninsdk.internal.GgStorage;
import vn.com.quadeno.gg.ggsigninsdk.listener.RevokeAccessTokenListener;
import vn.com.quadeno.gg.ggsigninsdk.login.GgCustomTabActivity;
import vn.com.quadeno.gg.ggsigninsdk.login.GgLoginAdapterActivity;
import vn.com.quadeno.gg.ggsigninsdk.social.api.SignInResponseHandler;
import vn.com.quadeno.gg.ggsigninsdk.social.facebook.FacebookAuthProvider;
import vn.com.quadeno.gg.ggsigninsdk.social.facebook.FacebookCredential;

/** G2-G8 against the stand-in server (stubs/server/routes/gg.py), which test.sh starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GgSignInSDKTest {
    /**
     * The three profile scopes requested by every authenticate call in these tests.
     */
    private static final String[] SCOPE = {"profile.userid", "profile.displayname", "profile.avatar"};
    private Application app;

    @Before
    public void initialize() {
        app = RuntimeEnvironment.getApplication();
        // A new GgConfiguration is set before every test so that no test sees settings left by
        // another.
        GgSignInSDK.INSTANCE.initialize(app);
        GgSignInSDK.INSTANCE.setConfiguration(new GgConfiguration());
    }

    /** Runs the main looper (where Retrofit answers) until the listener has answered. */
    private static <T> T await(AtomicReference<T> answer) {
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    private static OAuthCompleteListener into(AtomicReference<Object> answer) {
        // onError stores a "code: message" string, so a caller's cast to AuthenticationResult
        // fails when the SDK reported an error.
        return new OAuthCompleteListener() {
            @Override
            public void onSuccess(AuthenticationResult result) {
                answer.set(result);
            }

            @Override
            public void onError(String errorCode, String message) {
                answer.set(errorCode + ": " + message);
            }
        };
    }

    /** The browser: loads the login page, then submits its form for the account; the redirect. */
    private static String signInOnPage(String url, String account) throws Exception {
        // The page is loaded first to check that it serves the POST login form; submitSignIn then
        // posts the account and returns the redirect location.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(read(page.getInputStream()).contains("<form method='POST'"));
        return submitSignIn(url, account);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads the stream to its end and decodes the bytes as UTF-8.
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    private AuthenticationResult facebookLogin() {
        FacebookAuthProvider provider = new FacebookAuthProvider();
        // A nanoTime token gives every call a new Facebook credential; the EAA- prefix is checked
        // later on the social access token.
        provider.setCredential(new FacebookCredential("EAA-" + System.nanoTime()));
        AtomicReference<Object> answer = new AtomicReference<>();
        GgSignInSDK.INSTANCE.authenticate(provider, SCOPE, new ProviderAuthConfiguration(), into(answer));
        return (AuthenticationResult) await(answer);
    }

    /** The login activities up to the Custom Tab: the adapter, its request, the tab host and the URL it opened. */
    private final class CustomTabLogin {
        final AtomicReference<Object> answer = new AtomicReference<>();
        final ActivityController<GgLoginAdapterActivity> adapter;
        final Intent tabRequest;
        final ActivityController<GgCustomTabActivity> tab;
        final Intent browser;

        CustomTabLogin(AuthConfiguration configuration) {
            // Guest and GG configurations go through separate authenticate overloads, and the cast
            // picks the matching one.
            if (configuration instanceof GuestAuthConfiguration) {
                GgSignInSDK.INSTANCE.authenticate(SCOPE, (GuestAuthConfiguration) configuration, into(answer));
            } else {
                GgSignInSDK.INSTANCE.authenticate(SCOPE, (GGAuthConfiguration) configuration, into(answer));
            }
            // authenticate starts the adapter from the application; the adapter starts the tab
            // host for a result, and the tab host starts the browser for a result, so each intent
            // is read off the shadow of the activity that started it.
            adapter = Robolectric.buildActivity(GgLoginAdapterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            tabRequest = shadowOf(adapter.get()).getNextStartedActivityForResult().intent;
            tab = Robolectric.buildActivity(GgCustomTabActivity.class, tabRequest).setup();
            browser = shadowOf(tab.get()).getNextStartedActivityForResult().intent;
        }

        /** The browser follows the page to the redirect, which comes back as the browser sends it. */
        Object redirect(String location) {
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
            // The redirect must resolve through the manifest to GgCustomTabActivity, as a
            // browser's VIEW intent would; newIntent then delivers it to the running tab.
            assertEquals(GgCustomTabActivity.class.getName(),
                    app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
            tab.newIntent(redirect);
            return finish();
        }

        Object finish() {
            // The tab must have set RESULT_OK; its result intent is handed to the adapter as the
            // answer to its request, which ends in the listener.
            assertEquals(Activity.RESULT_OK, shadowOf(tab.get()).getResultCode());
            shadowOf(adapter.get()).receiveResult(tabRequest, Activity.RESULT_OK, shadowOf(tab.get()).getResultIntent());
            return await(answer);
        }
    }

    @Test
    public void ggAccountLogsInThroughTheCustomTabAndKeepsItsTokens() throws Exception {
        CustomTabLogin login = new CustomTabLogin(new GGAuthConfiguration());
        String authorizeUrl = login.browser.getDataString();
        // The tab opens the authorize endpoint with its query parameters.
        assertTrue(authorizeUrl, authorizeUrl.startsWith("https://gg-oauth.example/oauth/v1/authorize?"));

        AuthenticationResult result = (AuthenticationResult) login.redirect(signInOnPage(authorizeUrl, "alice"));
        assertEquals("gg", result.getSignInMethod());
        assertEquals("Bearer", result.getTokenType());
        // G8: the SDK's GgStorage (EncryptedPreferences; without Robolectric's missing AndroidKeyStore,
        // its plain GG_OAUTH_LOGIN_PREF fallback) holds the tokens
        Field storage = GgSignInSDKInfoManager.class.getDeclaredField("ggStorage$delegate");
        // Kotlin keeps a lazy property in a field named ggStorage$delegate, so reflection reads
        // the Lazy and then its value.
        storage.setAccessible(true);
        GgStorage stored = (GgStorage) ((Lazy<?>) storage.get(GgSignInSDKInfoManager.INSTANCE)).getValue();
        assertEquals(result.getRefreshToken(), stored.getRefreshToken());
        assertEquals(result.getAccessToken(), stored.getAccessToken());
    }

    @Test
    public void guestPlaysNowWithTheSameAccountOnThisDevice() throws Exception {
        CustomTabLogin first = new CustomTabLogin(new GuestAuthConfiguration());
        // follow loads the guest page, which needs no form, and returns its redirect.
        AuthenticationResult guest = (AuthenticationResult) first.redirect(follow(first.browser.getDataString()));
        assertEquals("guest", guest.getSignInMethod());
        CustomTabLogin again = new CustomTabLogin(new GuestAuthConfiguration());
        // A second guest login on the same device answers the same user id.
        assertEquals(guest.getUserId(), ((AuthenticationResult) again.redirect(follow(again.browser.getDataString()))).getUserId());
    }

    @Test
    public void closingTheCustomTabCancelsTheLogin() throws Exception {
        CustomTabLogin login = new CustomTabLogin(new GGAuthConfiguration());
        // The browser answers the tab with RESULT_CANCELED; pausing and resuming the tab lets it
        // see the closed tab and finish.
        shadowOf(login.tab.get()).receiveResult(login.browser, Activity.RESULT_CANCELED, null);
        login.tab.pause().resume();
        // The tab still ends with RESULT_OK, and the cancel travels in its result intent to
        // onError as code "cancel" with message "cancel".
        assertEquals("cancel: cancel", login.finish());
    }

    @Test
    public void loginGoesOnWhenBothActivitiesAreRecreatedWhileTheTabIsOpen() throws Exception {
        CustomTabLogin login = new CustomTabLogin(new GGAuthConfiguration());
        String redirect = signInOnPage(login.browser.getDataString(), "bob");
        // Both activities are recreated while the user is on the page; no answer may arrive yet
        // and neither may finish, and the later redirect still completes the login.
        login.adapter.recreate();
        login.tab.recreate();
        assertEquals(null, login.answer.get());
        assertFalse(login.adapter.get().isFinishing());
        assertFalse(login.tab.get().isFinishing());
        assertEquals("gg", ((AuthenticationResult) login.redirect(redirect)).getSignInMethod());
    }

    @Test
    public void refusedSocialSignInReportsTheServersReason() {
        AtomicReference<String> answer = new AtomicReference<>();
        // The handler is called directly with a 401 Retrofit response, and its error callback
        // receives api_failed with the raw response body as the message.
        new SignInResponseHandler(response -> Unit.INSTANCE, (code, message) -> {
            answer.set(code + ": " + message);
            return Unit.INSTANCE;
        }).invoke(Response.error(401, ResponseBody.create(MediaType.get("application/json"), "{\"error\":\"invalid_client\"}")));
        assertEquals("api_failed: {\"error\":\"invalid_client\"}", answer.get());
    }

    @Test
    public void aboutPageOpensInACustomTab() throws Exception {
        // A bare Activity hosts the page; open starts a VIEW intent whose URL is then fetched and
        // checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AboutPage(activity).open();
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(read(page.getInputStream()).contains("About GG"));
    }

    @Test
    public void facebookCredentialIsExchangedForGgTokens() throws Exception {
        AuthenticationResult result = facebookLogin();
        assertEquals("facebook", result.getSignInMethod());
        assertTrue(result.getSocialAccessToken().startsWith("EAA-"));
        assertFalse(result.getAccessToken().isEmpty());
    }

    @Test
    public void tokenValidatesUntilRevokedAndRefreshes() throws Exception {
        AuthenticationResult login = facebookLogin();
        AtomicReference<Object> refreshed = new AtomicReference<>();
        GgSDKOpenApi.INSTANCE.refreshToken(login.getRefreshToken(), into(refreshed));
        String access = ((AuthenticationResult) await(refreshed)).getAccessToken();
        // Refreshing gives a new access token that differs from the one the login returned.
        assertNotEquals(login.getAccessToken(), access);

        // The refreshed token validates as active; once revoked, validation reports it inactive
        // with reason revoked.
        assertTrue(validate(access).getActive());
        AtomicReference<String> revoked = new AtomicReference<>();
        GgSDKOpenApi.INSTANCE.revokeAccessToken(access, new RevokeAccessTokenListener() {
            @Override
            public void onSuccess() {
                revoked.set("revoked");
            }

            @Override
            public void onError(String errorCode, String message) {
                revoked.set(errorCode);
            }
        });
        assertEquals("revoked", await(revoked));
        AccessTokenValidationResult after = validate(access);
        assertFalse(after.getActive());
        assertEquals("revoked", after.getInactiveReason());
    }

    private AccessTokenValidationResult validate(String accessToken) {
        AtomicReference<Object> answer = new AtomicReference<>();
        GgSDKOpenApi.INSTANCE.validateAccessToken(accessToken, new CheckAccessTokenListener() {
            @Override
            public void onSuccess(AccessTokenValidationResult result) {
                answer.set(result);
            }

            @Override
            public void onError(String errorCode, String message) {
                answer.set(errorCode);
            }
        });
        // An error code stored by onError makes this cast fail, so validation errors surface in
        // the calling test.
        return (AccessTokenValidationResult) await(answer);
    }

    @Test
    public void profileBelongsToTheLoggedInAccount() throws Exception {
        AuthenticationResult login = facebookLogin();
        AtomicReference<Object> answer = new AtomicReference<>();
        // The profile is fetched with the login's token type and access token, and must carry the
        // same user id.
        GgSignInSDK.INSTANCE.getProfile(login.getTokenType(), login.getAccessToken(), new GetProfileListener() {
            @Override
            public void onSuccess(Profile profile) {
                answer.set(profile);
            }

            @Override
            public void onError(String errorCode, String message) {
                answer.set(errorCode);
            }
        });
        assertEquals(login.getUserId(), ((Profile) await(answer)).getUserId());
    }

    @Test
    public void analyticsBatchReachesTheTrackingServer() throws Exception {
        GgAnalyticConfiguration configuration = new GgAnalyticConfiguration();
        // With a send count of 2, the session's start_session event and the logged event travel
        // together in one push.
        configuration.setMaxAnalyticEventSentCount(2);
        GgAnalytics.INSTANCE.setConfiguration(configuration);
        // A nanoTime event id picks out this run's push among every request the server has
        // recorded.
        String eventId = "level_up_" + System.nanoTime();
        GgAnalytics.INSTANCE.startNewSession(Collections.singletonMap("game_id", "demo-game"));
        GgAnalytics.INSTANCE.logEvent(eventId, Collections.singletonMap("level", "3"));

        AtomicReference<JSONArray> pushed = new AtomicReference<>();
        // Polls the server's request log every 20 ms, up to 3000 times, about a minute; if no push
        // is found, pushed stays null and the reads below throw.
        for (int i = 0; i < 3000 && pushed.get() == null; i++) {
            Thread.sleep(20);
            for (String line : Files.readAllLines(Paths.get("target/stubs/received.jsonl"))) {
                JSONObject request = new JSONObject(line);
                // Only a /api/v1/event/push request whose line contains the event id counts; its
                // events are JSON strings, each parsed again below.
                if ("/api/v1/event/push".equals(request.optString("path")) && line.contains(eventId)) {
                    pushed.set(request.getJSONObject("json").getJSONArray("events"));
                }
            }
        }
        JSONObject start = new JSONObject(pushed.get().getString(0));
        JSONObject event = new JSONObject(pushed.get().getString(1));
        assertEquals("start_session", start.getString("event_id"));
        assertEquals("demo-game", start.getJSONObject("metadata").getString("game_id"));
        assertEquals(eventId, event.getString("event_id"));
        // The logged event carries the session id GgAnalytics currently tracks.
        assertEquals(GgAnalytics.INSTANCE.getTrackingSessionId(), event.getString("tracking_session_id"));
        assertEquals("0.6.1", event.getString("sdk_version"));
    }
}
