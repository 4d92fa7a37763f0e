/*
 * Bridges the game's user requests to GTSDK and analytics libraries: it opens an AIHelp
 * customer-service screen for the current role, and it forwards game events to AppsFlyer,
 * Firebase, Facebook and the GTSDK log. gameEvent first fetches the advertising ID on a background
 * thread. It then passes that ID, the user ID from MelteviaSDK's login result and the event
 * params to four trackers. Each tracker builds the same key set and parses the exInfo JSON for
 * eventToken, eventName and eventDescribe. Each tracker catches its own exceptions, so one failing
 * library does not skip the others.
 */
package com.renlara.vietnam_gnoue.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.vietnam_gnoue.interfaces.UserInterface;

import java.util.HashMap;
import java.util.Map;

import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.model.aiHelp.ConversationConfig;
import vng.com.gtsdk.core.model.aiHelp.FaqConfig;

public class UserHelper implements UserInterface {
	/**
	 * Lazily created shared instance returned by getInstance; the class holds no other state.
	 */
	private static UserHelper instance;

	public static UserHelper getInstance() {
		if (instance == null) {
			synchronized (UserHelper.class) {
				instance = new UserHelper();
			}
		}
		return instance;
	}

	/**
	 * Returns silently when the activity or the role in params is null, so no screen opens for a
	 * caller without role info.
	 */
	@Override
	public void openCustomerService(Activity activity, CustomerServiceParam params) {
		if (activity == null) { return; }

		RoleParams roleInfo = params.getRoleParams();
		if (roleInfo == null) { return; }

		// Registers the role as the AIHelp user before the FAQs are shown; role ID, name and
		// server ID come straight from RoleParams, and an empty string and an empty JSON object
		// fill the remaining arguments.
		GTSDK.setAIHelpUser(activity, roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getServerId(), "", new JSONObject());
		// The welcome text is looked up by resource name, placed in a human-support conversation
		// config, and wrapped in an FAQ config with ShowConversationMoment.ALWAYS.
		String message = ResourceUtils.getString("aihelp_wecome_message");
		ConversationConfig config = new ConversationConfig(ConversationIntent.HUMAN_SUPPORT, true, message, "");
		final FaqConfig faqConfig = new FaqConfig(ShowConversationMoment.ALWAYS, config);

		// 调用sdk的方法
		GTSDK.showAllFAQSections(activity, faqConfig);
	}

