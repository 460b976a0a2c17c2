/*
 * Stand-in for Google Play Billing. It connects only where the device has the Play Store
 * (com.android.vending) installed, and answers unpaid: a product or a purchase exists only where a
 * test's own call put it, in "products" (by SKU) or "paid" (by SKU, to be handed over by the next
 * purchase flow for it). Owned purchases are kept in "owned" by purchase token until consumed.
 * Answers come on the main thread; each call is written to the log, tag "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final String TAG = "BillingClient";
    public static final Map<String, SkuDetails> products = new HashMap<>();
    public static final Map<String, Purchase> paid = new HashMap<>();
    public static final Map<String, Purchase> owned = new LinkedHashMap<>();

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; in the library, build() throws unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // The library's build() throws when no listener is set; this stub builds with a null
            // listener.
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        try {
            // The library binds to the Play billing service and may call
            // onBillingServiceDisconnected later. Here, readiness only reflects whether the Play
            // Store package is installed, and that callback is never made.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            ready = true;
        } catch (PackageManager.NameNotFoundException e) {
            ready = false;
        }
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        Log.d(TAG, "startConnection: " + code);
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(code, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        Log.d(TAG, "querySkuDetailsAsync " + params.skus);
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(code, ""), ready ? found : null));
    }

    /** The flow opens when the client is ready; what the user did comes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        Log.d(TAG, "launchBillingFlow " + sku + " for " + params.obfuscatedAccountId);
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "");
        }
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (code != BillingResponseCode.ITEM_ALREADY_OWNED && paid.containsKey(sku)) {
            Purchase purchase = paid.remove(sku);
            owned.put(purchase.getPurchaseToken(), purchase);
            code = BillingResponseCode.OK;
            purchases = Collections.singletonList(purchase);
        }
        final BillingResult result = new BillingResult(code, "");
        final List<Purchase> updated = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(result, updated));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        Log.d(TAG, "queryPurchasesAsync " + skuType + ": " + owned.keySet());
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<Purchase> purchases = new ArrayList<>(owned.values());
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(code, ""), purchases));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        Log.d(TAG, "consumeAsync " + token + ": " + code);
        mainHandler.post(() -> consumeListener.onConsumeResponse(new BillingResult(code, ""), token));
    }
}
