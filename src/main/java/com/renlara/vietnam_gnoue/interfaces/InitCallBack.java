/*
 * Callback with separate no-argument hooks for initialization success and failure.
 */
package com.renlara.vietnam_gnoue.interfaces;

public interface InitCallBack {

	void success();

	void fail();
}
