// Stand-in for Play Billing's client, which is not served; the Play Store's side is kept in the
// app's SharedPreferences. It connects OK and knows only the products that a test's own call to
// addProduct adds. A purchase flow answers unpaid (USER_CANCELED) unless a test's own call to
// setPaying pays; a paid one delivers a Purchase that stays owned until consumed, and buying it
// again meanwhile is ITEM_ALREADY_OWNED. An unknown token can't be consumed or acknowledged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
    public static final class ProductType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Defines only four response codes; codes that Play Billing has, such as SERVICE_DISCONNECTED,
     * do not exist here.
     */
    public static final class BillingResponseCode
    {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder
    {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Does nothing in this stub, which never produces pending purchases, while Play Billing's
         * call turns on support for them.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(store(context), listener);
        }
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder(context);
    }

    private static SharedPreferences store(Context context)
    {
        return context.getApplicationContext().getSharedPreferences("play-store", Context.MODE_PRIVATE);
    }

    /** For tests: the store lists this product, given as JSON (see ProductDetails). */
    public static void addProduct(Context context, String productJson) throws JSONException
    {
        store(context).edit().putString("product/" + new JSONObject(productJson).getString("productId"), productJson).apply();
    }

    /** For tests: whether purchase flows are paid. */
    public static void setPaying(Context context, boolean paying)
    {
        store(context).edit().putBoolean("paying", paying).apply();
    }

    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;

    private BillingClient(SharedPreferences store, PurchasesUpdatedListener listener)
    {
        this.store = store;
        this.listener = listener;
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return new BillingResult(responseCode, debugMessage);
    }

    private static String sign(String json)
    {
        try {
            // Stands in for the signature with a Base64 SHA-256 digest of the JSON, whereas Play
            // Billing's is an RSA signature made by Google Play.
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private ProductDetails product(String productId)
    {
        String json = store.getString("product/" + productId, null);
        try {
            return json == null ? null : new ProductDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Purchase> owned(String productType)
    {
        List<Purchase> purchases = new ArrayList<Purchase>();
        for (String key : store.getAll().keySet()) {
            if (!key.startsWith("owned/"))
                continue;
            String json = store.getString(key, null);
            try {
                Purchase purchase = new Purchase(json, sign(json));
                if (product(purchase.getProducts().get(0)).getProductType().equals(productType))
                    purchases.add(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return purchases;
    }

    public void startConnection(final BillingClientStateListener listener)
    {
        // Always reports OK on the next main-looper turn without binding to the Play Store
        // service, which in Play Billing can fail or disconnect.
        post(new Runnable() {
            @Override
            public void run()
            {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection()
    {
        // Only logs, where Play Billing's call closes the service connection.
        Log.i("Billing", "connection ended");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener)
    {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            ProductDetails details = product(asked.productId);
            if (details != null && details.getProductType().equals(asked.productType))
                found.add(details);
        }
        post(new Runnable() {
            @Override
            public void run()
            {
                listener.onProductDetailsResponse(result(BillingResponseCode.OK, found.size() + " products"), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        // Reads only the first product and ignores the offer token and the activity, where Play
        // Billing shows a purchase screen over that activity.
        final String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : owned(product(productId).getProductType())) {
            if (purchase.getProducts().get(0).equals(productId))
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, productId + " is already owned");
        }
        if (!store.getBoolean("paying", false)) {
            Log.i("Billing", "purchase of " + productId + " not paid");
            post(new Runnable() {
                @Override
                public void run()
                {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
                }
            });
            return result(BillingResponseCode.OK, "");
        }
        int order = store.getInt("orders", 0) + 1;
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA.0000-" + order)
                    .put("productId", productId)
                    .put("purchaseToken", "token-" + order)
                    .toString();
            store.edit().putInt("orders", order).putString("owned/token-" + order, json).apply();
            Log.i("Billing", "purchase paid: " + json);
            final Purchase purchase = new Purchase(json, sign(json));
            post(new Runnable() {
                @Override
                public void run()
                {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            });
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener)
    {
        final List<Purchase> purchases = owned(productType);
        post(new Runnable() {
            @Override
            public void run()
            {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    private BillingResult finish(String purchaseToken, boolean consume)
    {
        String key = "owned/" + purchaseToken;
        BillingResult result = store.contains(key)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, purchaseToken + " is not owned");
        if (consume && store.contains(key))
            store.edit().remove(key).apply();
        Log.i("Billing", (consume ? "consume " : "acknowledge ") + purchaseToken + ": " + result.getResponseCode());
        return result;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener)
    {
        final BillingResult result = finish(params.purchaseToken, true);
        post(new Runnable() {
            @Override
            public void run()
            {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener)
    {
        // Checks ownership and logs only; the stub's Purchase keeps no acknowledged flag, unlike
        // Play Billing's isAcknowledged.
        final BillingResult result = finish(params.purchaseToken, false);
        post(new Runnable() {
            @Override
            public void run()
            {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }
}
