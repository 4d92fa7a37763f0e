/*
 * Demo screen that drives the MelteViaTalkSDK voice-chat calls and is wired to buttons. A click on
 * init starts the SDK, and the result comes back through talkCallBack. The join buttons then
 * record a mode in mMode and start a join. When the SDK reports a successful join,
 * applyModeSettings applies microphone, speaker and volume settings for that mode. Callbacks
 * update the shared flags mInit and mInRoom and the text strTips, then send a message to
 * tipsHandler, which writes the matching text into mTipsTag. Every join button does nothing until
 * an init success event has set mInit.
 */
package com.renlara.vietnam_gnoue.test;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meltevia.integrate.MelteViaTalkSDK;
import com.meltevia.integrate.bean.TalkMemberChange;
import com.meltevia.integrate.callback.GameTalkCallBack;

import java.util.Random;

public class TalkDemoActivity extends AppCompatActivity {
    public static final String AppKey = "YOUR_APP_KEY";
    public static final String AppSecret = "YOUR_APP_SECRET";


    /**
     * Holds the text that tipsHandler shows for message codes 10, 11 and 100, so it is always
     * written before one of those messages is sent.
     */
    private String strTips = "请先初始化";

    /**
     * Set true only by init event 0; cleared by init event 1 and by a successful unInit.
     */
    private boolean mInit;
    /**
     * Set true on a join click before the SDK replies, so a second click is rejected; cleared only
     * by events 3, 4 and 5.
     */
    private boolean mInRoom;
    /**
     * Mode 1 to 5, as labelled in the applyModeSettings switch; it is also reused as the
     * message code on leave events.
     */
    private int mMode;

    private String mUserID = "user_1";
    private String mRoomID = "room_1";

