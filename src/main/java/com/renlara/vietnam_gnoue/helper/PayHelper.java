/*
 * Starts a purchase through GTPaymentManager. pay rejects a null activity or missing role data,
 * and channelPay checks for a current GT user and builds a PaymentInfo with transformPayParams.
 * The PaymentListener then reports the outcome to SDKHelper. Every early rejection uses
 * UNKNOWN_ERROR, while cancel and GT failure use -1.
 */
package com.renlara.vietnam_gnoue.helper;

import android.app.Activity;

import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.vietnam_gnoue.interfaces.PayInterface;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

/**
 * 支付
 *
 */
public class PayHelper implements PayInterface {


    /**
     * Code passed to SDKHelper.payFail for every local validation failure.
     */
    private static final int UNKNOWN_ERROR = 111101;

    private static PayHelper instance;

    public static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    @Override
    public void pay(final Activity activity, final PayParams payParams) {
        if (activity == null) {
            SDKHelper.payFail(UNKNOWN_ERROR, "context is null");
            return;
        }
        if (payParams == null || payParams.getRoleParams() == null) {
            SDKHelper.payFail(UNKNOWN_ERROR, "param is null");
            return;
        }

        channelPay(activity, payParams);
    }

    /**
     *  支付
     */
    private void channelPay(Activity activity, final PayParams param) {

        if (GTSDK.currentUserInfo() == null) {
            SDKHelper.payFail(UNKNOWN_ERROR, "UserID null");
            return;
        }
        PaymentInfo paymentInfo = transformPayParams(param);

        if(paymentInfo == null){
            SDKHelper.payFail(UNKNOWN_ERROR, "PayParams transform error");
            return;
        }

        GTPaymentManager.pay(activity, paymentInfo, new PaymentListener() {
            @Override
            public void onSuccess() {
                // The same PayParams the game passed in is handed back on success.
                SDKHelper.paySuccess(param);
            }

            @Override
            public void onProcessing() {
            }

            @Override
            public void onCancel() {
                SDKHelper.payFail(-1, "pay cancel !");
            }

            @Override
            public void onFail(String exception) {
                SDKHelper.payFail(-1, exception);
            }
        });
    }

    /**
     *  转换 vng参数
     */
    private PaymentInfo transformPayParams(PayParams param) {
        // Any exception during conversion yields null instead of propagating.
        try {
            RoleParams roleParams = param.getRoleParams();
            PaymentInfo paymentInfo = new PaymentInfo();
            paymentInfo.setUserID( GTSDK.currentUserInfo().userId );
            paymentInfo.setServerID(roleParams.getServerId());
            paymentInfo.setRoleID(roleParams.getRoleId());
            paymentInfo.setAddInfo(param.getGameExInfo());

            // Should the money value be non-numeric text, Double.valueOf throws and the catch
            // turns the whole conversion into null.
            paymentInfo.setAmount( Double.valueOf(param.getMoney()) );
            paymentInfo.setAppTransID(param.getOrderId());
            paymentInfo.setItemID(param.getProductId());
            paymentInfo.setItemDisplayName(param.getProductName());
            return paymentInfo;
        }catch (Exception e){
            return null;
        }
    }
}
