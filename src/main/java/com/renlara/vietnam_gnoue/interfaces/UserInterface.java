/*
 * Contract for user services, namely opening customer service and reporting game events;
 * UserHelper implements it.
 */
package com.renlara.vietnam_gnoue.interfaces;

import android.app.Activity;

import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.SubmitExtraDataParams;

public interface UserInterface {

    /**
     * 打开客服界面
     * @param activity 要开启界面的Activity
     * @param params 传递的参数
     */
    void openCustomerService(Activity activity, CustomerServiceParam params);

    /**
     * 游戏事件回调接口
     * @param activity activity
     * @param params 游戏自定义事件扩展字段
     * @param extra 渠道的扩展字段（暂留，可为空）
     */
    void gameEvent(Activity activity, SubmitExtraDataParams params, String extra);
}
