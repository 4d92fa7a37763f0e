/*
 * Tests purchases, product prices and pre-registration rewards through GTPaymentManager after INIT
 * and a saved login. Setup resets the SDK and payment singletons by reflection so state from an
 * earlier test does not carry over, grants every manifest permission, runs the PermissionActivity
 * that INIT starts and waits for the bootstrap. pay and tapOk go in pairs: pay opens the SDK
 * screen and waits for its alert, and tapOk presses OK and ends that screen. Server calls are
 * counted from target/stubs/received.jsonl, and unconsumed store purchases are counted through
 * owned.
 */
package vng.com.gtsdk.gtpaymentkit;

import static vng.com.gtsdk.SdkTestCase.stub;
import static vng.com.gtsdk.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.ProductList;
import vng.com.gtsdk.SdkTestCase;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.CreateOrderCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.model.OrderEntity;
import vng.com.gtsdk.gtpaymentkit.model.PurchaseFrom;
import vng.com.gtsdk.gtpaymentkit.process.PassPayment;
import vng.com.gtsdk.gtpaymentkit.process.StorePayment;

/**
 * Payment jobs (E1-E3) after INIT and a login, against the Play Billing stand-in and the stand-in
 * billing and event servers (stubs/server/routes/billing.py).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentKitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * SDK screens opened by pay, oldest first; tapOk ends them in the same order.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();
    private Activity game;
    private String userId;

    @Before
    public void initAndLogin() throws Exception {
        GTSDK.shared = null;
        GTPaymentManager.shared = null;
        MainActivity.currentActivity = null;
        // Each entry is a class name followed by a static field name; the field ending in "Status"
        // is reset to an idle permission state and the rest to null.
        for (String singleton : new String[]{"vng.com.gtsdk.GTPaymentManager.pAdapter", "vng.com.gtsdk.ProductList.pAdapter",
                "vng.com.gtsdk.gtpaymentkit.process.StorePayment.instance", "vng.com.gtsdk.gtpaymentkit.process.RetryReceipt.instance",
                "vng.com.gtsdk.gtpaymentkit.process.StackReceiptInfo.instance", "vng.com.gtsdk.gtpaymentkit.process.BasePassPayment.instance",
                "vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter.WALLET_URL", "vng.com.gtsdk.GTSDK.permissionRequestStatus"}) {
            // Splits at the last dot, so "vng.com.gtsdk.GTPaymentManager.pAdapter" gives the class
            // vng.com.gtsdk.GTPaymentManager and the field pAdapter.
            int dot = singleton.lastIndexOf('.');
            Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, singleton.endsWith("Status") ? new IPermissionRequestStatus.PermissionRequestIdle() : null);
        }
        SdkTestCase.clearRequestBlocks();
        Utils.setContext(app);
        Utils.setActivity(null);
        // Grants every permission the manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GTSDK.INIT(game, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                heard.add("init");
            }

            @Override
            public void onFail(int code, String message) {
                heard.add("init failed " + code);
            }
        });
        // INIT starts PermissionActivity, and INIT goes on only once it runs; the bootstrap is
        // then saved asynchronously, so the test waits for BOOTSTRAP.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> Utils.loadString("BOOTSTRAP") != null);
        UserInfo user = new UserInfo();
        // A user id built from the current time, so records from earlier runs in the shared
        // received log never match it.
        userId = "u" + System.currentTimeMillis();
        user.userId = userId;
        user.displayName = "Payer";
        user.sessionId = "s-" + userId;
        user.type = 5;
        user.save();
        assertEquals(Arrays.asList("init"), heard);
        heard.clear();
    }

    @After
    public void unpaid() throws Exception {
        // Puts BillingClient back to unpaid, so each test starts with the store refusing payment.
        BillingClient.setPaidForTests(false);
        SdkTestCase.settle();
    }

    @Test
    public void payFailsUnpaidAndIsVerifiedAndConsumedWhenPaid() throws Exception {
        // Unpaid, the store cancels: heard gets the sk-9009 failure and no verification request
        // reaches the server.
        int verifications = count("billingiap/verifyPurchase");
        pay("gem_pack");
        tapOk();
        assertEquals(verifications, count("billingiap/verifyPurchase"));

        // Paid, the purchase is verified once and consumed, so no purchase stays owned.
        BillingClient.setPaidForTests(true);
        pay("gem_pack");
        tapOk();
        assertEquals(Arrays.asList("fail The purchase was cancelled. [sk-9009]", "success"), heard);
        assertEquals(verifications + 1, count("billingiap/verifyPurchase"));
        assertEquals(0, owned().size());
    }

    @Test
    public void retryAnswerIsRetriedOnItsTimerAndResumeFindsUnconsumedPurchase() throws Exception {
        BillingClient.setPaidForTests(true);
        // With verify_retry set to 2, the first pay answers "not completed yet" after two
        // verification requests and leaves the purchase owned.
        stub("/settings", "{\"verify_retry\": 2}");
        int verifications = count("billingiap/verifyPurchase");
        pay("coin_pack");
        tapOk();
        assertEquals(Arrays.asList("fail The purchase is not completed yet"), heard);
        waitFor(() -> count("billingiap/verifyPurchase") == verifications + 2);
        // Real time passes 11 seconds without a third request; advancing the main looper 11
        // seconds runs the retry timer, which verifies a third time and consumes the purchase.
        long retryAt = System.currentTimeMillis() + 11000;
        assertEquals(1, owned().size());
        waitFor(() -> System.currentTimeMillis() > retryAt);
        assertEquals(verifications + 2, count("billingiap/verifyPurchase"));
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> count("billingiap/verifyPurchase") == verifications + 3);
        waitFor(() -> owned().isEmpty());

        // A purchase whose app went away before it heard the store: its order was made, it was
        // bought, and nothing verified or consumed it.
        List<ProductDetails> bought = new ArrayList<>();
        PaymentInfo info = paymentInfo("coin_pack");
        StorePayment.getInstance().checkItemInStore(info, new StorePayment.StorePaymentCheckListener() {
            @Override
            public void checkItemSuccess(ProductDetails detail) {
                PassPayment.getInstance().createOrder(info, detail, new CreateOrderCallback() {
                    @Override
                    public void createSuccess(OrderEntity order) {
                        StorePayment.getInstance().pay(detail, order, new StorePayment.StorePaymentPayListener() {
                            @Override
                            public void paySuccess(Purchase purchase, ProductDetails productDetails, PurchaseFrom from) {
                                bought.add(productDetails);
                            }

                            @Override
                            public void payFail(Purchase purchase, ProductDetails productDetails, String errorMessage, boolean isPending, PurchaseFrom from) {
                            }

                            @Override
                            public void paySkip(Purchase purchase, PurchaseFrom from) {
                            }
                        });
                    }

                    @Override
                    public void createFail(String message) {
                    }
                });
            }

            @Override
            public void checkItemFail(String errorMessage) {
            }
        });
        waitFor(() -> !bought.isEmpty());
        assertEquals(1, owned().size());
        // Going to the background and back starts the scan for unconsumed purchases.
        GTSDK.gtLifecycleListener.onMoveToBackground();
        GTSDK.gtLifecycleListener.onMoveToForeground();
        // The player buys the same product as the scan verifies it: told it is still being verified.
        pay("coin_pack");
        tapOk();
        // heard.get(1) holds the sk-9008 failure, because entry 0 is still the earlier "not
        // completed yet"; the scan then consumes the purchase, making four verifications in total.
        assertEquals("fail An earlier purchase of this item is still being verified. Please wait. [sk-9008]", heard.get(1));
        waitFor(() -> owned().isEmpty());
        assertEquals(verifications + 4, count("billingiap/verifyPurchase"));
    }

    @Test
    public void productListComesWithStorePrices() {
        List<vng.com.gtsdk.core.model.SkuDetails> products = new ArrayList<>();
        // Products come back in the order asked, so gem_pack is second; a price "$1.99" must give
        // priceAmountMicros 1990000, within 1.
        ProductList.getProductList(game, Arrays.asList("coin_pack", "gem_pack"), products::addAll);
        waitFor(() -> !products.isEmpty());
        assertEquals(2, products.size());
        assertEquals("gem_pack", products.get(1).sku);
        assertTrue(products.get(1).price.startsWith("$"));
        assertEquals(Double.parseDouble(products.get(1).price.substring(1)) * 1e6, Long.parseLong(products.get(1).priceAmountMicros), 1);
        assertEquals("USD", products.get(1).currency);
    }

    @Test
    public void preRegistrationRewardIsCheckedDeliveredAndConsumed() {
        // Trace: no reward, then a granted reward is found and delivered to r1; the next check
        // finds none, delivering again fails with sk-9011, and a fresh grant for the same role is
        // refused as already delivered.
        checkReward();
        BillingClient.grantPreRegistrationRewardForTests(app, "welcome_pack");
        checkReward();
        RewardInfo role = new RewardInfo(userId, "s1", "r1", "tx-" + userId);
        deliverReward(role);
        checkReward();
        deliverReward(role);
        BillingClient.grantPreRegistrationRewardForTests(app, "welcome_pack");
        deliverReward(role);
        assertEquals(Arrays.asList("reward false", "reward true", "delivered Reward delivered to r1", "reward false",
                "not delivered No pre-registration reward was found for this account. [sk-9011]",
                "not delivered This reward was already delivered"), heard);
        assertEquals(0, owned().size());
    }

    private void checkReward() {
        // Waits until the listener adds exactly its one entry past the count taken before the
        // call.
        int before = heard.size();
        GTPaymentManager.checkItemReward(new CheckHasRewardListener() {
            @Override
            public void onSuccess(boolean hasReward) {
                heard.add("reward " + hasReward);
            }

            @Override
            public void onError(String message) {
                heard.add("reward error " + message);
            }
        });
        waitFor(() -> heard.size() > before);
    }

    private void deliverReward(RewardInfo role) {
        int before = heard.size();
        GTPaymentManager.verifyRewared(role, new VerifyRewardListener() {
            @Override
            public void onFinishSuccess(String message) {
                heard.add("delivered " + message);
            }

            @Override
            public void onFinishFailToRetry(String message) {
                heard.add("retry " + message);
            }

            @Override
            public void onFinishFailNonRetry(String message) {
                heard.add("not delivered " + message);
            }
        });
        waitFor(() -> heard.size() > before);
    }

    private PaymentInfo paymentInfo(String itemId) {
        // nanoTime gives each payment its own transaction id; the user is the current session's
        // user and the role is r1.
        PaymentInfo info = new PaymentInfo("s1", itemId, "tx-" + System.nanoTime(), "", 1.0, itemId);
        info.setUserID(GTSDK.currentUserInfo().userId);
        info.setRoleID("r1");
        return info;
    }

    /**
     * Pays through GTPaymentManager, runs the SDK screen it opens and waits for its alert.
     */
    private void pay(String itemId) {
        GTPaymentManager.pay(game, paymentInfo(itemId), new PaymentListener() {
            @Override
            public void onSuccess() {
                heard.add("success");
            }

            @Override
            public void onProcessing() {
                heard.add("processing");
            }

            @Override
            public void onFail(String message) {
                heard.add("fail " + message);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        // The intent that pay started on the app, used to build and set up the SDK screen.
        Intent screen = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> sdk = Robolectric.buildActivity(MainActivity.class, screen).setup();
        // The screen is ready once its alert is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        screens.add(sdk);
    }

    /**
     * Taps the alert's OK, then ends the SDK screen it closed.
     */
    private void tapOk() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewButton)).getChildAt(0).performClick();
        // Idles the main looper so the work posted by the click runs and the screen finishes.
        ShadowLooper.idleMainLooper();
        ActivityController<MainActivity> sdk = screens.remove(0);
        assertTrue(sdk.get().isFinishing());
        sdk.pause().stop().destroy();
        // Clears recorded dialogs so the next pay waits for its own alert and not this one.
        ShadowDialog.reset();
    }

    private List<Purchase> owned() {
        // Queries owned purchases through StorePayment, waits for the asynchronous callback and
        // returns the first list it delivers.
        List<List<Purchase>> result = new ArrayList<>();
        StorePayment.getInstance().queryPurchasesAsync(result::add);
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    private static int count(String text) {
        try {
            // Counts the lines of the received-request log that contain text; if the file cannot
            // be read it returns 0, so a baseline taken before any request is 0.
            return (int) Files.readAllLines(Paths.get("target/stubs/received.jsonl"), StandardCharsets.UTF_8).stream()
                    .filter(line -> line.contains(text)).count();
        } catch (Exception e) {
            return 0;
        }
    }
}
