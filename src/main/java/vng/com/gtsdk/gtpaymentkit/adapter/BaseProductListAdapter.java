/*
 * Abstract loader of store product details for a list of item IDs, with results given through
 * ProductListListener; implementations are made from a class name.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.util.List;

import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public abstract class BaseProductListAdapter {
    public abstract void getProductList(Activity activity, List<String> itemIds, ProductListListener callback);

    /**
     * Returns null on any reflection or cast failure, the same way BasePaymentAdapter.create does.
     */
    public static BaseProductListAdapter create(String tag) {
        try {
            Class<?> clazz = Class.forName(tag);
            Constructor<?> ctor = clazz.getConstructor();
            ctor.setAccessible(true);
            return (BaseProductListAdapter) ctor.newInstance();
        } catch (Exception ex) {
            return null;
        }
    }
}