	/**
	 * Only events whose code is exactly 9999 are forwarded; all others return at once. The exInfo
	 * argument is not read here, because the trackers read exInfo from params instead.
	 */
	@Override
	public void gameEvent(final Activity activity, final SubmitExtraDataParams params, String exInfo) {
		if (params.getCode() != 9999) { return; }

		// The callback runs on the worker thread started by getAdvertisingId, not on the UI
		// thread, so all four trackers are called from that thread.
		getAdvertisingId(activity, msg -> {
			try {
				// Any Throwable from reading the login result or the ID, or one that escapes a
				// tracker, is printed and swallowed here so it never ends the thread.
				LoginResult loginInfo = MelteviaSDK.getLoginResult();
				String uid = loginInfo.getUserId();
				String advertisingId = msg.obj == null ? "" : msg.obj.toString();

				// The trackers run in this fixed order, and each one runs on its own regardless of
				// whether the one before it failed.
				appsFlyerTrackEvent(activity, advertisingId, uid, params);
				fireBaseTrackEvent(activity, advertisingId, uid, params);
				facebookTrackEvent(activity, advertisingId, uid, params);

				dataPlatFormTrackEvent(activity, advertisingId, uid, params);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The return value is ignored because getAdvertisingId calls handleMessage directly
			// rather than through a Handler.
			return false;
		});
	}

	/**
	 * Sends the shared key set through GTSDK.sendLog; the map holds only strings, so the VIP level
	 * is converted with String.valueOf first.
	 */
	private void dataPlatFormTrackEvent(Activity activity, String advertisingId, String uid, final SubmitExtraDataParams submitExtraDataParams) {
		HashMap<String, String> params = new HashMap<>();
		try {
			params.put("device_info", "Android");
			params.put("device ID", advertisingId);
			params.put("uid", uid);

			RoleParams roleParams = submitExtraDataParams.getRoleParams();
			// Role keys are added only when RoleParams is present; without it, only device_info,
			// device ID and uid are sent.
			if (roleParams != null) {
				params.put("serverid", roleParams.getServerId());
				params.put("roleid", roleParams.getRoleId());
				params.put("rolelv", roleParams.getRoleLevel());
				params.put("viplv", String.valueOf(roleParams.getVipLevel()));
			}

			String exInfo = submitExtraDataParams.getExInfo();
			String eventToken = "";
			// exInfo is parsed as JSON only when it is non-empty, and a key whose value is null is
			// skipped; for example, {"eventName":"lv10","eventDescribe":null} adds only eventName.
			if (!TextUtils.isEmpty(exInfo)) {
				Map<String, Object> eventData = JsonUtils.getMap(exInfo);
				if (eventData.containsKey("eventToken")) {
					Object object = eventData.get("eventToken");
					if (object != null) { eventToken = object.toString(); }
				}

				if (eventData.containsKey("eventName")) {
					Object object = eventData.get("eventName");
					if (object != null) { params.put("eventName", String.valueOf(object)); }
				}
				if (eventData.containsKey("eventDescribe")) {
					Object object = eventData.get("eventDescribe");
					if (object != null) { params.put("eventDescribe", String.valueOf(object)); }
				}
			}

			GTSDK.sendLog(params);
			LogUtils.e("dataPlatFormTrackEvent: " + JsonUtils.toJson(params));
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * AppsFlyer takes an Object map, so viplv and the exInfo values keep their original types
	 * instead of being turned into strings.
	 */
	private void appsFlyerTrackEvent(Activity activity, String advertisingId, String uid, final SubmitExtraDataParams submitExtraDataParams) {
		Map<String, Object> eventValues = new HashMap<>();
		try {
			eventValues.put("device_info", "Android");
			eventValues.put("device ID", advertisingId);
			eventValues.put("uid", uid);

			RoleParams roleParams = submitExtraDataParams.getRoleParams();
			if (roleParams != null) {
				eventValues.put("serverid", roleParams.getServerId());
				eventValues.put("roleid", roleParams.getRoleId());
				eventValues.put("rolelv", roleParams.getRoleLevel());
				eventValues.put("viplv", roleParams.getVipLevel());
			}

			String exInfo = submitExtraDataParams.getExInfo();
			String eventToken = "";
			if (!TextUtils.isEmpty(exInfo)) {
				Map<String, Object> eventData = JsonUtils.getMap(exInfo);
				// eventToken becomes the event name passed to logEvent; it stays empty when exInfo
				// is empty or lacks the key.
				if (eventData.containsKey("eventToken")) {
					Object object = eventData.get("eventToken");
					if (object != null) { eventToken = object.toString(); }
				}

				if (eventData.containsKey("eventName")) {
					Object object = eventData.get("eventName");
					if (object != null) { eventValues.put("eventName", object); }
				}
				if (eventData.containsKey("eventDescribe")) {
					Object object = eventData.get("eventDescribe");
					if (object != null) { eventValues.put("eventDescribe", object); }
				}
			}

			AppsFlyerLib.getInstance().logEvent(activity, eventToken, eventValues);
			LogUtils.e("appsFlyerTrackEvent: " + JsonUtils.toJson(eventValues));
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Builds a Firebase custom event from a Bundle of string values; the VIP level becomes a
	 * string by concatenation, so 3 becomes "3".
	 */
	private void fireBaseTrackEvent(Activity activity, String advertisingId, String uid, final SubmitExtraDataParams submitExtraDataParams) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("device_info", "Android");
			bundle.putString("device ID", advertisingId);
			bundle.putString("uid", uid);

			RoleParams roleParams = submitExtraDataParams.getRoleParams();
			if (roleParams != null) {
				bundle.putString("serverid", roleParams.getServerId());
				bundle.putString("roleid", roleParams.getRoleId());
				bundle.putString("rolelv", roleParams.getRoleLevel());
				bundle.putString("viplv", roleParams.getVipLevel() + "");
			}

			String exInfo = submitExtraDataParams.getExInfo();
			String eventToken = "";
			if (!TextUtils.isEmpty(exInfo)) {
				Map<String, Object> eventData = JsonUtils.getMap(exInfo);
				if (eventData.containsKey("eventToken")) {
					Object object = eventData.get("eventToken");
					if (object != null) { eventToken = object.toString(); }
				}

				if (eventData.containsKey("eventName")) {
					Object object = eventData.get("eventName");
					if (object != null) { bundle.putString("eventName", object.toString()); }
				}
				if (eventData.containsKey("eventDescribe")) {
					Object object = eventData.get("eventDescribe");
					if (object != null) { bundle.putString("eventDescribe", object.toString()); }
				}
			}

			// eventToken is used as the Firebase event name and the bundle as its parameters.
			GTAnalytics.sendEvent(activity).firebaseCustomEvent(eventToken, bundle);

			LogUtils.e("fireBaseTrackEvent: " + JsonUtils.toJson(bundle));
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Uses the same Bundle layout as fireBaseTrackEvent but sends it through GTAnalytics' Facebook
	 * custom event.
	 */
	private void facebookTrackEvent(Activity activity, String advertisingId, String uid, final SubmitExtraDataParams submitExtraDataParams) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("device_info", "Android");
			bundle.putString("device ID", advertisingId);
			bundle.putString("uid", uid);

			RoleParams roleParams = submitExtraDataParams.getRoleParams();
			if (roleParams != null) {
				bundle.putString("serverid", roleParams.getServerId());
				bundle.putString("roleid", roleParams.getRoleId());
				bundle.putString("rolelv", roleParams.getRoleLevel());
				bundle.putString("viplv", roleParams.getVipLevel() + "");
			}

			String exInfo = submitExtraDataParams.getExInfo();
			String eventToken = "";
			if (!TextUtils.isEmpty(exInfo)) {
				Map<String, Object> eventData = JsonUtils.getMap(exInfo);
				if (eventData.containsKey("eventToken")) {
					Object object = eventData.get("eventToken");
					if (object != null) { eventToken = object.toString(); }
				}

				if (eventData.containsKey("eventName")) {
					Object object = eventData.get("eventName");
					if (object != null) { bundle.putString("eventName", object.toString()); }
				}
				if (eventData.containsKey("eventDescribe")) {
					Object object = eventData.get("eventDescribe");
					if (object != null) { bundle.putString("eventDescribe", object.toString()); }
				}
			}

			GTAnalytics.sendEvent(activity).facebookCustomEvent(eventToken, bundle);

			LogUtils.e("facebookTrackEvent: " + JsonUtils.toJson(bundle));
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Looks up the Google advertising ID on a new thread, because that lookup blocks, and then
	 * delivers it in msg.obj to the callback on that same thread.
	 */
	public void getAdvertisingId(final Activity activity, final Handler.Callback callback) {
		new Thread(() -> {
			Message msg = new Message();
			boolean flag = false;
			AdvertisingIdClient.Info info = null;
			try {
				info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
				if (info != null) { flag = true; }
			} catch (Exception e) {
				// A failed lookup yields an empty string in place of an ID.
				msg.obj = "";
			} finally {
				// The finally block makes the callback run once whether the lookup succeeded or
				// threw, and flag makes sure info.getId() is read only after a non-null Info was
				// obtained.
				if (flag) {
					msg.obj = info.getId();
				}
				callback.handleMessage(msg);
			}
		}).start();
	}
}
