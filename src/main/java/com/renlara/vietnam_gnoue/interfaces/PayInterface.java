/*
 * Contract for starting a payment from an activity, with the order details carried in PayParams.
 */
package com.renlara.vietnam_gnoue.interfaces;

import android.app.Activity;

import com.meltevia.integrate.bean.PayParams;

public interface PayInterface {

	void pay(Activity activity, PayParams payParams);
}
