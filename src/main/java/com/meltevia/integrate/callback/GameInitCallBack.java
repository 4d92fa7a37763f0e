/*
 * The game's answer to MelteviaSDK.initSDK.
 */
package com.meltevia.integrate.callback;

public interface GameInitCallBack {
    void initSuccess();

    void initFail(int errorCode, String errorMsg);

    /**
     * Extra data arrives as one string whose format this interface does not fix.
     */
    void exInfoBack(String exInfo);

    void localGoodsCallback(String localGoods);
}
