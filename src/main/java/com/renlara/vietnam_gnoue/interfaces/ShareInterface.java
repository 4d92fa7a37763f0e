/*
 * Contract for opening a social plugin from an activity, with its options carried in SocialParams.
 */
package com.renlara.vietnam_gnoue.interfaces;

import android.app.Activity;

import com.meltevia.integrate.bean.SocialParams;

public interface ShareInterface {

    void socialPlugin(Activity activity, SocialParams params);
}
