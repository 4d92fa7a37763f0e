package vng.com.gtsdk;

import static vng.com.gtsdk.SdkTestCase.serverGot;
import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.model.GameUser;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtextension.GTExtension;

/**
 * The core SDK's jobs under Robolectric against the stand-in game server (stubs/server):
 * INIT (C1), requestPermission (C2), fetchConfig (C3), the stored user and the screen stack (C14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GTSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void freshSdk() throws Exception {
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        Utils.setContext(app);
        SdkTestCase.clearRequestBlocks();
        setPermissionStatus("permissionRequestStatus", new IPermissionRequestStatus.PermissionRequestIdle());
        setPermissionStatus("gamePermissionRequestStatus", new IPermissionRequestStatus.PermissionRequestIdle());
    }

    @After
    public void resetServer() throws Exception {
        SdkTestCase.settle();
        stub("/reset", "{}");
    }

    @Test
    public void initRunsPermissionFlowThenGetsCountryAndBootstrap() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), initListener());

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        Dialog disclosure = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        int height = disclosure.getWindow().getAttributes().height;
        assertTrue(height + " px", height > 0 && height <= app.getResources().getDisplayMetrics().heightPixels);
        disclosure.findViewById(R.id.btnOK).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(Arrays.asList("complete"), heard);
        assertTrue(permission.isFinishing());

        waitFor(() -> Utils.loadString("BOOTSTRAP") != null);
        assertEquals("vietnam", GTSDK.shared.gameInfo.country.name);
        assertEquals("VN", GTSDK.shared.gameInfo.country.country_login);
        assertEquals("vi", GTSDK.shared.gameInfo.language.Default);
        assertTrue(new JSONObject(Utils.loadString("BOOTSTRAP")).getJSONObject("login_channel").getJSONArray("list").length() > 0);
        waitFor(() -> serverGot("Log.writeLogOpenApp"));
        // the country and bootstrap requests leave no thread behind
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> "startThread".equals(thread.getName())));
    }

    @Test
    public void initAnswersFromCacheWhenServerIsDown() throws Exception {
        String cachedBoot = "{\"bann\":{\"banned\":false,\"notify\":\"\",\"button\":\"\",\"url\":\"\"},\"notify\":{\"show\":false,\"notify\":\"\"},"
                + "\"local_push\":{\"update_time\":1,\"data\":[]}}";
        Utils.saveString("{\"country\":\"thailand\",\"country_code\":\"TH\",\"country_login\":\"TH\",\"country_language\":\"th\",\"default_lang\":\"th\",\"flag\":\"\"}", "RESPONSEIP");
        Utils.saveString(cachedBoot, "BOOTSTRAP");
        stub("/settings", "{\"fail\":{\"game.example/\":20}}");
        setPermissionStatus("permissionRequestStatus", new IPermissionRequestStatus.PermissionRequestSuccess());
        List<Boolean> config = new ArrayList<>();

        GTSDK.INIT(Robolectric.buildActivity(Activity.class).setup().get(), new ArrayList<>(), initListener());
        GTSDK.shared.getConfigListener = config::add;

        assertEquals(Arrays.asList("complete"), heard);
        waitFor(() -> !config.isEmpty());
        assertEquals(Arrays.asList(false), config);
        assertEquals("thailand", GTSDK.shared.gameInfo.country.name);
        assertEquals("TH", GTSDK.shared.gameInfo.country.country_code);
        assertEquals("th", GTSDK.shared.gameInfo.language.Default);
        assertEquals(cachedBoot, Utils.loadString("BOOTSTRAP"));
    }

    @Test
    public void bootstrapReplacesAStoredOneWithoutLocalPush() {
        Utils.saveString("{\"bann\":{\"banned\":false,\"notify\":\"\",\"button\":\"\",\"url\":\"\"},\"notify\":{\"show\":false,\"notify\":\"\"}}", "BOOTSTRAP");
        initSdk();
        waitFor(() -> Utils.loadString("BOOTSTRAP").contains("login_channel"));
    }

    @Test
    public void requestPermissionAnswersGrantThenDenial() {
        GTSDK.shared = new GTSDK();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> camera = new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA));
        GTSDK.RequestPermissionListener listener = permissionListener();

        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            GTSDK.requestPermission(game, camera, listener);
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertTrue(!intent.getBooleanExtra(PermissionActivity.IS_CHECK_SKIP_DEAR_GAMER, true));
            PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        }
        assertEquals(Arrays.asList("granted", "denied " + GTSDK.CODE_PERMISSION_DENY), heard);
    }

    @Test
    public void initWaitsForARunningGameRequestThenAnswersItsOwnDenial() throws Exception {
        Activity game = initSdk();
        setPermissionStatus("permissionRequestStatus", new IPermissionRequestStatus.PermissionRequestIdle());
        GTSDK.requestPermission(game, new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA)), permissionListener());
        PermissionActivity camera = Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Field lock = GTSDK.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // the game's request ends before INIT's waiting thread gets to the lock
        synchronized (lock.get(null)) {
            GTSDK.INIT(game, new ArrayList<>(), initListener());
            ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
            camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(game).clearNextStartedActivities();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(PermissionActivity.IS_CHECK_SKIP_DEAR_GAMER, false));
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // a required permission denied for good, which this package manager has no description of
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(Arrays.asList("granted", "fail 1"), heard);
        assertTrue(permission.isFinishing());
    }

    @Test
    public void fetchConfigGivesTemplateValuesThenChangedValuesThenFails() throws Exception {
        initSdk();
        RemoteConfigListener listener = new RemoteConfigListener() {
            @Override
            public void onSuccess(java.util.HashMap<String, String> config) {
                heard.add("config " + new java.util.TreeMap<>(config));
            }

            @Override
            public void onFail() {
                heard.add("fail");
            }
        };
        GTSDK.shared.fetchConfig(listener);
        waitFor(() -> heard.size() == 1);
        stub("/settings", "{\"remote_config\":{\"pass_crash_projectId\":\"changed-project\"}}");
        GTSDK.shared.fetchConfig(listener);
        waitFor(() -> heard.size() == 2);
        stub("/settings", "{\"fail\":{\"firebaseremoteconfig.googleapis.com/v1/projects/123456789012/namespaces/firebase:fetch\":1}}");
        GTSDK.shared.fetchConfig(listener);
        waitFor(() -> heard.size() == 3);
        String template = "config {pass_crash_apiKey=AIzaSyB11111111111111111111111111111111, pass_crash_appId=1:210987654321:android:fedcba9876543210, "
                + "pass_crash_projectId=pass-stand-in, pass_enableCollectCrash=true, pass_extendLocalPushTime=600000}";
        assertEquals(Arrays.asList(template, template.replace("pass-stand-in", "changed-project"), "fail"), heard);
    }

    @Test
    public void migratedLoginsGiveCurrentUserAndGameUser() throws Exception {
        app.getSharedPreferences(".315f915464392a8c35b8a59b84166667", Context.MODE_PRIVATE).edit()
                .putString("FB_VN", "{\"UserID\":\"1001-abc\",\"SessionID\":\"s1\",\"OauthCode\":\"o1\"}").commit();
        StringBuilder shifted = new StringBuilder();
        for (char c : "2002-xyz".toCharArray()) shifted.append((char) (c + 100));
        app.getSharedPreferences(".338273", Context.MODE_PRIVATE).edit()
                .putString("GU_VN", "{\"UserID\":\"old\",\"SessionID\":\"s2\",\"OauthCode\":\"o2\"}")
                .putString(".3382743", shifted.toString())
                .putString(".IS_PROTECTED", "true")
                .putString("THE_LASTEST_LOGIN_TYPE", "GU_VN").commit();
        Activity game = initSdk();

        assertEquals("1001-abc", UserInfo.loadUserWithType(1).userId);
        UserInfo current = GTSDK.currentUserInfo();
        assertEquals(5, current.type);
        assertEquals("2002", current.userId);
        assertTrue(current.map);

        GTSDK.setUserGame("s9", "r7");
        GameUser gameUser = GTSDK.getUserGame();
        assertEquals(Arrays.asList("2002", "s9", "r7"), Arrays.asList(gameUser.getUserId(), gameUser.getServerId(), gameUser.getRoleId()));

        GTExtension.setUserID(game, "3003-q", 8);
        assertEquals("3003", GTSDK.currentUserInfo().userId);
        assertEquals(8, GTSDK.currentUserInfo().type);
        waitFor(() -> serverGot("3003-q"));

        UserInfo named = UserInfo.loadUserWithType(8);
        named.displayName = "Ba \"Bao\" \\ Tu";
        named.email = "ba\"bao@mail.example";
        named.save();
        UserInfo loaded = UserInfo.loadUserWithType(8);
        assertEquals(Arrays.asList(named.displayName, named.email), Arrays.asList(loaded.displayName, loaded.email));
    }

    @Test
    public void logsStayOffInAnAppWithoutMetaData() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        Log.setup();
        assertFalse(Log.IS_LOG_ENABLE);
    }

    @Test
    public void screenStackPresentsDismissesAndClosesWithLoadingHub() throws Exception {
        Activity game = initSdk();
        ViewController first = new Screen();
        ViewController second = new Screen();
        MainActivity.show(game, () -> {
            GTSDK.shared.presentController(first);
            GTSDK.shared.presentControllerFullUI(second);
        });
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals(View.GONE, first.getView().getVisibility());
        assertEquals(second, GTSDK.shared.currentViewController());

        GTSDK.shared.showHub("Paying");
        TextView hubTitle = screen.get().findViewById(R.id.hub).findViewById(R.id.lblTitle);
        assertEquals("Paying", hubTitle.getText().toString());
        ShadowLooper.idleMainLooper();
        // from a worker thread: a new title while shown, then the hub again twice at once
        Executors.newSingleThreadExecutor().submit(() -> GTSDK.shared.showHub("Verifying")).get();
        ShadowLooper.idleMainLooper();
        assertEquals("Verifying", hubTitle.getText().toString());
        GTSDK.shared.hideHud();
        assertNull(screen.get().findViewById(R.id.hub));
        Executors.newSingleThreadExecutor().submit(() -> {
            GTSDK.shared.showHub();
            GTSDK.shared.showHub();
        }).get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, hubTitle.getVisibility());
        GTSDK.shared.hideHud();
        assertNull(screen.get().findViewById(R.id.hub));

        GTSDK.shared.dismissController();
        assertEquals(View.VISIBLE, first.getView().getVisibility());
        assertEquals(first, GTSDK.shared.currentViewController());
        GTSDK.shared.dismissController();
        assertNull(GTSDK.shared.currentViewController());
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(!GTSDK.isRunning());
    }

    private static class Screen extends ViewController {
        Screen() {
            super(R.layout.gt_dialog);
        }

        @Override
        protected void setupLocalizable() {
        }
    }

    /** INIT with the permission flow already passed (C1's own test walks through it). */
    private Activity initSdk() {
        try {
            setPermissionStatus("permissionRequestStatus", new IPermissionRequestStatus.PermissionRequestSuccess());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), initListener());
        assertEquals(Arrays.asList("complete"), heard);
        heard.clear();
        return game;
    }

    private GTSDK.GTSDKListener initListener() {
        return new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onFail(int code, String message) {
                heard.add("fail " + code);
            }
        };
    }

    private GTSDK.RequestPermissionListener permissionListener() {
        return new GTSDK.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                heard.add("granted");
            }

            @Override
            public void onFailed(int code, String message) {
                heard.add("denied " + code);
            }
        };
    }

    private static void setPermissionStatus(String field, IPermissionRequestStatus status) throws Exception {
        Field f = GTSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, status);
    }
}
