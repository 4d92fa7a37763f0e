/*
 * Callback that hands back a single integer error code.
 */
package com.renlara.vietnam_gnoue.interfaces;

public interface BackCallBack {

	void onResult(int errCode);
}
