/*
 * Contract for forwarding Android application and activity lifecycle events to an implementer.
 * Application-level hooks take an Application or Context, and activity-level hooks take the
 * Activity.
 */
package com.renlara.vietnam_gnoue.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface LifeCycleInterface {
	// 活动重启
	void onRestart(Activity activity);

	// 活动开始
	void onStart(Activity activity);

	// 活动重新开始
	void onResume(Activity activity);

	// 活动暂停
	void onPause(Activity activity);

	// 活动停止
	void onStop(Activity activity);

	// 活动销毁
	void onDestroy(Activity activity);

    /**
     * 创建时调用的方法
     * @param activity 主的activity
     * @param savedInstanceState 保存的内容
     */
	void onCreate(Activity activity, Bundle savedInstanceState);

	/**
	 * 应用创建时调用的方法
	 * @param application
	 */
	void applicationOnCreate(Application application);

	/**
	 * 配置改变时调用的方法
	 * @param newConfig
	 */
	void applicationOnConfigurationChanged(Configuration newConfig);

	/**
	 * Activity-level counterpart of applicationOnConfigurationChanged; like that method, it
	 * receives only the new configuration and not the activity.
	 */
	void activityOnConfigurationChanged(Configuration newConfig);

	void onNewIntent(Intent intent);

	// 启动的activity返回结果时调用
	void onActivityResult(int requestCode, int resultCode, Intent data);

	// 进入进程
	void applicationAttachBaseContext(Context base);

	// 进入活动
	void activityAttachBaseContext(Context base);

	/**
	 * A second Application-level hook beside applicationOnCreate; this contract sets no order
	 * between the two.
	 */
	void applicationInit(Application application);
}
