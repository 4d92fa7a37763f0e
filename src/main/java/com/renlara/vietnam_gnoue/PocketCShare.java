/*
 * Routes social sharing requests from the integration layer to PocketSDK.socialPlugin, unchanged
 * and on the caller's thread.
 */
package com.renlara.vietnam_gnoue;

import android.app.Activity;

import com.meltevia.integrate.adapter.PocketShareAdapter;
import com.meltevia.integrate.bean.SocialParams;
import com.renlara.vietnam_gnoue.sdk.PocketSDK;

public class PocketCShare extends PocketShareAdapter {

    @Override
    public void socialPlugin(Activity context, SocialParams param) {
        PocketSDK.getInstance().socialPlugin(context,param);
    }
}
