/*
 * Tests the voice demo screen by calling its click handlers directly and reading the tips
 * TextView, which the handlers update through posted callbacks. The test runs with a plain
 * Application in place of the manifest's; setUp initialises SDKMeltevia with it before building
 * the activity. tearDown returns the TalkPlugin singleton to uninitialised with mobile network
 * allowed.
 */
package com.renlara.vietnam_gnoue.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Switch;
import android.widget.TextView;

import com.meltevia.integrate.MelteViaTalkSDK;
import com.meltevia.integrate.api.SDKMeltevia;
import com.renlara.plugin.talk.youme.TalkPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Properties;

/** Voice jobs B1-B4 through the voice demo screen, MelteViaTalkSDK, PocketJTalk, TalkHelper and TalkPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalkDemoActivityTest {
    private TalkDemoActivity activity;
    private TextView tips;

    @Before
    public void setUp() {
        // SDKMeltevia is initialised before the activity is built; its params are also what
        // talkConfig later edits.
        SDKMeltevia.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(TalkDemoActivity.class).setup().get();
        tips = activity.findViewById(R.id.tv_tips);
    }

    @After
    public void tearDown() {
        // TalkPlugin.INSTANCE is shared by every test, so it is uninitialised and mobile network
        // allowed again after each one, keeping a room or the switch from leaking forward.
        TalkPlugin.INSTANCE.unInit();
        TalkPlugin.INSTANCE.setUseMobileNetworkEnabled(true);
    }

    private String tip() {
        // Handlers post their tip updates, so the looper is idled before the text is read.
        ShadowLooper.idleMainLooper();
        return tips.getText().toString();
    }

    private Properties talkConfig() throws Exception {
        // The SDK params keep their values in a private Properties field named values; the live
        // object is returned, so edits affect the next init.
        Field values = SDKMeltevia.getInstance().getSDKParams().getClass().getDeclaredField("values");
        values.setAccessible(true);
        return (Properties) values.get(SDKMeltevia.getInstance().getSDKParams());
    }

    @Test
    public void initAndUnInit() throws Exception {
        Properties config = talkConfig();
        // With talkAppKey removed, init fails, logs a message naming appKey under tag Road7, and
        // joining a room is refused; finally puts the key back for the rest of the test.
        String key = (String) config.remove("talkAppKey");
        try {
            activity.onInitClick(null);
            assertEquals("请先初始化", tip());
            assertTrue(ShadowLog.getLogsForTag("Road7").get(0).msg.contains("appKey"));
            activity.onAnchorClick(null);
            assertEquals("还未成功初始化,不能进入房间", tip());
        } finally {
            config.setProperty("talkAppKey", key);
        }
        activity.onInitClick(null);
        assertEquals("初始化成功", tip());
        activity.onUnInitClick(null);
        assertEquals("反初始化成功", tip());
        // A second uninit in a row reports failure.
        activity.onUnInitClick(null);
        assertEquals("反初始化失败", tip());
    }

    @Test
    public void joinEachModeThenLeave() {
        activity.onInitClick(null);
        assertEquals("初始化成功", tip());
        // Join handlers in mode order 1 to 5; left holds the tip expected after quitting each
        // mode, and null means quitting leaves the tip unchanged.
        Runnable[] joins = {() -> activity.onAnchorClick(null), () -> activity.onListenAnchorClick(null),
                () -> activity.onNormalClick(null), () -> activity.onsetWhiteUserClick(null),
                () -> activity.onControlOtherMicSpeak(null)};
        String[] left = {"已成功退出主播模式", "已成功退出听众模式", "已成功退出普通房间", null, null};
        for (int mode = 1; mode <= 5; mode++) {
            // Muting the microphone (except in mode 2), muting the speaker and setting volume 0
            // before joining shows whether the join resets them: afterwards the speaker is on,
            // volume is 100, and the microphone is muted only in mode 2.
            MelteViaTalkSDK.setMicrophoneMute(mode != 2);
            MelteViaTalkSDK.setSpeakerMute(true);
            MelteViaTalkSDK.setVolume(0);
            // Logs are cleared so the YOUME_DEMO check below can only match this join.
            ShadowLog.clear();
            joins[mode - 1].run();
            // A second join while in a room is refused with its own tip.
            joins[0].run();
            assertEquals("暂时不能进入新房间", tip());
            assertEquals(mode == 2, MelteViaTalkSDK.getMicrophoneMute());
            assertFalse(MelteViaTalkSDK.getSpeakerMute());
            assertEquals(100, MelteViaTalkSDK.getVolume());
            // The user id shown on screen has to appear in a YOUME_DEMO log line reporting
            // isJoin:true.
            String userId = ((TextView) activity.findViewById(R.id.set_userid)).getText().toString();
            assertTrue(ShadowLog.getLogsForTag("YOUME_DEMO").toString(),
                    ShadowLog.getLogsForTag("YOUME_DEMO").stream().anyMatch(l -> l.msg.equals("userid:" + userId + " isJoin:true")));
            String before = tip();
            activity.onQuitRoomClick(null);
            assertEquals(left[mode - 1] == null ? before : left[mode - 1], tip());
        }
    }

    @Test
    public void mobileNetworkSwitch() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The only active network is a connected mobile one, so the mobile switch decides whether
        // a room can be joined.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Switch mobile = activity.findViewById(R.id.set_using_mobile);
        activity.onInitClick(null);
        tip();
        // Switching mobile off disallows it, and the join that follows fails.
        mobile.setChecked(false);
        assertEquals("禁止使用移动网络", tip());
        activity.onNormalClick(null);
        assertTrue(tip().startsWith("进入房间失败"));
        // Allowing mobile again lets the normal room be joined, leaving the microphone unmuted.
        mobile.setChecked(true);
        assertEquals("允许", tip());
        activity.onNormalClick(null);
        tip();
        assertFalse(MelteViaTalkSDK.getMicrophoneMute());
        activity.onQuitRoomClick(null);
        assertEquals("已成功退出普通房间", tip());
    }
}
