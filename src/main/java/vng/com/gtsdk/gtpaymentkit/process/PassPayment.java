/*
 * The payment server client BasePassPayment.getInstance makes; it keeps the base behaviour.
 */
package vng.com.gtsdk.gtpaymentkit.process;

public class PassPayment extends BasePassPayment {
}
