/*
 * The channel's answer to the back key: 0 lets the game show its own exit dialog; another code
 * means the channel has ended the game.
 */
package com.meltevia.integrate.callback;

public interface BackPressedCallBack {
    void onResult(int code);
}
