/*
 * Routes payment requests from the integration layer to PocketSDK.pay, unchanged and on the
 * caller's thread.
 */
package com.renlara.vietnam_gnoue;

import android.app.Activity;

import com.meltevia.integrate.adapter.PocketPayAdapter;
import com.meltevia.integrate.bean.PayParams;
import com.renlara.vietnam_gnoue.sdk.PocketSDK;

public class PocketBPay extends PocketPayAdapter {

    @Override
    public void pay(Activity context, PayParams param) {
        PocketSDK.getInstance().pay(context,param);
    }
}
