package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vn.com.quadeno.gg.ggsigninsdk.login.GgCustomTabActivity;
import vn.com.quadeno.gg.ggsigninsdk.login.GgLoginAdapterActivity;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.request.SynchronizeBlock;

/**
 * What the services tests share: a fresh SDK INIT'ed on a game activity against the stand-in
 * server (permission flow already passed, as GTSDKTest's INIT test leaves it), a logged-in user
 * saved the way UserInfo saves one, and the stand-in's record of what arrived.
 */
public abstract class SdkTestCase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> heard = new ArrayList<>();
    protected Activity game;

    @Before
    public void initSdk() throws Exception {
        freshSdk(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        startSdk();
    }

    /** The SDK's statics as the first INIT in a process finds them, with the permission flow passed. */
    public static void freshSdk(Application app) throws Exception {
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        Utils.setContext(app);
        clearRequestBlocks();
        Field status = GTSDK.class.getDeclaredField("permissionRequestStatus");
        status.setAccessible(true);
        status.set(null, new IPermissionRequestStatus.PermissionRequestSuccess());
    }

    /**
     * Answers come on the main looper, which each test starts afresh: a request left unanswered by
     * an earlier test must not hold this one's.
     */
    public static void clearRequestBlocks() throws Exception {
        Field blocks = SynchronizeBlock.class.getDeclaredField("hashMap");
        blocks.setAccessible(true);
        ((java.util.Map<?, ?>) blocks.get(null)).clear();
    }

    /** A first INIT of the SDK in this process (again when called again), until bootstrap is stored. */
    protected void startSdk() {
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        Utils.setContext(app);
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        waitFor(() -> GTSDK.shared.gameInfo.country != null && GTSDK.shared.gameInfo.country.name != null
                && Utils.loadString("BOOTSTRAP") != null);
    }

    @After
    public void resetServer() throws Exception {
        settle();
        stub("/reset", "{}");
    }

    /**
     * Waits until what the test's INIT and calls left under way has landed: the requests the SDK's
     * HandlerThreads were asked to start (SynchronizeBlock), the SDK's and the GG SDK's requests
     * answered on the main looper, and the local pushes of the stored bootstrap scheduled. The next test reuses the main looper and the SDK's statics, so anything later
     * would reach its app.
     */
    public static void settle() throws Exception {
        Field retrofit = vng.com.gtsdk.core.network.Request.class.getDeclaredField("s_retrofit");
        retrofit.setAccessible(true);
        okhttp3.Dispatcher sdk = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(null)).callFactory()).dispatcher();
        okhttp3.Dispatcher gg = vn.com.quadeno.gg.ggsigninsdk.common.OkHttpClientFactory.INSTANCE.getOkHttpClient().dispatcher();
        // twice: an answer that came in after the first check is run by the second's idling
        for (int settled = 0; settled < 2; settled++) {
            waitFor(() -> ShadowLooper.getAllLoopers().stream().allMatch(looper -> shadowOf(looper).isIdle()) && sdk.runningCallsCount() + gg.runningCallsCount() == 0 && localPushesScheduled());
        }
    }

    private static boolean localPushesScheduled() {
        try {
            String bootstrap = Utils.getContext() == null ? null : Utils.loadString("BOOTSTRAP");
            JSONObject pushes = bootstrap == null ? null : new JSONObject(bootstrap).optJSONObject("local_push");
            return pushes == null || Utils.loadListAlarmID().size() >= pushes.optJSONArray("data").length();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static UserInfo logIn(String userId, int type) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        user.displayName = "Player " + userId;
        user.sessionId = "session-" + userId;
        user.type = type;
        user.save();
        return user;
    }

    /** Opens the SDK activity MainActivity.show asked for, which runs its pending screen. */
    protected ActivityController<MainActivity> sdkScreen() {
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The URL the web page on top of the SDK's screen loaded. */
    protected static String loadedUrl() {
        WebView webView = GTSDK.shared.currentViewController().getView().findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The requests and socket messages the stand-in server recorded that mention every text. */
    protected static List<JSONObject> received(String... texts) {
        List<JSONObject> found = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("target/stubs/received.jsonl"), StandardCharsets.UTF_8)) {
                boolean all = true;
                for (String text : texts) all &= line.contains(text);
                if (all) found.add(new JSONObject(line));
            }
        } catch (Exception ignored) {
        }
        return found;
    }

    /** Whether one request the stand-in server received carries all these texts. */
    public static boolean serverGot(String... texts) {
        return !received(texts).isEmpty();
    }

    protected static JSONObject awaitReceived(String... texts) {
        waitFor(() -> !received(texts).isEmpty());
        List<JSONObject> found = received(texts);
        return found.get(found.size() - 1);
    }

    /** A GET of url through the stand-in: its status. */
    protected static int statusOf(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** Where the page at url sends the browser: a GET that does not follow the redirect, a 302; its Location. */
    public static String follow(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /**
     * The browser submits the GG sign-in page's form (at the page's address, with its query's fields)
     * for the account: where the page's 302 sends it.
     */
    public static String submitSignIn(String page, String account) throws Exception {
        Uri uri = Uri.parse(page);
        StringBuilder form = new StringBuilder("account=" + account);
        for (String name : uri.getQueryParameterNames()) {
            form.append('&').append(name).append('=').append(Uri.encode(uri.getQueryParameter(name)));
        }
        HttpURLConnection submit = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        submit.setInstanceFollowRedirects(false);
        submit.setDoOutput(true);
        try (OutputStream out = submit.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, submit.getResponseCode());
        return submit.getHeaderField("Location");
    }

    /** The GG login page the SDK opens: its adapter activity, the Custom Tab and the page's URL. */
    public static final class GgLoginPage {
        private final ActivityController<GgLoginAdapterActivity> adapter;
        private final Intent tabRequest;
        private final ActivityController<GgCustomTabActivity> tab;
        public final String url;

        public GgLoginPage() {
            Application app = RuntimeEnvironment.getApplication();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            adapter = Robolectric.buildActivity(GgLoginAdapterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            tabRequest = shadowOf(adapter.get()).getNextStartedActivityForResult().intent;
            tab = Robolectric.buildActivity(GgCustomTabActivity.class, tabRequest).setup();
            url = shadowOf(tab.get()).getNextStartedActivityForResult().intent.getDataString();
        }

        /** The page's redirect to location comes back to the tab, whose result the adapter gets. */
        public void redirect(String location) {
            tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
            shadowOf(adapter.get()).receiveResult(tabRequest, Activity.RESULT_OK, shadowOf(tab.get()).getResultIntent());
        }
    }

    /**
     * Plays the GG login page the SDK opens: its adapter activity, the Custom Tab, the page (the
     * account's sign-in form, or with no account the play-now page) and the redirect back.
     */
    public static void signInOnGgPage(String account) throws Exception {
        GgLoginPage page = new GgLoginPage();
        page.redirect(account == null ? follow(page.url) : submitSignIn(page.url, account));
    }

    public static void stub(String path, String json) throws Exception {
        assertEquals(200, send("https://stub.example" + path, "application/json", json));
    }

    /** A POST of body as type to url: its status. */
    static int send(String url, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
