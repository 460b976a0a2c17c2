/*
 * Robolectric tests of the in-app store between the game script and Google Play Billing, driven
 * through the billing stub's static maps. Before each test, all nine price tiers are registered as
 * products and the activity starts with the Play Store installed. send() then delivers numbered
 * script commands: 16 queries products, 17 launches a purchase for a SKU with an order JSON, and
 * 18 consumes by store order id. Results are checked through log lines, toasts and
 * BillingClientPurchase.getProductInfo.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.inapp.BillingClientPurchase;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends GameTest {

    private static final String[] TIERS = {"0.99", "4.99", "9.99", "19.99", "24.99", "29.99", "39.99", "49.99", "99.99"};

    /**
     * The stub's maps are static and outlive a test, so they are cleared first; a purchase left in
     * owned would make the next purchase flow for its SKU answer ITEM_ALREADY_OWNED.
     */
    @Before
    public void openStore() throws JSONException {
        BillingClient.products.clear();
        BillingClient.paid.clear();
        BillingClient.owned.clear();
        for (String tier : TIERS) {
            product("com.galmevan.pas." + tier);
        }
        start("com.android.vending");
    }

    private static void product(String sku) throws JSONException {
        // Every tier gets the same price, $4.99 or 4990000 micros, so a revenue that differs per
        // tier can only come from the SKU.
        BillingClient.products.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"Gems\",\"description\":\"A bag\"}"));
    }

    private static Purchase purchase(String orderId, String sku, int state) throws JSONException {
        // purchaseState 0 counts as purchased and 4 as pending. The note and the signature contain
        // a space, parentheses and + / = ~ ! so that the escaping in the verify call is exercised.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + orderId + "\",\"note\":\"a b(c)\"}", "sig+/=~!");
    }

    private void buy(String orderId, String sku, int state) throws JSONException {
        // The product query has to come first so the store holds SkuDetails for the SKU. The paid
        // entry is then handed over by the flow that command 17 opens.
        send(16);
        BillingClient.paid.put(sku, purchase(orderId, sku, state));
        send(17, sku, "{\"gameOrderid\":\"g-" + orderId + "\"}");
    }

    @Test
    public void productQueryFillsProductInfoAndTellsTheScript() throws JSONException {
        send(16);
        assertEquals("$4.99", BillingClientPurchase.getProductInfo("com.galmevan.pas.29.99").getString("price"));
        assertTrue(BillingClientPurchase.getProductInfo().contains("\"price_amount_micros\":4990000"));
        assertTrue(logs("evalString").contains("JoyE.SDKManager.IAP.setProductInfo();"));
    }

    @Test
    public void aPartialProductAnswerDoesNotTellTheScript() {
        // With one of the nine SKUs missing, the other eight are still stored, but setProductInfo
        // is only evaluated when the answer is complete.
        BillingClient.products.remove("com.galmevan.pas.99.99");
        send(16);
        assertNull(BillingClientPurchase.getProductInfo("com.galmevan.pas.99.99"));
        assertTrue(BillingClientPurchase.getProductInfo().contains("com.galmevan.pas.49.99"));
        assertFalse(logs("evalString").contains("JoyE.SDKManager.IAP.setProductInfo();"));
    }

    @Test
    public void purchaseIsSentToTheScriptForVerification() throws JSONException {
        buy("GPA.1", "com.galmevan.pas.4.99", 0);
        assertTrue(logs("BillingClient").contains("launchBillingFlow com.galmevan.pas.4.99 for g-GPA.1"));
        // Both arguments are percent-escaped: in the JSON, a space becomes %20; in the signature,
        // + / = become %2B %2F %3D, while ( ) ~ ! stay as written.
        assertTrue(logs("evalString").contains("ww3logic.pay.verifyGooglepay(\"%7B%22orderId%22%3A%22GPA.1%22%2C%22productId%22%3A%22"
                + "com.galmevan.pas.4.99%22%2C%22purchaseState%22%3A0%2C%22purchaseToken%22%3A%22token-GPA.1%22%2C%22note%22%3A%22"
                + "a%20b(c)%22%7D\", \"sig%2B%2F%3D~!\");"));
    }

    @Test
    public void unpaidAndPendingPurchasesAreNotProcessed() throws JSONException {
        send(16);
        // With nothing in paid, the flow answers USER_CANCELED and is only logged. The following
        // buy uses purchaseState 4, which is pending, and is not verified either.
        send(17, "com.galmevan.pas.9.99", "{\"gameOrderid\":\"g-1\"}");
        buy("GPA.2", "com.galmevan.pas.9.99", 4);
        assertFalse(logs("evalString").toString().contains("verifyGooglepay"));
        assertTrue(logs("NativeHelper").contains("onPurchasesUpdated: User canceled the purchase"));
    }

    @Test
    public void purchaseBeforeBillingIsReadyShowsTheNotice() throws JSONException {
        // With the billing wrapper disposed, command 17 finds no instance and shows the
        // pay_google_notice_2 toast instead.
        BillingClientPurchase.dispose();
        assertNull(BillingClientPurchase.instance);
        send(17, "com.galmevan.pas.4.99", "{\"gameOrderid\":\"g-1\"}");
        assertEquals(activity.getString(com.galmevan.pas.R.string.pay_google_notice_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consumeReportsTheRevenueOnce() throws JSONException {
        buy("GPA.3", "com.galmevan.pas.39.99", 0);
        // An order id that matches no owned purchase leads to no consume call at all.
        send(18, "unknown-order");
        assertFalse(logged("BillingClient", "consumeAsync"));
        send(18, "GPA.3");
        assertTrue(logged("BillingClient", "consumeAsync token-GPA.3: 0"));
        assertTrue(logged("AppsFlyerLib", "logEvent af_purchase ", "af_revenue=39.99", "af_order_id=GPA.3", "af_currency=USD"));
        // The second consume of GPA.3 finds its token already gone, so af_purchase is counted
        // exactly once in the AppsFlyer log.
        send(18, "GPA.3");
        assertEquals(1, logs("AppsFlyerLib").toString().split("af_purchase").length - 1);
    }

    @Test
    public void revenueFollowsThePriceTierInTheSku() throws JSONException {
        for (String tier : TIERS) {
            // The billing flow is bypassed here. The revenue is taken from the tier at the end of
            // the SKU, so a SKU ending in .19.99 logs af_revenue=19.99, whatever the product's
            // price.
            activity.sendPurchaseEvent(purchase("o-" + tier, "com.galmevan.pas." + tier, 0));
            assertTrue(tier, logged("AppsFlyerLib", "logEvent af_purchase ", "af_revenue=" + tier + ",", "o-" + tier));
        }
        // A SKU that is only ".4.99" still logs a purchase, but with revenue 0.99, not 4.99.
        activity.sendPurchaseEvent(purchase("o-x", ".4.99", 0));
        assertTrue(logged("AppsFlyerLib", "logEvent af_purchase ", "af_revenue=0.99", "o-x"));
    }

    @Test
    public void resumeRequeriesOwnedPurchases() throws JSONException {
        buy("GPA.4", "com.galmevan.pas.0.99", 0);
        BillingClientPurchase instance = BillingClientPurchase.instance;
        // Resuming makes the app query owned purchases again. GPA.4 was never consumed, so it is
        // verified a second time. idle() runs the main-looper posts through which the stub
        // answers.
        controller.pause().resume();
        idle();
        assertTrue(instance == BillingClientPurchase.instance);
        assertEquals(2, logs("evalString").toString().split("verifyGooglepay").length - 1);
    }
}
