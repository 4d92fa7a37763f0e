/*
 * Outcome of BasePassPayment.createOrder: the order made on the billing server, or its message.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;

public interface CreateOrderCallback {
    void createSuccess(OrderEntity order);

    void createFail(String message);
}
