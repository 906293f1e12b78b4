/*
 * Connects Google Play Billing to native code through listener callbacks. The constructor starts a
 * billing connection and calls cppInit. Until setup succeeds, fetchInApps only stores its product
 * lists, and onBillingSetupFinished replays them. Product detail responses are cached in skuMap
 * and reported through addItem on the UI thread; owned in-app purchases are then queried. New and
 * queried purchases both reach native code through passPurchase. consumePurchase later consumes or
 * acknowledges a purchase, and doPurchase starts the purchase flow for a product already in
 * skuMap. A failed setup rebuilds the client after 100 ms, and a disconnect rebuilds it at once.
 */
package selrevan.store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class Store implements
        BillingClientStateListener,
        ProductDetailsResponseListener,
        PurchasesUpdatedListener,
        ConsumeResponseListener,
        AcknowledgePurchaseResponseListener,
        PurchasesResponseListener,
        Runnable {
    BillingClient billing;
    Activity spawner;
    /**
     * Set true only by an OK setup result and cleared on disconnect; while it is false,
     * fetchInApps only stores its arguments.
     */
    boolean ready;
    /**
     * Lists from the last fetchInApps call made while not ready. They are never cleared, so every
     * later successful setup, reconnects included, queries them again.
     */
    String lastInApps = null;
    String lastSubs = null;
    /**
     * Maps product ID to its latest details. doPurchase only starts flows for IDs found here, so a
     * details response must arrive first.
     */
    HashMap<String, ProductDetails> skuMap;
    public native void addItem ( String name, String desc, String price, long priceMicros, boolean isSubs, boolean isFree );
    public native void cppInit (String store);
    public native void setReady ( int what );
    public native void passPurchase ( String orderId, String sku, String json, String sig );

    /**
     * Failed consume attempts per purchase token, counted by onConsumeResponse.
     */
    HashMap<String,Integer> consumption = new HashMap<String,Integer>();

    public Store ( Activity spawner ) {
        this.spawner = spawner;
        this.ready = false;
        skuMap = new HashMap<String,ProductDetails>();
        setupBillingClient();
        cppInit("GOOGLE");
    }

    public void onResume () { }

    public void setupBillingClient () {
        billing = BillingClient.newBuilder(spawner)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        try {
            billing.startConnection(this);
        } catch ( RuntimeException e ) {
            // If startConnection throws, run is posted to the main looper 100 ms later, which ends
            // the client and builds a new one.
            new Handler(Looper.getMainLooper()).postDelayed(this,100);
        }
    }

    public void fetchInApps ( String inapps, String subs ) {
        Log.e("SDL","fetchInApps(" + inapps + ", " + subs + ")");
        if ( !ready ) {
            lastInApps = inapps;
            lastSubs = subs;
            return;
        }

        if ( inapps == null ) {
            inapps = "";
        }
        if ( subs == null ) {
            subs = "";
        }

        // Each list is one string with one product ID per line; for example "a\nb" becomes two
        // INAPP products.
        List<String> productIds = Arrays.asList(inapps.split("\n"));

        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for ( String productId : productIds ) {
            products.add(productBuilder
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        paramsBuilder.setProductList(products);

        // Two queries are sent, one per product type, and both answers arrive in
        // onProductDetailsResponse.
        billing.queryProductDetailsAsync(
                paramsBuilder.build()
                ,this);

        productIds = Arrays.asList(subs.split("\n"));

        QueryProductDetailsParams.Product.Builder subsProductBuilder = QueryProductDetailsParams.Product.newBuilder();
        QueryProductDetailsParams.Builder subsParamsBuilder = QueryProductDetailsParams.newBuilder();
        products = new ArrayList<QueryProductDetailsParams.Product>();
        for ( String productId : productIds ) {
            products.add(subsProductBuilder
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        subsParamsBuilder.setProductList(products);

        billing.queryProductDetailsAsync(
                subsParamsBuilder.build()
                ,this);
        Log.e("SDL", "STORE DID QUERY");
    }

    /**
     * Does nothing for an ID not yet in skuMap. Subscriptions also need an offer token, which is
     * taken from the first listed offer.
     */
    public void doPurchase ( String sku ) {
        ProductDetails details = skuMap.get(sku);
        if ( details != null ) {
            BillingFlowParams.ProductDetailsParams.Builder detailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            ArrayList<BillingFlowParams.ProductDetailsParams> detailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
            detailsParamsBuilder.setProductDetails(details);

            if ( details.getProductType().equals(BillingClient.ProductType.SUBS) ) {
                String offerToken = details.getSubscriptionOfferDetails().get(0).getOfferToken();
                detailsParamsBuilder.setOfferToken(offerToken);
            }

            detailsParamsList.add(detailsParamsBuilder.build());

            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(detailsParamsList).build();
            int responseCode = billing.launchBillingFlow(spawner, flowParams).getResponseCode();
            // If the item is already owned, in-app purchases are queried again, so
            // onQueryPurchasesResponse passes the existing purchase to native code.
            if ( responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
                billing.queryPurchasesAsync(BillingClient.ProductType.INAPP, this);
            }
        }
    }


    /**
     * Only the first product ID of the purchase is sent. consumePurchase accepts the same JSON and
     * signature pair and rebuilds the Purchase from it.
     */
    public void handlePurchase ( Purchase purchase ) {
        String orderId = purchase.getOrderId();
        String json = purchase.getOriginalJson();
        String sig = purchase.getSignature();
        String productId = purchase.getProducts().get(0);
        Log.e("SDL", "handlePurchase === " + json);
        passPurchase(orderId, productId,json, sig);
    }

    public void consumePurchase ( String json, String sig, boolean consume ) {

        Purchase purchase = null;
        try {
            // Malformed JSON makes the method return with no callback and no log.
            purchase = new Purchase(json, sig);
        } catch ( JSONException e ) {
            return;
        }

        // true consumes the purchase, and failures are retried in onConsumeResponse; false only
        // acknowledges it, and that result is just logged.
        if ( consume ) {
            Log.e("SDL", "WILL CONSUME " + json);
            billing.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), this);
        } else {
            Log.e("SDL", "WILL ACK " + json);
            billing.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(),this);
        }
    }

    // Runnable
    public void run () {
        // Runs from the delayed handler posts and takes the same path as a service disconnect.
        this.onBillingServiceDisconnected();
    }

    // BillingClientStateListener
    public void onBillingSetupFinished (BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        if ( code == BillingClient.BillingResponseCode.OK) {
            ready = true;
            // Replays the lists stored while billing was not ready.
            if ( lastInApps != null || lastSubs != null ) {
                fetchInApps(lastInApps, lastSubs);
            }
        } else {
            // Any result other than OK retries through run after 100 ms, and this repeats until
            // setup returns OK.
            new Handler(Looper.getMainLooper()).postDelayed(this,100);
        }
    }

    /**
     * Clearing ready makes fetchInApps calls store their lists until the rebuilt client finishes
     * setup.
     */
    public void onBillingServiceDisconnected() {
        ready = false;
        billing.endConnection();
        setupBillingClient();
    }

    // ProductDetailsResponseListener
    public void onProductDetailsResponse(BillingResult billingResult,
                                         List<ProductDetails> productDetailsList) {
        Log.e("SDL", "STORE DETAILS " + billingResult.getDebugMessage());

        if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) {
            return;
        }

        if ( productDetailsList != null ) {
            for (ProductDetails sku : productDetailsList) {
                String formattedPrice;

                long price;

                boolean isSub;
                boolean isFree;

                if ( sku.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    formattedPrice = sku.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    price = sku.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    // Dividing micros by 10000 gives hundredths of the currency unit; for example,
                    // 1,990,000 micros becomes 199.
                    price /= 10000L;
                    isSub = false;
                    isFree = false;
                } else if ( sku.getProductType().equals(BillingClient.ProductType.SUBS) ) {
                    boolean offerIsFree = false;
                    long offerPrice = 0;
                    String offerFormattedPrice = "";

                    // Each offer's first pricing phase overwrites the price, so the last listed
                    // offer sets price and formatted price. isFree becomes true if any offer's
                    // first phase is under 10000 micros, which rounds down to 0.
                    for (ProductDetails.SubscriptionOfferDetails offer : sku.getSubscriptionOfferDetails()) {
                        Log.e("SDL", "SUB offer " + offer.getBasePlanId() + " " + offer.getOfferId());
                        ProductDetails.PricingPhase phase = offer.getPricingPhases().getPricingPhaseList().get(0);

                        offerFormattedPrice = phase.getFormattedPrice();
                        offerPrice = phase.getPriceAmountMicros();
                        offerPrice /= 10000L;
                        if ( offerPrice == 0 ) {
                            offerIsFree = true;
                        }
                    }
                    isSub = true;

                    formattedPrice = offerFormattedPrice;
                    price = offerPrice;
                    isFree = offerIsFree;
                } else {
                    formattedPrice = "";
                    price = 0;
                    isFree = false;
                    isSub = false;
                }

                // price is reassigned by the division, so it is copied into a final local that the
                // UI-thread runnable can capture.
                final long itemPrice = price;
                // skuMap is written and addItem is called on the UI thread; formattedPrice, isSub
                // and isFree are assigned once per branch, so the runnable can capture them.
                spawner.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("SDL", "STORE ITEM ADD " + sku.getProductId());
                        skuMap.put(sku.getProductId(), sku);
                        // The title is cut at its first " ("; for example, "Gold Pack (My Game)"
                        // becomes "Gold Pack".
                        addItem(sku.getProductId(), sku.getTitle().split(" [(]")[0], formattedPrice, itemPrice, isSub, isFree );
                    }
                });
            }

            // Runs for every OK response that has a list, so a fetchInApps whose two queries both
            // succeed queries purchases twice.
            billing.queryPurchasesAsync(BillingClient.ProductType.INAPP, this);
        }
    }

    // PurchasesUpdatedListener
    public void onPurchasesUpdated ( BillingResult billingResult,
                                     List<Purchase> purchases ) {
        // Only OK results that have a list are forwarded; cancellations and errors send nothing to
        // native code.
        if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null ) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }


    // Retries a failed consume up to 10 times per purchase token
    public void onConsumeResponse(BillingResult billingResult,
                                  String purchaseToken ) {
        int fails = 0;
        if ( consumption.containsKey(purchaseToken) ) {
            fails = consumption.get(purchaseToken);
        }

        // Example: a token that fails three times is stored with 1, 2 and then 3. The first OK
        // result removes it, and so does a failure once 10 failures are stored, which means 11
        // attempts in all.
        if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && fails < 10 ) {
            consumption.put(purchaseToken, (fails+1));
            billing.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), this);
        } else {
            if (  consumption.containsKey(purchaseToken) ) {
                consumption.remove(purchaseToken);
            }
        }
    }

    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.e("SDL","ACK " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }

    /**
     * Query results take the same path as live purchase updates, so native code receives owned
     * purchases again each time they are queried.
     */
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesUpdated ( billingResult, purchases );
    }
};
