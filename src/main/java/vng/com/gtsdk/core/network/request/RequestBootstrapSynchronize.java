/*
 * Fetches the bootstrap configuration, stores the raw JSON under "BOOTSTRAP", applies the
 * AppsFlyer minimum session gap, and reschedules local push work only when the server's local push
 * update time is newer than the stored one. With isRetry set, a failure falls back to the stored
 * configuration, or re-sends the request up to three more times. Callers reach it through
 * SynchronizeBlock.get and request, so concurrent callers share one request and its outcome.
 */
package vng.com.gtsdk.core.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.ItemProcessor;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class RequestBootstrapSynchronize extends SynchronizeBlock<BootInfo> {
    private final int BOOTSTRAP_REQUEST_TIMES = 3;
    /**
     * This instance field keeps its count across the re-sends of one cycle on the shared instance;
     * a success or running out sets it back to 0, so every cycle gets its three re-sends.
     */
    private int requestBootstrapTimes = 0;

    @Override
    protected void requestAPI(RequestListenerSynchronize<BootInfo> requestListener, boolean isRetry) {
        String packageName = Utils.getContext().getApplicationContext().getPackageName();
        Map<String, String> params = new HashMap<>();
        params.put("do", "Bootstrap.show");
        params.put("os", "android");
        params.put("package", packageName);
        params.put("sdk_version", GTSDK.shared.gameInfo.gameVersion);
        // The country name is written into gameInfo by RequestCountrySynchronize when its request
        // succeeds.
        params.put("country", GTSDK.shared.gameInfo.country.name);

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject object) {
                // A value of -1 means no earlier local push update time is known, which
                // setupLocalPush treats as never scheduled.
                long previoudUpdateTime = -1;
                String previousStr = Utils.loadString("BOOTSTRAP");
                try {
                    if(!TextUtils.isEmpty(previousStr)) {
                        // The earlier update time has to be read here, before the save below
                        // overwrites the stored configuration with the new response.
                        // A stored configuration without a local_push section throws, leaving -1.
                        previoudUpdateTime = new JSONObject(previousStr).getJSONObject("local_push").optLong("update_time", -1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.saveString(object.toString(), "BOOTSTRAP");
                requestBootstrapTimes = 0;
                if(GTSDK.shared != null) {
                    // The config listener is told of success before local push scheduling and
                    // before the synchronize listener is called.
                    GTSDK.shared.getConfigListener.onComplete(true);
                }

                BootInfo bootInfo = setAppsflyerTimeSession(object);
                setupLocalPush(bootInfo, previoudUpdateTime);
                requestListener.success(bootInfo);
            }

            @Override
            public void fail(Error error) {
                boolean isGetConfigSuccess = false;
                // Only retry mode uses the stored configuration or re-sends; otherwise the error
                // goes straight to the listener.
                if (isRetry) {
                    String bootstrap = Utils.loadString("BOOTSTRAP");
                    if (!TextUtils.isEmpty(bootstrap)) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(bootstrap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isGetConfigSuccess = true;
                        BootInfo bootInfo = setAppsflyerTimeSession(object);
                        // The listener still gets fail, but the error carries a BootInfo built
                        // from the stored configuration.
                        requestListener.fail(new RequestBootstrapErrorSynchronize(bootInfo));
                    } else {
                        requestBootstrapTimes++;
                        if (requestBootstrapTimes <= BOOTSTRAP_REQUEST_TIMES) {
                            // Each re-send that fails comes back into this branch, so the counter
                            // is what stops the loop.
                            requestAPI(requestListener, true);
                            // The re-send reports to the listeners once it ends.
                            return;
                        } else {
                            requestBootstrapTimes = 0;
                            requestListener.fail(error);
                        }
                    }
                } else {
                    requestListener.fail(error);
                }
                // The config listener reports success only when a stored configuration was used.
                if(GTSDK.shared != null) {
                    GTSDK.shared.getConfigListener.onComplete(isGetConfigSuccess);
                }
            }
        });
    }

    private BootInfo setAppsflyerTimeSession(JSONObject jsonObject) {
        BootInfo bootInfo = new BootInfo(jsonObject);

        // Only non-negative values are applied; a negative value leaves AppsFlyer's setting
        // unchanged.
        if (bootInfo.appsflyerTimeSession >= 0) {
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(bootInfo.appsflyerTimeSession);
        }
        return bootInfo;
    }

    private void setupLocalPush(BootInfo bootInfo, long previoudUpdateTime) {
        // Nothing to do when no push was ever scheduled and the new configuration lists none.
        if (previoudUpdateTime < 0 && bootInfo.localPush.size() == 0) {
            return;
        }
        // For example, a stored time of 100 with a new time of 100 returns here, while a new time
        // of 150 leads to rescheduling.
        if (previoudUpdateTime >= bootInfo.updateTimeLocalPush) {
            return;
        }

        /**
         * Get list all workID and cancel then delete in config
         */
        List<Integer> listDel = Utils.loadListAlarmID();

        // A one-element array lets the lambda record the highest stored alarm ID. With stored IDs
        // [3, 7] it ends at 7, so the new pushes get IDs 8, 9 and so on.
        int lastID[] = {0};
        ItemProcessor.from(listDel)
            .flatMap(
                    item -> {
                        lastID[0] = Math.max(lastID[0], item);
                        // Each stored ID is paired with the Operation returned by its cancel call.
                        return Pair.create(item, Utils.cancelWorkManager(item));
                    }
            ).flatMap(
                    item -> {
                        try {
                            // getResult().get() blocks until the cancel finishes, which is why the
                            // chain runs on a thread pool. A non-null result counts as cancelled;
                            // an exception gives false, and that ID stays in the stored list.
                            return Pair.create(item.first, item.second.getResult().get() != null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Pair.create(item.first, false);
                        }
                    }
            )
            .subscribeOn(Executors.newCachedThreadPool())
            .observeOn(command -> new Handler(Looper.getMainLooper()).post(command))
            .subscribe(new ItemProcessor.ItemConsumer<Pair<Integer, Boolean>>() {
                @Override
                public void onCompleted(List<Pair<Integer, Boolean>> lst) {
                    for (int i = 0; i < lst.size(); i++) {
                        if (lst.get(i).second) {
                            // Only IDs whose cancel was confirmed are removed from the stored
                            // list.
                            Utils.removeAlarmID(lst.get(i).first);
                        }
                    }

                    Utils.removeAllAlarmContent(Utils.getContext());

                    /**
                     * Query works and set them again.
                     */
                    for (int i = 0; i < bootInfo.localPush.size(); i++) {
                        // Timers are in seconds and are turned into milliseconds; a timer of 60
                        // becomes 60000.
                        Utils.setWorkerManager(bootInfo.localPush.get(i).content, bootInfo.localPush.get(i).timer * 1000l, lastID[0] + i + 1);
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                }
            });
    }
}
