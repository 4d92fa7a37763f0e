/*
 * Creates a product-list adapter by class name on the first request, then forwards each lookup to
 * it with the caller's activity and listener. If no adapter is produced, the request is dropped
 * and the listener is never called.
 */
package vng.com.gtsdk;

import android.app.Activity;

import java.util.List;

import vng.com.gtsdk.gtpaymentkit.adapter.BaseProductListAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

public class ProductList {
    private static final String PRODUCT_LIST_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.ProductListAdapter";
    private static BaseProductListAdapter pAdapter = null;

    public static void getProductList(Activity mActivity, List<String> productIdList, final ProductListListener listener) {
        if (pAdapter == null) {
            pAdapter = BaseProductListAdapter.create(PRODUCT_LIST_ADAPTER_CLASS);
        }

        if (pAdapter != null) {
            pAdapter.getProductList(mActivity, productIdList, listener);
        }

    }

}
