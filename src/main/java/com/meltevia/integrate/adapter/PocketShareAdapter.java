/*
 * The channel's sharing, which MelteviaSDK.socialPlugin hands on.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;

import com.meltevia.integrate.bean.SocialParams;

public abstract class PocketShareAdapter {

    public abstract void socialPlugin(Activity context, SocialParams param);
}
