package com.renlara.plugin.talk.youme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltevia.integrate.api.SDKMeltevia;
import com.renlara.plugin.talk.bean.RoadMemberChange;
import com.renlara.plugin.talk.interfaces.TalkCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice jobs B1, B2 and B4 through TalkPlugin, run only while the channel's adapters can't be
 * created (SDKMeltevia.init) and so TalkDemoActivityTest, which takes the demo screen's path, is
 * skipped. Delete this class once the adapters compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalkPluginTest {
    private final List<String> events = new ArrayList<>();
    private final TalkPlugin plugin = TalkPlugin.INSTANCE;

    private final TalkCallBack callBack = new TalkCallBack() {
        @Override
        public void onEvent(int eventType, int error, String channelID, Object param) {
            events.add(eventType + ":" + error + ":" + channelID);
        }

        @Override
        public void onRequestRestAPI(int requestID, int returnCode, String requestParam, String result) {
        }

        @Override
        public void onMemberChange(String channelID, RoadMemberChange[] changes, boolean isUpdate) {
            for (RoadMemberChange change : changes) {
                events.add("member:" + channelID + ":" + change.getUserID() + ":" + change.isJoin());
            }
        }

        @Override
        public void onBroadcast(int broadcastType, String strChannelID, String strUserID, String strParam, String streamName) {
        }
    };

    @Before
    public void setUp() {
        try {
            SDKMeltevia.getInstance().init(RuntimeEnvironment.getApplication());
            assumeTrue("TalkDemoActivityTest runs instead", false);
        } catch (IllegalStateException e) {
            // the adapters are not built yet
        }
    }

    private void init(String key) {
        plugin.initSDK(RuntimeEnvironment.getApplication(), key, "secret", 0, "", callBack);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        plugin.unInit();
        plugin.setUseMobileNetworkEnabled(true);
    }

    @Test
    public void initAndUnInit() {
        assertEquals(TalkPlugin.ERROR_NOT_INIT, plugin.joinChannelSingleMode("u1", "r1", 5, false));
        init("");
        assertEquals("1:-2:", events.remove(0));
        assertEquals(TalkPlugin.ERROR_NOT_INIT, plugin.unInit());
        init("key");
        assertEquals("0:0:", events.remove(0));
        assertEquals(0, plugin.unInit());
        assertEquals(TalkPlugin.ERROR_NOT_INIT, plugin.leaveChannelAll());
    }

    @Test
    public void joinAndLeave() {
        init("key");
        events.clear();
        assertEquals(0, plugin.joinChannelSingleMode("u1", "r1", TalkPlugin.ROLE_HOST, false));
        assertEquals(TalkPlugin.ERROR_WRONG_STATE, plugin.joinChannelSingleMode("u1", "r2", 1, false));
        ShadowLooper.idleMainLooper();
        assertEquals("[2:0:r1, member:r1:u1:true]", events.toString());
        events.clear();
        assertEquals(0, plugin.setWhiteUserList("r1", "u1|u9"));
        assertEquals(0, plugin.leaveChannelAll());
        ShadowLooper.idleMainLooper();
        assertEquals("[62:-501:r1, 5:0:]", events.toString());
        assertEquals(TalkPlugin.ERROR_NOT_IN_CHANNEL, plugin.pauseChannel());
    }

    @Test
    public void mobileNetworkSwitch() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        init("key");
        events.clear();
        plugin.setUseMobileNetworkEnabled(false);
        assertFalse(plugin.getUseMobileNetworkEnabled());
        plugin.joinChannelSingleMode("u1", "r1", 1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("[3:-100:r1]", events.toString());
        plugin.setUseMobileNetworkEnabled(true);
        assertTrue(plugin.getUseMobileNetworkEnabled());
        plugin.joinChannelSingleMode("u1", "r1", 1, false);
        ShadowLooper.idleMainLooper();
        assertEquals("2:0:r1", events.get(1));
    }
}
