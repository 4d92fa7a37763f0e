/*
 * The channel's payment, which MelteviaSDK.pay hands on.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;

import com.meltevia.integrate.bean.PayParams;

public abstract class PocketPayAdapter {

    public abstract void pay(Activity context, PayParams param);
}
