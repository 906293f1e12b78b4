// Stand-in for Play Billing's purchase, which is not served: it reads the purchase's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Lacks Play Billing's purchase state, acknowledged flag, purchase time and quantity getters.
 */
public class Purchase
{
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId()
    {
        return json.optString("orderId");
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public List<String> getProducts()
    {
        return Collections.singletonList(json.optString("productId"));
    }

    public String getPurchaseToken()
    {
        return json.optString("purchaseToken");
    }
}
