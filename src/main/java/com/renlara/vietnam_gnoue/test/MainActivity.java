/*
 * Simulates a game driving the SDK through MelteviaSDK from a single screen. onCreate starts
 * initialization, and only after initSuccess does it register the shared login callback and the
 * account-switch listener. The public methods taking a View act as button handlers: they build
 * sample parameters, call the login, payment, share, event, customer-service and logout APIs, and
 * report every outcome through toast. A failed login schedules another showLogin attempt, and the
 * times counter, reset on each successful init, caps how many attempts are made. Picture sharing
 * goes through the system content picker and resumes in onActivityResult.
 */
package com.renlara.vietnam_gnoue.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meltevia.achive.DialogFactory;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SocialParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.SocialCallBack;
import com.meltevia.sdk.ParsePayParams;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.vietnam_gnoue.util.RealPathFromUriUtils;

import java.util.HashMap;

/**
 * 模拟游戏调用sdk的过程
 */
public final class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the picker result back to choiceFromAlbum in onActivityResult.
     */
    private static final int CHOICE_FROM_ALBUM_REQUEST_CODE = 4;
    /**
     * Counts showLogin attempts: values 0 through 4 pass the guard, so five calls go through and
     * the sixth becomes a no-op until the next initSuccess resets it.
     */
    private int times = 0;
    /**
     * Kept only to pass as the View argument when a retry calls showLogin.
     */
    private TextView loginView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loginView = findViewById(R.id.tv_login);
        //键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        MelteviaSDK.initSDK(this, new GameInitCallBack() {
            @Override
            public void initFail(int errorCode, String errorMsg) {
                toast("初始化失败：errorCode" + errorCode + ",message:" + errorMsg);
            }

            @Override
            public void initSuccess() {
                times = 0;
                toast("初始化成功");
                // The login callback and the switch listener are registered here, after init
                // succeeds, rather than in onCreate itself.
                MelteviaSDK.setLoginCallback(gameLoginCallBack);
                MelteviaSDK.switchListener(MainActivity.this, isLoginAfterRestart -> toast("切换账号"));
            }

            @Override
            public void exInfoBack(String exInfo) {
            }

            @Override
            public void localGoodsCallback(String localGoods) {
            }
        });
    }

    /**
     * Shared by setLoginCallback, showLogin and switchAccount, so every login outcome lands in
     * this one object.
     */
    private final GameLoginCallBack gameLoginCallBack = new GameLoginCallBack() {
        @Override
        public void loginSuccess(LoginResult loginResult) {
            toast("登录成功" + loginResult.toJsonString());
        }

        @Override
        public void loginFail(int type, int errorCode, String errorMsg) {
            toast("登录失败：errorMsg：" + errorMsg);
            // Retries login on the main looper after 500 ms. Together with the times guard this
            // forms a bounded chain: after five failed attempts, the sixth showLogin returns
            // immediately and the retries stop.
            new Handler(Looper.getMainLooper()).postDelayed(() -> showLogin(loginView),500);
        }
    };


    /**
     * Increments before calling the SDK, so each retry scheduled by loginFail also counts as an
     * attempt.
     */
    public void showLogin(View v) {
        if (times > 4) {
            return;
        }
        times++;
        MelteviaSDK.showLogin(this, 0, gameLoginCallBack);
    }

    public void autoLogin(View v) {
        MelteviaSDK.autoLogin(this);
    }

    public void switchAccount(View v) {
        MelteviaSDK.switchAccount(this, 0, gameLoginCallBack);
    }

    public void pay(View v) {
        // Of the two payCancel overloads, only the one carrying a result string shows a toast.
        MelteviaSDK.pay(this, getPayParams(), new GamePayCallBack() {
            @Override
            public void paySuccess(String larkResult) {
                toast("支付成功：result：" + larkResult);
            }

            @Override
            public void payFail(int type, int errorCode, String errorMsg, String lOrderId) {
                toast("支付失败：errorMsg:" + errorMsg);
            }

            @Override
            public void payCancel() {
            }

            @Override
            public void payCancel(String larkResult) {
                toast("支付取消：result：" + larkResult);
            }
        });
    }

    /**
     * Shared by link sharing and picture sharing; both outcomes only show a toast.
     */
    private final SocialCallBack socialCallBack = new SocialCallBack() {

        @Override
        public void socialSuccess(int code) {
            toast("分享成功");
        }

        @Override
        public void socialFail(int errorCode, String errorMsg) {
            toast("分享失败");
        }
    };

    public void sharePic(View v) {
        choiceFromAlbum();
    }

    /**
     * Link sharing uses code 7, while the photo share in onActivityResult uses code 6; both codes
     * are passed through to socialPlugin unchanged.
     */
    public void shareLink(View v) {
        SocialParams socialParams = new SocialParams();
        socialParams.setCode(7);
        socialParams.setUrl("https://www.baidu.com");
        socialParams.setTitle("百度");
        socialParams.setDesc("百度");
        MelteviaSDK.socialPlugin(this, socialParams, socialCallBack);
    }

    /**
     * Builds a sample role and an event map, serializes the map to JSON as the params' exInfo, and
     * passes null as the separate exInfo argument.
     */
    public void gameEvent(View v) {
        RoleParams roleParams = new RoleParams();

        SubmitExtraDataParams submitExtraDataParams = new SubmitExtraDataParams();
        submitExtraDataParams.setCode(9999);

        roleParams.setServerId("000001");
        roleParams.setPartyName("公会名称");
        roleParams.setServerName("一区");
        roleParams.setRoleId("9527");
        roleParams.setRoleName("重案组之虎曹达华");
        roleParams.setRoleLevel("99");
        roleParams.setVipLevel(1);

        submitExtraDataParams.setRoleParams(roleParams);

        HashMap<String, String> gameEventMap = new HashMap<>();
        gameEventMap.put("eventName", "login");
        gameEventMap.put("eventToken", "login");
        gameEventMap.put("eventDescribe", "登录描述");


        submitExtraDataParams.setExInfo(JsonUtils.toJson(gameEventMap));
        MelteviaSDK.gameEvent(this, submitExtraDataParams, null);
    }

    /**
     * Sends the same sample role data that gameEvent uses; the callback toasts whatever errorMsg
     * it receives.
     */
    public void openCustomer(View v) {
        CustomerServiceParam customerServiceParam = new CustomerServiceParam();
        RoleParams roleParams = new RoleParams();
        roleParams.setServerId("000001");
        roleParams.setPartyName("公会名称");
        roleParams.setServerName("一区");
        roleParams.setRoleId("9527");
        roleParams.setRoleName("重案组之虎曹达华");
        roleParams.setRoleLevel("99");
        roleParams.setVipLevel(1);

        customerServiceParam.setRoleParams(roleParams);

        MelteviaSDK.openCustomerService(this, customerServiceParam,
                (type, errorCode, errorMsg) -> MainActivity.this.toast(errorMsg));
    }

    public void logout(View v) {
        MelteviaSDK.logout(this, () -> MainActivity.this.toast("注销成功"));
    }


    /**
     * Routes through onBackPressed so that the quit button and the back key share one exit flow.
     */
    public void quit(View v) {
        onBackPressed();
    }

    public void onTalk(View v) {
        startActivity(new Intent(this, TalkDemoActivity.class));
    }

    /**
     * super.onBackPressed is never called, so back never finishes the activity on its own; the SDK
     * reports a code, and only code 0 leads to the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        MelteviaSDK.backPressed(code -> {
            if (code == 0) {
                DialogFactory.showDoubleBtnDialog(MainActivity.this, "您确定要退出游戏吗？", new DialogFactory.MsgDoubleCallback() {
                    @Override
                    public void confirm() {
                        // Confirming terminates the whole process instead of finishing just this
                        // activity.
                        System.exit(0);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
    }

    /**
     * Posts through runOnUiThread so that callers on any thread, such as SDK callbacks, can use
     * it.
     */
    private void toast(final String msg) {
        MainActivity.this.runOnUiThread(() -> Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show());
    }


    /**
     * Builds PayParams from two sample JSON strings, one for the order and product and one for the
     * role and user, which ParsePayParams.parse combines.
     */
    private PayParams getPayParams() {
        String payParamsJson = "{\n" +
                "    \"payWay\": 0,\n" +
                "    \"orderId\": \"100020202\",\n" +
                "    \"productId\": \"com.ddtglb.bundle.1\",\n" +
                "    \"channelProductId\": \"1001\",\n" +
                "    \"money\": \"1001\",\n" +
                "    \"count\": 1001,\n" +
                "    \"coinType\": \"1001\",\n" +
                "    \"virtualCoinType\": \"1001\",\n" +
                "    \"productDesc\": \"钻石-快来买啊\",\n" +
                "    \"showCoin\": \"0\",\n" +
                "    \"oExInfo\": {\n" +
                "        \"abs\": \"sbdc\"\n" +
                "    },\n" +
                "    \"gameExInfo\": {\n" +
                "        \"abcs\": \"sbdcddd\"\n" +
                "    }\n" +
                "}";

        String userJson = "{\n" +
                "    \"serverId\": \"1001\",\n" +
                "    \"serverName\": \"一统江湖\",\n" +
                "    \"roleId\": \"roleid001\",\n" +
                "    \"roleName\": \"东方教主\",\n" +
                "    \"roleLevel\": \"60\",\n" +
                "    \"vipLevel\": 1,\n" +
                "    \"userId\": \"1000002\"\n" +
                "}";

        return ParsePayParams.parse(payParamsJson, userJson);
    }

    private void choiceFromAlbum() {
        Intent choiceFromAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        choiceFromAlbumIntent.setType("image/*");
        startActivityForResult(choiceFromAlbumIntent, CHOICE_FROM_ALBUM_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored, and so are
        // unknown request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOICE_FROM_ALBUM_REQUEST_CODE: {
                    // 在相册里面选择好相片之后调回到现在的这个activity中
                    //拿到图片的真实地址
                    if (data == null || data.getData() == null) {
                        // Returns when the picker supplied no URI, since the path lookup below
                        // needs one.
                        return;
                    }
                    SocialParams photoParams = new SocialParams();
                    photoParams.setCode(6);
                    // The content URI is turned into a file path first, because the photo is
                    // handed over through setPhotoPath as a path string.
                    photoParams.setPhotoPath(RealPathFromUriUtils.getRealPathFromUri(this, data.getData()));
                    MelteviaSDK.socialPlugin(MainActivity.this, photoParams, socialCallBack);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