    private TextView mTipsTag;
    private EditText mRoomIDET;
    private EditText mUserIDET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_about_layout);

        mTipsTag = findViewById(R.id.tv_tips);

        //设置默认用户id
        mRoomIDET = findViewById(R.id.set_roomid);
        mUserIDET = findViewById(R.id.set_userid);
        // nextInt(10000) gives 0 to 9999, so the default user id looks like "ym42" and replaces
        // the "user_1" initial value.
        int id = new Random().nextInt(10000);
        mUserID = "ym" + id;
        mUserIDET.setText(mUserID);

        Switch mobileSwitch = findViewById(R.id.set_using_mobile);
        // The tip reads the flag back from the SDK after setting it, so it shows the SDK's value
        // rather than isChecked.
        mobileSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MelteViaTalkSDK.setUseMobileNetworkEnabled(isChecked);
            strTips = MelteViaTalkSDK.getUseMobileNetworkEnabled() ? "允许": "禁止使用移动网络";
            mTipsTag.setText(strTips);
        });

        // Runtime permission checks exist only from API 23 on; the request with code 1 is
        // asynchronous, and onCreate goes on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.e("AudioMgr", "Request for record permission");
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, 1);
            } else {
                Log.i("AudioMgr", "Already got record permission");
            }
        }


    }

    //加入频道成功之后再设置各种麦克风和扬声器的开关
    public final void applyModeSettings(final int mode) {
        // Runs on the UI thread, so the SDK callback can call it from any thread. A mode outside 1
        // to 5 leaves all settings unchanged. Example: mode 2 unmutes the speaker, mutes the
        // microphone and sets volume 100.
        runOnUiThread(() -> {
            mMode = mode;
            switch (mode) {
                case 1: // 主播模式
                    MelteViaTalkSDK.setMicrophoneMute(false);
                    MelteViaTalkSDK.setVolume(100);
                    MelteViaTalkSDK.setSpeakerMute(false);
                    break;

                case 2: // 听众模式
                {
                    MelteViaTalkSDK.setSpeakerMute(false);
                    MelteViaTalkSDK.setMicrophoneMute(true);
                    MelteViaTalkSDK.setVolume(100);
                }
                break;
                case 5: //随意模式
                case 3: //普通模式
                case 4: //白名单模式
                    MelteViaTalkSDK.setSpeakerMute(false);
                    MelteViaTalkSDK.setMicrophoneMute(false);
                    MelteViaTalkSDK.setVolume(100);
                    break;
            }

        });
    }

    /**
     * 点击"初始化"后的响应函数
     *
     */
    public void onInitClick(View v) {
        // Returns at once; mInit stays false until talkCallBack receives event 0.
        MelteViaTalkSDK.initTalkSDK(this, talkCallBack);
    }

    /**
     * 点击 "反初始化" 后的响应函数
     *
     */
    public void onUnInitClick(View v) {
        // Only a return of 0 counts as success; mInRoom is not reset here.
        int result = MelteViaTalkSDK.unInit();
        if (0 == result) {
            mTipsTag.setText("反初始化成功");
            mInit = false;
        }else {
            mTipsTag.setText("反初始化失败");
        }
    }

    /**
     * 点击"进入房间"后的响应函数
     *
     */
    public void onAnchorClick(View v) {
        // Same guard in every join handler: refuse before init, then refuse while a join or a room
        // is active.
        if (!mInit){
            mTipsTag.setText("还未成功初始化,不能进入房间");
            return;
        }
        if (mInRoom){
            mTipsTag.setText("暂时不能进入新房间");
        }else{
            mInRoom = true;
            mMode = 1;
            // Room and user ids are read from the fields at click time, and empty text is passed
            // on unchanged.
            mRoomID = mRoomIDET.getText().toString();
            mUserID = mUserIDET.getText().toString();
            // mMode is 1 here, and that value, not this call's third argument, picks the settings
            // applyModeSettings applies after a successful join.
            MelteViaTalkSDK.joinChannelSingleMode(mUserID, mRoomID, 5, false);
            mTipsTag.setText("正在进入主播模式......");
        }

    }

    /**
     * Listener join: mMode 2, so after a successful join the speaker is on and the microphone is
     * muted.
     */
    public void onListenAnchorClick(View v) {
        if (!mInit){
            mTipsTag.setText("还未成功初始化,不能进入房间");
            return;
        }
        if (mInRoom){
            mTipsTag.setText("暂时不能进入新房间");
        }else{
            mInRoom = true;
            mMode = 2;
            mRoomID = mRoomIDET.getText().toString();
            mUserID = mUserIDET.getText().toString();
            MelteViaTalkSDK.joinChannelSingleMode(mUserID, mRoomID, 3, false);
            mTipsTag.setText("正在进入听主播模式......");
        }
    }
    /**
     * Stores mode 4, which gets the open microphone and speaker settings after a join;
     * tipsHandler has no text for 4, so leaving does not change the tip.
     */
    public void onsetWhiteUserClick(View view) {
        if (!mInit){
            mTipsTag.setText("还未成功初始化,不能进入房间");
            return;
        }
        if (mInRoom){
            mTipsTag.setText("暂时不能进入新房间");
        }else{
            mInRoom = true;
            mMode = 4;
            mRoomID = mRoomIDET.getText().toString();
            mUserID = mUserIDET.getText().toString();
            mTipsTag.setText("正在进入白名单模式......");
            MelteViaTalkSDK.joinChannelSingleMode(mUserID,mRoomID,1, false);
        }
    }


    /**
     * Stores mode 3, whose leave message shows the exit text for a normal room.
     */
    public void onNormalClick(View v) {
        if (!mInit){
            mTipsTag.setText("还未成功初始化,不能进入房间");
            return;
        }
        if (mInRoom){
            mTipsTag.setText("暂时不能进入新房间");
        }else{
            mInRoom = true;
            mMode = 3;
            mRoomID = mRoomIDET.getText().toString();
            mUserID = mUserIDET.getText().toString();
            mTipsTag.setText("正在进入普通房间模式......");
            MelteViaTalkSDK.joinChannelSingleMode(mUserID,mRoomID,1, false);
        }
    }

    /**
     * Stores mode 5; as with mode 4, a later leave event falls to the handler's default branch and
     * the tip keeps its old text.
     */
    public void onControlOtherMicSpeak(View v) {
        if (!mInit){
            mTipsTag.setText("还未成功初始化,不能进入房间");
            return;
        }
        if (mInRoom){
            mTipsTag.setText("暂时不能进入新房间");
        }else{
            mInRoom = true;
            mMode = 5;
            mRoomID = mRoomIDET.getText().toString();
            mUserID = mUserIDET.getText().toString();
            mTipsTag.setText("正在进入普通房间模式......");
            MelteViaTalkSDK.joinChannelSingleMode(mUserID,mRoomID,1, false);
        }
    }


    /**
     * 点击"退出房间"后的响应函数
     *
     */
    public void onQuitRoomClick(View v) {
        // No local state changes here; mInRoom is cleared when the callback reports event 5.
        MelteViaTalkSDK.leaveChannelAll();
    }

    /**
     * Created as a field while the activity is built on the main thread, so it uses the main
     * looper and setText runs there even though callbacks send to it. Returning false lets the
     * default handleMessage run, which adds nothing here.
     */
    private final Handler tipsHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

        // Codes 1 to 3 are leave messages carrying mMode; 10, 11 and 100 carry no text and show
        // whatever strTips was last set to.
        switch (msg.what) {
            case 1:
                mTipsTag.setText("已成功退出主播模式");
                break;

            case 2:
                mTipsTag.setText("已成功退出听众模式");
                break;

            case 3:
                mTipsTag.setText("已成功退出普通房间");
                break;

            case 10:
                mTipsTag.setText(strTips);
                break;

            case 11:
                mTipsTag.setText(strTips);
                break;

            case 100:
                mTipsTag.setText(strTips);
                break;

            default:
                break;
        }

        return false;
        }
    });

    // 回调函数
    private final GameTalkCallBack talkCallBack = new GameTalkCallBack() {

        @Override
        public void onEvent(int eventType, int errorCode, String channelID, Object param) {
            log("OnEvent:event " + eventType + ",error " + errorCode + ",channel " + channelID + ",param_" + param);
            // A fresh Message is built for every event, but only events 0, 1, 3, 4 and 5 send it.
            Message msg = new Message();

            switch (eventType) {

                // 初始化成功，可以进入语音聊天
                case 0: {
                    log("Talk 初始化成功");
                    // strTips must be assigned before sendMessage, because the handler reads it
                    // when message 10 is handled.
                    strTips = "初始化成功";
                    mInit = true;
                    msg.what = 10;
                    tipsHandler.sendMessage(msg);
                }
                break;

                // 初始化失败
                case 1: {
                    log("Talk 初始化失败");
                    strTips = "初始化失败";
                    mInit = false;
                    msg.what = 11;
                    tipsHandler.sendMessage(msg);
                }
                break;

                // 进入频道成功
                case 2: {
                    log("Talk 进入频道成功，频道：" + channelID + " 用户id:" + param);
                    // mMode was stored by the join click, so the settings follow the button the
                    // user pressed and not any value in the event.
                    applyModeSettings(mMode);
                }
                break;

                // 进入频道失败
                case 3: {
                    log("Talk 进入频道:" + channelID + "失败,code:" + errorCode);
                    // Example: errorCode -3 produces "进入房间失败,error code:-3", shown through message
                    // 100.
                    strTips = "进入房间失败,error code:" + errorCode;
                    msg.what = 100;
                    tipsHandler.sendMessage(msg);
                    // Clearing the flag lets the user try another join.
                    mInRoom = false;
                }
                break;

                // 离开单个频道
                case 4: {
                    log("Talk 离开单个频道:" + channelID);
                    // Example: after a listener join, mMode 2 becomes message 2, which shows
                    // "已成功退出听众模式".
                    msg.what = mMode;
                    tipsHandler.sendMessage(msg);
                    mInRoom = false;
                }
                break;

                // 离开所有频道
                case 5: {

                    log("Talk 离开所有频道，这个回调channel参数为空字符串");
                    // Same handling as event 4; mMode is not reset, so a repeat leave event shows
                    // the same text.
                    msg.what = mMode;
                    tipsHandler.sendMessage(msg);
                    mInRoom = false;
                }
                break;

                // 暂停
                case 6: {
                    log("Talk 暂停");
                }
                break;

                // 恢复
                case 7: {
                    log("Talk 恢复");
                }
                break;

                // 其他用户麦克风打开
                case 16: {
                    log("其他用户麦克风打开,userid:" + param);
                }
                break;

                // 其他用户麦克风关闭
                case 17: {
                    log("其他用户麦克风关闭,userid:" + param);
                }
                break;

                // 其他用户扬声器打开
                case 18: {
                    log("其他用户扬声器打开,userid:" + param);
                }
                break;

                // 其他用户扬声器关闭
                case 19: {
                    log("其他用户扬声器关闭,userid:" + param);
                }
                break;

                // 其他用户开始说话
                case 20: {
                    log("开始讲话,userid:" + param);
                }
                break;

                // 其他用户停止说话
                case 21: {
                    log("停止讲话userid:" + param);
                }
                break;

                // 当前讲话的音量级别
                case 22: {
                    // For this event, errorCode holds the volume level, not an error.
                    log("我当前讲话的音量级别是,数值：" + errorCode);
                }
                break;

                // 自己的麦克风被打开
                case 23: {
                    log("自己的麦克风被其他用户打开，userid：" + param);
                }
                break;

                // 自己的麦克风被关闭
                case 24: {
                    log("自己的麦克风被其他用户关闭，userid：" + param);
                }
                break;

                // 自己的扬声器被打开
                case 25: {
                    log("自己的扬声器被其他用户打开，userid：" + param);
                }
                break;

                // 自己的扬声器被关闭
                case 26: {
                    log("自己的扬声器被其他用户关闭，userid：" + param);
                }
                break;

                // 取消屏蔽某人语音
                case 27: {
                    log("取消屏蔽某人语音，userid：" + param);
                }
                break;

                // 屏蔽某人语音
                case 28: {
                    log("屏蔽某人语音,userid：" + param);
                }
                break;

                // 重连成功
                case 11: {
                    log("Talk 重连成功");
                }
                break;

                // 正在重连
                case 10: {
                    log("Talk 正在重连");
                }
                break;

                // 启动录音失败
                case 12: {
                    log("录音启动失败，code：" + errorCode);
                }
                break;

                // 背景音乐播放结束
                case 13: {
                    log("背景音乐播放结束,path：" + param);
                }
                break;

                // 背景音乐播放失败
                case 14: {
                    log("背景音乐播放失败,code：" + errorCode);
                }
                break;

                // 设置频道白名单事件
                case 62: //成功
                {
                    log("对指定频道设置白名单成功");
                    //异常信息
                    if (errorCode == -501) {
                        log("设置白名单部分用户异常：已不在房间");
                    }
                }
                break;
                case 63: //失败
                {
                    log("对指定频道设置白名单失败");
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestRestAPI(int requestID, int errorCode, String queryParam, String resultJsonStr) {

            // The result text is logged only when it is non-null.
            log("onRequestRestRoadTalk requestID:" + requestID + " errorCode:"+errorCode+ " queryParam"+queryParam);
            if (null != resultJsonStr){
                log(resultJsonStr);
            }
        }

        @Override
        public void onBroadcast(int YouMeBroadcastType, String srcUserID, String dstID, String deviceType, String content) {
        }

        @Override
        public void onMemberChange(String channelID, TalkMemberChange[] arrChanges, boolean bUpdate) {

            // Reads arrChanges.length directly, so this code expects a non-null array from the
            // SDK.
            log("OnMemberChange:" + channelID + " member count:" + arrChanges.length);

            for(TalkMemberChange change : arrChanges) {
                log("userid:" + change.userID + " isJoin:" + change.isJoin);
            }
        }

        public final void log(String logStr) {

            // Every callback line is logged at debug level under one shared tag, so filtering on
            // that tag shows the whole event trace.
            Log.d("YOUME_DEMO", logStr);
        }
    };
}
