/*
 * Connects the app to the Play Billing client, loads prices for a fixed set of in-app products,
 * launches purchases and passes completed purchases to the JavaScript layer for verification
 * before consuming them. All state is static: initIAB builds the client and the setup callback
 * sets mInited, and queryInventory and doPurchase only start initIAB and return while that flag is
 * false. A successful product query fills skusWithSkuDetails, productJson and theProductInfo and
 * then runs queryPurchases. Purchases in the PURCHASED state are stored in purchaseData by order
 * ID and sent to script; doConsume later looks one up, consumes its token, and the consume
 * callback removes it and reports the event.
 */
package com.android.inapp;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galmevan.pas.R;
import com.pridetra.AppMainUI;
import com.pridetra.CommonActivity;
import com.pridetra.ext.NativeHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through static members; the constructor just records the latest object in instance,
 * which initIAB creates on each call.
 */
public class BillingClientPurchase {
    // Billing client, connection, cached data
    private static BillingClient      billingClient;
    /**
     * Maps SKU to its details; its value stays null until the first successful product query, so
     * doPurchase returns silently before then. postValue delivers the value on the main thread, so
     * getValue right after a post may still return the old map.
     */
    public static MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();
    /**
     * Set true only by the setup callback and reset to false by dispose; it gates queryInventory
     * and doPurchase.
     */
    private static boolean            mInited = false;
    /**
     * Maps each SKU to an object holding price, productId, type, title, price_amount_micros,
     * price_currency_code and description; it is replaced whole on each successful query.
     */
    private static JSONObject         productJson = null;
    public static String              theProductInfo = null;
    /**
     * Keyed by the purchase's order ID; a later purchase with the same order ID replaces the
     * earlier entry.
     */
    private static HashMap<String, Purchase> purchaseData = new HashMap<String, Purchase>();
    public static BillingClientPurchase instance = null;

    public BillingClientPurchase() {
        instance = this;
    }

