/*
 * Shares through GTFacebookSocial, choosing a photo or a link share from the SocialParams code.
 * Each outcome goes back to SDKHelper keyed by that same code. One listener serves both kinds of
 * share and reports cancel as a failure with a fixed message.
 */
package com.renlara.vietnam_gnoue.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltevia.integrate.bean.SocialParams;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.vietnam_gnoue.interfaces.ShareInterface;

import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

/**
 *  分享
 *
 */
public class ShareHelper implements ShareInterface {

    private static ShareHelper instance;

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    @Override
    public void socialPlugin(Activity context, final SocialParams params) {

        SocialListener<Object> socialListener = new SocialListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                SDKHelper.socialSuccess(params.getCode());
            }

            @Override
            public void onFail(String message) {
                SDKHelper.socialFail(params.getCode(),message);
            }

            @Override
            public void onCancel() {
                SDKHelper.socialFail(params.getCode(),"Cancel share !");
            }
        };

        // 根据code类型进行渠道分享
        switch (params.getCode()){
            // Code 6 shares the image file at getPhotoPath. A file that cannot be decoded, or an
            // exception while decoding, leaves bitmap null, which is reported as a failure through
            // the same listener.
            case 6:
                Bitmap bitmap = null;
                try {
                    bitmap  = BitmapFactory.decodeFile(params.getPhotoPath());
                }catch (Exception e){
                }
                if (bitmap != null){
                    GTFacebookSocial.sharePhoto(context, bitmap, "Hinh dep", socialListener);
                }else {
                    socialListener.onFail("bitmap is null ！");
                }
                break;
            // Code 7 shares a link with an empty second argument; any other code matches no case,
            // so nothing is shared and no callback fires.
            case 7:
                GTFacebookSocial.shareLink(context, params.getUrl(), "", params.getTitle(), params.getDesc(), socialListener);
                break;
        }
    }
}
