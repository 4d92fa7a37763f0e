/*
 * The SDK's shared static helpers: the application context and the current activity, the game's
 * configuration (GTSDK.json, server URLs, manifest meta-data), preferences storage, device and
 * advertising ids, the SDK language, WorkManager scheduling of the local pushes (PinWorker), time
 * formats, data conversions, alerts built on GTDialog, the loading overlay and logging.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.view.GTDialog;

public class Utils {
    private static final String PREFS = "vng.com.gtsdk";
    private static final String CONFIG_FILE = "GTSDK.json";
    private static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    private static final String WORK_PREFIX = "PinWorker_";

    private static Context context;
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static String rootURL = "https://game.example";
    private static String userURL = "https://user.example";
    private static String advertisingId;
    /**
     * The Firebase Analytics app-instance id, once Firebase has given it.
     */
    public static String firebaseAppInstanceId;
    /**
     * The languages the SDK has texts for.
     */
    public static List<String> lang = Arrays.asList("en", "vi", "th", "id", "ms", "zh");

    public interface DialogPickItem {
        void onPicked(String lang);
    }

    // MARK: - Context and activity

    public static void setContext(Context ctx) {
        context = ctx;
        loadAdvertisingId();
    }

    public static Context getContext() {
        return context;
    }

    public static void setActivity(Activity act) {
        activity = new WeakReference<>(act);
    }

    /**
     * The activity last set, else the newest live one the SDK saw created (null before any).
     */
    public static Activity getActivity() {
        Activity act = activity.get();
        if (act == null && GTSDK.shared != null) {
            act = GTSDK.shared.activityProvider.topActivity();
        }
        return act;
    }

    /**
     * Sets the SDK up again (as the first INIT does, without the permission flow) when its state
     * is gone, for instance after the process was restarted on an SDK screen.
     */
    public static void reInitSDK(Activity act) {
        if (GTSDK.shared == null) {
            GTSDK.shared = new GTSDK();
            GTSDK.shared.initMember(act.getApplication());
        }
        setActivity(act);
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // MARK: - Config and assets

    public static String assetReadJson(String name) {
        return assetReadJson(context, name);
    }

    /**
     * The asset's text, or "" when it can't be read.
     */
    public static String assetReadJson(Context ctx, String name) {
        try (InputStream stream = ctx.getAssets().open(name)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Exception e) {
            printLog("Can't read asset " + name + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * Takes the game's server URLs from GTSDK.json ("rootURL", "userURL"); the defaults stay when a
     * key is absent.
     */
    public static void setupData(GameInfo gameInfo) {
        try {
            JSONObject config = new JSONObject(assetReadJson(CONFIG_FILE));
            rootURL = config.optString("rootURL", rootURL);
            userURL = config.optString("userURL", userURL);
        } catch (JSONException e) {
            throwException(e);
        }
        printLog("Game " + gameInfo.gameID + " server: " + rootURL);
    }

    public static String getRootURL() {
        return rootURL;
    }

    public static String getUserURL() {
        return userURL;
    }

    public static void setUserURL(String url) {
        userURL = url;
    }

    /**
     * The meta-data value as text, or "" when absent.
     */
    public static String getMetadata(Context ctx, String name) {
        Bundle bundle = metaData(ctx);
        Object value = bundle == null ? null : bundle.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getBooleanMetadata(Context ctx, String name) {
        Bundle bundle = metaData(ctx);
        return bundle != null && bundle.getBoolean(name, false);
    }

    private static Bundle metaData(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    // MARK: - Storage (value first, key second)

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * null when nothing is stored under key.
     */
    public static String loadString(String key) {
        return prefs(context).getString(key, null);
    }

    public static void removeString(String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void saveInt(int value, String key) {
        saveInt(context, value, key);
    }

    public static void saveInt(Context ctx, int value, String key) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static int loadInt(String key) {
        return loadInt(context, key);
    }

    public static int loadInt(Context ctx, String key) {
        return loadInt(ctx, key, 0);
    }

    public static int loadInt(Context ctx, String key, int defaultValue) {
        return prefs(ctx).getInt(key, defaultValue);
    }

    public static void saveBoolean(boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveModel(ModelInfo model, String key) {
        saveString(model.toJson(), key);
    }

    public static Object loadModel(String key, Class<? extends ModelInfo> modelClass) {
        return loadModel(context, key, modelClass);
    }

    /**
     * Builds the stored model through its (String json) constructor; null when nothing is stored
     * or it can't be built.
     */
    public static Object loadModel(Context ctx, String key, Class<? extends ModelInfo> modelClass) {
        String json = prefs(ctx).getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return modelClass.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            printLog("Can't load " + key + ": " + e);
            return null;
        }
    }

    public static void removeModel(String key) {
        removeString(key);
    }

    public static void saveDeviceToken(Context ctx, String token) {
        prefs(ctx).edit().putString(DEVICE_TOKEN, token).apply();
    }

    /**
     * The push token, "" until one is known.
     */
    public static String loadDeviceToken() {
        String token = loadString(DEVICE_TOKEN);
        return token == null ? "" : token;
    }

    // MARK: - Identity

    /**
     * Reads the advertising id off the main thread (the Play services call may not run on it) and
     * keeps it, also stored under "GAID" ("" there until one is known).
     */
    private static void loadAdvertisingId() {
        final Context ctx = context;
        if (prefs(ctx).getString(Defines.KEY_GAID, null) == null) {
            prefs(ctx).edit().putString(Defines.KEY_GAID, "").apply();
        }
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                if (info != null && info.getId() != null) {
                    advertisingId = info.getId();
                    prefs(ctx).edit().putString(Defines.KEY_GAID, advertisingId).apply();
                }
            } catch (Throwable e) {
                printLog("Advertising id unavailable: " + e.getMessage());
            }
        }).start();
    }

    /**
     * The advertising id, "" while unknown.
     */
    public static String getAdvertisingID() {
        return advertisingId == null ? "" : advertisingId;
    }

    public static String getAdID() {
        return getAdvertisingID();
    }

    /**
     * The Firebase Analytics app-instance id, "" until Firebase has answered; the first call once
     * Firebase is set up asks for it.
     */
    public static String getFirebaseID() {
        if (firebaseAppInstanceId == null && context != null && isClass("com.google.firebase.analytics.FirebaseAnalytics")) {
            try {
                if (!com.google.firebase.FirebaseApp.getApps(context).isEmpty()) {
                    com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).getAppInstanceId()
                            .addOnSuccessListener(id -> firebaseAppInstanceId = id);
                }
            } catch (Throwable e) {
                printLog("Firebase id unavailable: " + e.getMessage());
            }
        }
        return firebaseAppInstanceId == null ? "" : firebaseAppInstanceId;
    }

    public static String getDeviceID() {
        return DeviceUtil.getUniqueDeviceID(context);
    }

    public static Store getStore() {
        return Store.GOOGLE;
    }

    // MARK: - Language

    /**
     * A language or locale tag reduced to one of lang's codes ("vi-VN" and "vn" give "vi", "in"
     * gives "id"); "en" for any other.
     */
    public static String convertLanguage(String language) {
        String code = languageCode(language);
        return lang.contains(code) ? code : "en";
    }

    public static boolean checkSupportLanguage(String language) {
        return lang.contains(languageCode(language));
    }

    private static String languageCode(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        String code = language.trim().toLowerCase(Locale.ENGLISH).split("[-_]")[0];
        switch (code) {
            case "vn":
                return "vi";
            case "in":
                return "id";
            default:
                return code;
        }
    }

    public static String convertAIHelpLanguage(String language) {
        String code = convertLanguage(language);
        return "zh".equals(code) ? "zh-CN" : code;
    }

    public static String convertDisplayLanguage(Locale locale) {
        return convertLanguage(locale.getLanguage());
    }

    /**
     * The SDK's language (LocaleHelper's), as one of lang's codes.
     */
    public static String getCurrentLanguage() {
        return convertLanguage(LocaleHelper.getLanguage(context));
    }

    /**
     * The language sent to the game's servers and customer-support pages.
     */
    public static String getCsLanguage() {
        return getCurrentLanguage();
    }

    /**
     * The language of the country found by the cached IP lookup, "" when unknown or unsupported.
     */
    public static String getIPLanguage() {
        IPInfo ipInfo = (IPInfo) loadModel("RESPONSEIP", IPInfo.class);
        if (ipInfo == null || !checkSupportLanguage(ipInfo.country_language)) {
            return "";
        }
        return convertLanguage(ipInfo.country_language);
    }

    // MARK: - Local push (WorkManager)

    public static List<Integer> loadListAlarmID() {
        return loadListAlarmID(context);
    }

    public static List<Integer> loadListAlarmID(Context ctx) {
        List<Integer> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(ctx).getString(Defines.KEY_LOCAL_PUSH, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getInt(i));
            }
        } catch (JSONException e) {
            throwException(e);
        }
        return ids;
    }

    private static void saveListAlarmID(Context ctx, List<Integer> ids) {
        prefs(ctx).edit().putString(Defines.KEY_LOCAL_PUSH, new JSONArray(ids).toString()).apply();
    }

    public static void removeAlarmID(Integer id) {
        List<Integer> ids = loadListAlarmID(context);
        ids.remove(id);
        saveListAlarmID(context, ids);
    }

    /**
     * The local pushes an older version scheduled with AlarmManager (content and timer).
     */
    public static ArrayList<BootInfo.LocalPush> loadAlarmContent(Context ctx) {
        ArrayList<BootInfo.LocalPush> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(ctx).getString(Defines.KEY_LOCAL_PUSH_CONTENT, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                result.add(new BootInfo.LocalPush(item.optString("content"), item.optLong("timer")));
            }
        } catch (JSONException e) {
            throwException(e);
        }
        return result;
    }

    public static void removeAllAlarmContent(Context ctx) {
        prefs(ctx).edit().remove(Defines.KEY_LOCAL_PUSH_CONTENT).apply();
    }

    /**
     * Drops an alarm of an older version: its id leaves the stored list (setWorkerManager records
     * it again for WorkManager).
     */
    public static void cancelAlarmManager(Context ctx, int id) {
        List<Integer> ids = loadListAlarmID(ctx);
        ids.remove(Integer.valueOf(id));
        saveListAlarmID(ctx, ids);
    }

    public static void setWorkerManager(String content, long timer, int id) {
        setWorkerManager(context, content, timer, id);
    }

    /**
     * Schedules PinWorker daily at timer's time of day (timer in epoch milliseconds), first at its
     * next occurrence, as unique work for id, and records id.
     */
    public static void setWorkerManager(Context ctx, String content, long timer, int id) {
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(timer);
        next.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (next.before(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        Data data = new Data.Builder()
                .putString("content", content)
                .putLong("timer", timer)
                .putInt("id", id)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PinWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(next.getTimeInMillis() - now.getTimeInMillis(), TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build();
        workManager(ctx).enqueueUniquePeriodicWork(WORK_PREFIX + id, ExistingPeriodicWorkPolicy.REPLACE, request);
        List<Integer> ids = loadListAlarmID(ctx);
        if (!ids.contains(id)) {
            ids.add(id);
            saveListAlarmID(ctx, ids);
        }
    }

    /**
     * WorkManager, set up with its default configuration on first use.
     */
    private static synchronized WorkManager workManager(Context ctx) {
        try {
            return WorkManager.getInstance(ctx);
        } catch (IllegalStateException notInitialized) {
            WorkManager.initialize(ctx.getApplicationContext(), new Configuration.Builder().build());
            return WorkManager.getInstance(ctx);
        }
    }

    public static Operation cancelWorkManager(int id) {
        return workManager(context).cancelUniqueWork(WORK_PREFIX + id);
    }

    // MARK: - Time

    /**
     * Now in epoch seconds.
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getDateString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static String getDate2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /**
     * A date given in epoch seconds, as dd/MM/yyyy.
     */
    public static String getDate(long seconds) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(seconds * 1000));
    }

    public static String convertMillisToTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    // MARK: - Network and device

    public static String getIpAddress(Context ctx) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            printLog("IP address unavailable: " + e.getMessage());
        }
        return "";
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"...), "" when offline.
     */
    public static String getNetworkType(Context ctx) {
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs a command (split at spaces, no shell) and returns what it printed.
     */
    public static String executeCmd(String cmd) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmd.split(" "));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            process.waitFor();
        } catch (Exception e) {
            printLog("Command failed: " + e.getMessage());
        }
        return output.toString();
    }

    // MARK: - Data

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            throwException(e);
            return "";
        }
    }

    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean hasItems(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    throwException(e);
                }
            }
        }
        return json;
    }

    /**
     * A JSON body as plain Java data: objects become Maps, arrays Lists, JSON null becomes null.
     */
    public static Object parseData(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, parseData(object.opt(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(parseData(array.opt(i)));
            }
            return list;
        } else if (json == JSONObject.NULL) {
            return null;
        }
        return json;
    }

    /**
     * The host of a URL ("" when it has none).
     */
    public static String getUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * The parameters as one URL-safe path segment: Base64 (URL-safe, unpadded) of their JSON.
     */
    public static String generateShareParam(HashMap<String, String> params) {
        String json = new JSONObject(params).toString();
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    // MARK: - Login channels and form checks

    public static LoginInfo getLoginInfo(String type) {
        if (BaseLoginViewController.s_loginChannels != null && type != null) {
            for (LoginInfo info : BaseLoginViewController.s_loginChannels) {
                if (type.equalsIgnoreCase(info.type)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static LoginInfo getLoginInfoFromName(String name) {
        if (BaseLoginViewController.s_loginChannels != null && name != null) {
            for (LoginInfo info : BaseLoginViewController.s_loginChannels) {
                if (name.equalsIgnoreCase(info.name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * null when the email is well formed, else the message to show.
     */
    public static String checkEmail(String email) {
        if (email == null || !android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return getString(R.string.invalidEmailMessage);
        }
        return null;
    }

    /**
     * null when the password has 6 to 32 characters, else the message to show.
     */
    public static String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 32) {
            return getString(R.string.invalidPasswordMessage);
        }
        return null;
    }

    public static String confirmPassword(String password, String confirm) {
        if (password == null || !password.equals(confirm)) {
            return getString(R.string.passwordNotMatchMessage);
        }
        return null;
    }

    // MARK: - UI

    /**
     * The string in the SDK's language.
     */
    public static String getString(int resId) {
        return LocaleHelper.wrap(context, LocaleHelper.getLanguage(context)).getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return LocaleHelper.wrap(context, LocaleHelper.getLanguage(context)).getString(resId, args);
    }

    /**
     * Inflates a layout with the current activity (its theme), else the application context.
     */
    public static View createView(int layoutId) {
        Activity act = getActivity();
        return LayoutInflater.from(act != null ? act : context).inflate(layoutId, null);
    }

    public static void showAlert(String message) {
        showAlert(null, message, getString(R.string.ok), null);
    }

    public static void showAlert(String message, int buttonRes, GTDialog.GTDialogAction action) {
        showAlert(null, message, getString(buttonRes), action);
    }

    public static void showAlert(String title, String message, String button, GTDialog.GTDialogAction action) {
        showDialog(title, message, new String[]{button}, new GTDialog.GTDialogAction[]{action});
    }

    public static void showAlert(String title, String message, String button1, GTDialog.GTDialogAction action1, String button2, GTDialog.GTDialogAction action2) {
        showDialog(title, message, new String[]{button1, button2}, new GTDialog.GTDialogAction[]{action1, action2});
    }

    /**
     * A GTDialog on the current activity, buttons in the given order; with no activity the
     * message is only logged.
     */
    private static void showDialog(String title, String message, String[] buttons, GTDialog.GTDialogAction[] actions) {
        runOnMainThread(() -> {
            Activity act = getActivity();
            if (act == null || act.isFinishing()) {
                printLog("No activity for the alert: " + message);
                return;
            }
            GTDialog.Builder builder = new GTDialog.Builder(act);
            builder.setTitle(title);
            builder.setMessage(message);
            for (int i = 0; i < buttons.length; i++) {
                builder.setPositiveButton(buttons[i], actions[i]);
            }
            GTDialog dialog = new GTDialog(act);
            dialog.setBuilder(builder);
            dialog.show();
        });
    }

    /**
     * Lists the SDK's languages by their own names; the chosen code goes to the listener.
     */
    public static void showChooseLanguageDialog(DialogPickItem listener) {
        runOnMainThread(() -> {
            Activity act = getActivity();
            if (act == null) {
                return;
            }
            String[] names = new String[lang.size()];
            for (int i = 0; i < names.length; i++) {
                Locale locale = Locale.forLanguageTag(lang.get(i));
                names[i] = locale.getDisplayLanguage(locale);
            }
            new AlertDialog.Builder(act)
                    .setItems(names, (dialog, which) -> listener.onPicked(lang.get(which)))
                    .show();
        });
    }

    /**
     * The loading overlay of the SDK's screen (GTSDK.showHub / hideHud).
     */
    public static void showLoading() {
        if (GTSDK.shared != null && MainActivity.currentActivity != null) {
            GTSDK.shared.showHub();
        }
    }

    public static void dismissLoading() {
        if (GTSDK.shared != null) {
            GTSDK.shared.hideHud();
        }
    }

    // MARK: - Google tokens

    /**
     * Fetches an OAuth access token for the signed-in Google account with this email off the main
     * thread (the Play services call may not run on it); the listener hears on the main thread.
     */
    public static void getGoogleAccessToken(final String email, final GetAccessTokenListener listener) {
        final Context ctx = context;
        new Thread(() -> {
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(ctx, email, "oauth2:profile email");
            } catch (Exception e) {
                printLog("Google access token unavailable: " + e.getMessage());
            }
            final String accessToken = token;
            runOnMainThread(() -> {
                if (accessToken != null) {
                    listener.onSuccess(accessToken);
                } else {
                    listener.onError();
                }
            });
        }).start();
    }

    /**
     * Drops the token from Play services' cache, off the main thread, so the next fetch gets a new one.
     */
    public static void clearGoogleAccessToken(final String accessToken) {
        final Context ctx = context;
        new Thread(() -> {
            try {
                GoogleAuthUtil.clearToken(ctx, accessToken);
            } catch (Exception e) {
                printLog("Google access token not cleared: " + e.getMessage());
            }
        }).start();
    }

    // MARK: - Logging and errors

    public static void printLog(String message) {
        Log.d(Log.TAG, message);
    }

    public static void printStackTraces() {
        Log.d(Log.TAG, android.util.Log.getStackTraceString(new Throwable()));
    }

    /**
     * Reports an error the SDK can go on after: it is logged (always) and the caller continues.
     */
    public static void throwException(Exception exception) {
        android.util.Log.e(Log.TAG, String.valueOf(exception.getMessage()), exception);
    }
}