    /**
     * Builds a new client and starts an asynchronous connection each time it is called; mInited
     * only turns true later in onBillingSetupFinished, so a caller cannot use billing right after
     * this returns.
     */
    public static void initIAB() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                // Response codes with no case here, such as ERROR, are ignored without a log line.
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        // An OK result can still come with a null list, which is logged and
                        // skipped.
                        if (purchases == null) {
                            NativeHelper.log("onPurchasesUpdated: null purchase list");
                            return;
                        }
                        for (Purchase purchase : purchases) {
                            processPurchases(purchase);
                        }
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        NativeHelper.log("onPurchasesUpdated: The user already owns this item");
                        Toast.makeText(AppMainUI.getInstance(), "Product item already owned, unable to buy it again.", Toast.LENGTH_SHORT).show();
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        // Here we can log the user canceling the payment.
                        NativeHelper.log("onPurchasesUpdated: User canceled the purchase");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        // In case of developer error
                       NativeHelper.log("onPurchasesUpdated: Developer error means that Google Play "
                          + "does not recognize the configuration. If you are just getting started, "
                          + "make sure you have configured the application correctly in the "
                          + "Google Play Console. The SKU product ID must match and the APK you "
                          + "are using must be signed with release keys."
                       );
                       break;
                }
            }
        };

        // Pending purchases are allowed; processPurchases skips any purchase not yet in the
        // PURCHASED state, so a pending one is reported only once it reaches that state.
        billingClient = BillingClient.newBuilder(AppMainUI.getInstance()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        new BillingClientPurchase();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                NativeHelper.log("onBillingSetupFinished");
                // Set whatever response code the setup result carries.
                mInited = true;
            }

            @Override
            public void onBillingServiceDisconnected() {
                NativeHelper.log("onBillingServiceDisconnected.");
            }
        });
    }

    /**
     * Returns an empty string, never null, until a product query has succeeded.
     */
    public static String getProductInfo() {
        if (theProductInfo != null) {
            return theProductInfo;
        }
        return "";
    }

    /**
     * Returns null both before any query has succeeded and for a product ID absent from the last
     * result.
     */
    public static JSONObject getProductInfo(String productId) {
        if (productJson == null) {
            return null;
        }

        return productJson.optJSONObject(productId);
    }

    public static void queryInventory() {
        queryInventory(null);
    }

    /**
     * When billing is not set up yet, this starts setup and returns without querying, so the
     * caller has to call again later.
     */
    public static void queryInventory(List<String> skuList) {
        if (!mInited) {
            initIAB();
            NativeHelper.log("call queryInventory error. not init iap!!!");
            return;
        }

        final List<String> skuList2 = new ArrayList<String>();
        // Caller IDs come first and are not de-duplicated, so an ID equal to one of the fixed ones
        // counts twice in skuList2.size() but once in the details map, and the counts below will
        // not match.
        if (skuList != null && skuList.size() > 0) {
            skuList2.addAll(skuList);
        }
        // Nine fixed product IDs are always requested; with a null caller list the query covers
        // exactly these nine.
        skuList2.add("com.galmevan.pas.0.99");
        skuList2.add("com.galmevan.pas.4.99");
        skuList2.add("com.galmevan.pas.9.99");
        skuList2.add("com.galmevan.pas.19.99");
        skuList2.add("com.galmevan.pas.24.99");
        skuList2.add("com.galmevan.pas.29.99");
        skuList2.add("com.galmevan.pas.39.99");
        skuList2.add("com.galmevan.pas.49.99");
        skuList2.add("com.galmevan.pas.99.99");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList2).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                            List<SkuDetails> skuDetailsList) {

                if (billingResult == null) {
                    NativeHelper.log("onSkuDetailsResponse: null BillingResult");
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:

                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        // An empty map is posted, but productJson and theProductInfo keep their
                        // earlier values.
                        if (skuDetailsList == null) {
                            skusWithSkuDetails.postValue(Collections.<String, SkuDetails>emptyMap());
                            NativeHelper.log("onSkuDetailsResponse: "
                                    + "Expected " + skuList2.size() + ", "
                                    + "Found null SkuDetails. "
                                    + "Check to see if the SKUs you requested are correctly published "
                                    + "in the Google Play Console.");

                        } else {
                            // Restored purchases are requested before the product JSON is built,
                            // so their callbacks can run while this response is still being
                            // handled.
                            queryPurchases();
                            try {
                                Map<String, SkuDetails> newSkusDetailList = new HashMap<String, SkuDetails>();
                                productJson = new JSONObject();

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    JSONObject productInfo = new JSONObject();
                                    String sku = skuDetails.getSku();
                                    newSkusDetailList.put(sku, skuDetails);

                                    productInfo.put("price", skuDetails.getPrice());
                                    productInfo.put("productId", skuDetails.getSku());
                                    productInfo.put("type", skuDetails.getType());
                                    productInfo.put("title", skuDetails.getTitle());
                                    // The price in millionths of the currency unit; for example a
                                    // price of 0.99 gives 990000.
                                    productInfo.put("price_amount_micros", skuDetails.getPriceAmountMicros());
                                    productInfo.put("price_currency_code", skuDetails.getPriceCurrencyCode());
                                    productInfo.put("description", skuDetails.getDescription());

                                    productJson.put(sku, productInfo);
                                }

                                // This string is what getProductInfo() returns to the script side.
                                theProductInfo = productJson.toString();
                                NativeHelper.log(theProductInfo);

                                skusWithSkuDetails.postValue(newSkusDetailList);
                                int expectedSkuDetailsCount = skuList2.size();
                                int foundSkuDetailsCount = newSkusDetailList.size();

                                // Example: with no caller IDs, nine details found against nine
                                // requested means the script is told to read the product info;
                                // eight found only logs the gap.
                                if (foundSkuDetailsCount == expectedSkuDetailsCount) {
                                    NativeHelper.log("onSkuDetailsResponse: "
                                            + "Found " + foundSkuDetailsCount + " SkuDetails");
                                    // The script call is posted to the GL thread because the
                                    // JavaScript engine runs there, not on the billing callback
                                    // thread.
                                    CommonActivity.getInstance().runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.IAP.setProductInfo();");
                                        }
                                    });

                                } else {
                                    NativeHelper.log("onSkuDetailsResponse: "
                                            + "Expected " + expectedSkuDetailsCount + ", "
                                            + "Found " + foundSkuDetailsCount + " SkuDetails. "
                                            + "Check to see if the SKUs you requested are correctly published "
                                            + "in the Google Play Console.");
                                }
                            } catch (Exception e) {
                                NativeHelper.log(e);
                            }
                        }
                        break;
                    // These codes are only logged; nothing retries the query.
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    default:
                        NativeHelper.log("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                }
            }
        };

        // The result arrives in the listener above on a later callback.
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * The JSON is parsed before the setup check, so malformed itemJson or a missing gameOrderid
     * key throws JSONException even when billing is not ready.
     */
    public static void doPurchase(String skuName, String itemJson) throws JSONException {
        JSONObject jsonObj = new JSONObject(itemJson);
        String gameOrderId = jsonObj.getString("gameOrderid");
        if (!mInited) {
            initIAB();
            Context context = CommonActivity.getInstance();
            Toast.makeText(context, context.getString(R.string.pay_google_notice_2), Toast.LENGTH_SHORT).show();
            NativeHelper.log("call doPurchase error. not init iap!!!");
            return;
        }

        // Returns silently when no product query has succeeded or the SKU was not in its result.
        if (skusWithSkuDetails.getValue() == null) {
            return;
        }

        SkuDetails skuDetails = skusWithSkuDetails.getValue().get(skuName);
        if (skuDetails == null) {
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(gameOrderId)
                .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(AppMainUI.getInstance(), billingFlowParams).getResponseCode();
    }

    /**
     * Called both for new purchases and for purchases restored by queryPurchases, so the same
     * purchase can be sent to the script more than once.
     */
    public static void processPurchases(Purchase purchase) {
        if (purchase != null && Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
            final String orderId = purchase.getOrderId();
            NativeHelper.log("Purchase Finish by " + orderId);
            if (purchaseData.containsKey(orderId)) {
                purchaseData.remove(orderId);
            }
            purchaseData.put(orderId, purchase);
            // Verification runs on the GL thread, where the script bridge is used.
            AppMainUI.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Encode JSON and signature the way JavaScript's encodeURIComponent does
                        Cocos2dxJavascriptJavaBridge.evalString("ww3logic.pay.verifyGooglepay(\"" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~") + "\", \"" + URLEncoder.encode(purchase.getSignature(), "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%7E", "~") + "\");");
                    } catch (Exception e) {
                        NativeHelper.log(e);
                    }
                }
            });
        }
    }

    /**
     * Counts acknowledged and unacknowledged purchases in the list and logs both totals; a null
     * list throws.
     */
    private static void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int acknowledgedCounter = 0;
        int unacknowledgedCounter = 0;

        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                acknowledgedCounter++;
            } else {
                unacknowledgedCounter++;
            }
        }
        NativeHelper.log("logAcknowledgementStatus: acknowledged=" + acknowledgedCounter +
                " unacknowledged=" + unacknowledgedCounter
        );
    }

    /**
     * The readiness check only logs, and the query is issued anyway.
     */
    public static void queryPurchases() {

        if (!billingClient.isReady()) {
            NativeHelper.log("queryPurchases: BillingClient is not ready");
        }
        NativeHelper.log("queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                // Results other than OK are dropped without a log line.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchases == null) {
                        NativeHelper.log("queryPurchasesAsync: null purchase list");
                    } else {
                        for (Purchase purchase : purchases) {
                            processPurchases(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * The argument is matched against purchaseData keys, which are order IDs; with no match
     * nothing happens and nothing is consumed.
     */
    public static void doConsume(String gameOrderId) {
        NativeHelper.log("call doConsume by " + gameOrderId);
        if (gameOrderId != null && purchaseData.containsKey(gameOrderId)) {
            Purchase purchase = purchaseData.get(gameOrderId);

            // An entry whose purchase is null or carries a different order ID is removed without
            // being consumed.
            if (purchase == null || !gameOrderId.equals(purchase.getOrderId())) {
                purchaseData.remove(gameOrderId);
                return;
            }

            consumePurchase(purchase.getPurchaseToken());
        }
    }

    /**
     * Consumption runs asynchronously; purchaseData changes only in the callback and only on an OK
     * result.
     */
    public static void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Finds the first stored purchase with the consumed token, reports it through
                    // sendPurchaseEvent, then removes it through the iterator so the map can
                    // change during the loop.
                    Iterator<Map.Entry<String, Purchase>> iter = purchaseData.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Purchase> entry = iter.next();
                        if(entry.getValue().getPurchaseToken().equals(purchaseToken)) {
                            try {
                                AppMainUI.getInstance().sendPurchaseEvent(entry.getValue());
                            } catch (Exception e) {
                                NativeHelper.log(e);
                            }
                            iter.remove();
                            break;
                        }
                    }

                    // Logs the order IDs still waiting to be consumed.
                    iter = purchaseData.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Purchase> entry = iter.next();
                        NativeHelper.log("onConsumeResponselater:" + entry.getKey());
                    }
                }

            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Requires initIAB to have run, since billingClient is used here; after this, the next query
     * or purchase starts setup again.
     */
    public static void dispose() {
        NativeHelper.log("Destroying helper.");
        mInited = false;
        instance = null;
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
}
