/*
 * Resolves the device's country and language. A stored IPInfo under "RESPONSEIP" is returned
 * without any network call; otherwise the FilterIP.active request is sent, and its answer sets the
 * country and default language in GTSDK.shared.gameInfo, is stored, and updates the AIHelp
 * language when that library is present. Failures in retry mode re-send the request with the same
 * counting scheme as the bootstrap request.
 */
package vng.com.gtsdk.core.network.request;

import java.util.HashMap;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class RequestCountrySynchronize extends SynchronizeBlock<IPInfo> {
    private int requestFilterIPTimes = 0;
    private int FILTER_IP_REQUEST_TIMES = 3;

    @Override
    protected void requestAPI(RequestListenerSynchronize<IPInfo> requestListener, boolean isRetry) {
        // Once a response has been stored, this code never sends the request again and returns the
        // stored copy every time.
        IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
        if (ipInfo != null) {
            requestListener.success(ipInfo);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("do", "FilterIP.active");
            params.put("os", "android");
            params.put("package_name", Utils.getContext().getPackageName());
            params.put("network", "");
            params.put("pay_3", "");
            params.put("sdk_version", GTSDK.getVersion());

            Request.post(Utils.getRootURL(), params, new RequestListener() {
                @Override
                public void success(JSONObject object) {
                    IPInfo ipInfo = new IPInfo(object);
                    //save country name to gameInfo
                    GTSDK.shared.gameInfo.country.name = ipInfo.country;
                    GTSDK.shared.gameInfo.country.country_code = ipInfo.country_code;
                    GTSDK.shared.gameInfo.country.country_login = ipInfo.country_login;
                    // An unsupported country language falls back to "en".
                    if (Utils.checkSupportLanguage(ipInfo.country_language)) {
                        GTSDK.shared.gameInfo.language.Default = Utils.convertLanguage(ipInfo.country_language);
                    } else {
                        GTSDK.shared.gameInfo.language.Default = "en";
                    }
                    Utils.saveModel(ipInfo, "RESPONSEIP");
                    // The class-presence check keeps the AIHelp call from running when that
                    // library is not on the classpath.
                    if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
                        String aiHelpLanguage = Utils.convertAIHelpLanguage(GTSDK.shared.gameInfo.language.Default);
                        AIHelpSupport.updateSDKLanguage(aiHelpLanguage);
                    }
                    requestListener.success(ipInfo);
                }

                @Override
                public void fail(Error error) {
                    if (isRetry) {
                        // In the first cycle counts 1 to 3 re-send and count 4 fails, so there are
                        // three re-sends. After the reset to 1 a later cycle gets two.
                        requestFilterIPTimes++;
                        if (requestFilterIPTimes <= FILTER_IP_REQUEST_TIMES) {
                            requestAPI(requestListener, true);
                        } else {
                            requestFilterIPTimes = 1;
                            requestListener.fail(error);
                        }
                    } else {
                        requestListener.fail(error);
                    }

                }
            });
        }
    }
}
