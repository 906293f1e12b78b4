// Stand-in for Play Billing's product details, which are not served: it reads the product's JSON
// (productId, type, title, oneTimePurchaseOfferDetails or subscriptionOfferDetails, each price with
// formattedPrice and priceAmountMicros).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getName or getDescription, which Play Billing's ProductDetails provides.
 */
public class ProductDetails
{
    private final JSONObject json;

    ProductDetails(String json) throws JSONException
    {
        this.json = new JSONObject(json);
    }

    public String getProductId()
    {
        return json.optString("productId");
    }

    public String getProductType()
    {
        return json.optString("type");
    }

    public String getTitle()
    {
        return json.optString("title");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null)
            return null;
        List<SubscriptionOfferDetails> list = new ArrayList<SubscriptionOfferDetails>();
        for (int i = 0; i < offers.length(); i++)
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        return list;
    }

    /**
     * Provides only the formatted price and micros; Play Billing's prices also carry a currency
     * code, and its pricing phases a billing period and recurrence mode.
     */
    private abstract static class Price
    {
        private final JSONObject json;

        Price(JSONObject json)
        {
            this.json = json;
        }

        public String getFormattedPrice()
        {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros()
        {
            return json.optLong("priceAmountMicros");
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price
    {
        OneTimePurchaseOfferDetails(JSONObject json)
        {
            super(json);
        }
    }

    public static final class PricingPhase extends Price
    {
        PricingPhase(JSONObject json)
        {
            super(json);
        }
    }

    public static final class PricingPhases
    {
        private final JSONArray phases;

        PricingPhases(JSONArray phases)
        {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList()
        {
            List<PricingPhase> list = new ArrayList<PricingPhase>();
            for (int i = 0; i < phases.length(); i++)
                list.add(new PricingPhase(phases.optJSONObject(i)));
            return list;
        }
    }

    public static final class SubscriptionOfferDetails
    {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json)
        {
            this.json = json;
        }

        public String getBasePlanId()
        {
            return json.optString("basePlanId");
        }

        public String getOfferId()
        {
            return json.isNull("offerId") ? null : json.optString("offerId");
        }

        public String getOfferToken()
        {
            return json.optString("offerToken");
        }

        public PricingPhases getPricingPhases()
        {
            return new PricingPhases(json.optJSONArray("pricingPhases"));
        }
    }
}
