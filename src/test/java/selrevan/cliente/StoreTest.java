/*
 * Exercises the app's Store against the Play Billing stub under Robolectric. Each test launches
 * the activity and seeds three products into the stub's SharedPreferences catalogue. It then calls
 * Store methods and drains the main looper so the stub's posted callbacks run. Results are checked
 * through the addItem and passPurchase calls that NativeGame.calls returns, and through the stub's
 * "Billing" log lines for consume and acknowledge. Paying stays off until a test sets it, so
 * purchase flows answer USER_CANCELED by default.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libmain.NativeGame;
import selrevan.store.Store;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
    private MainActivity activity;
    private Store store;

    @Before
    public void launch() throws Exception
    {
        activity = Launch.main();
        store = activity.store;
        // Prices are in micros; the expected addItem rows show 1990000 as 199 and 7490000 as 749,
        // a division by 10000, and the title "Gems (Card Pack)" arrives as "Gems".
        BillingClient.addProduct(activity, "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"Gems (Card Pack)\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,\"formattedPrice\":\"$1.99\"}}");
        BillingClient.addProduct(activity, "{\"productId\":\"gems_500\",\"type\":\"inapp\",\"title\":\"Big Gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":7490000,\"formattedPrice\":\"$7.49\"}}");
        // A subscription whose first pricing phase is free; its expected row carries "Free" and 0
        // from that first phase, and true, true where the in-app rows have false, false.
        BillingClient.addProduct(activity, "{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP (Card Pack)\","
                + "\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerToken\":\"offer-1\",\"pricingPhases\":["
                + "{\"priceAmountMicros\":0,\"formattedPrice\":\"Free\"},{\"priceAmountMicros\":4990000,\"formattedPrice\":\"$4.99\"}]}]}");
    }

    private void fetch(String inapps, String subs)
    {
        store.fetchInApps(inapps, subs);
        // Runs the callbacks that the billing stub posted to the main looper, so the responses
        // have arrived before any assertion.
        ShadowLooper.idleMainLooper();
    }

    private List<Object> buy(String sku)
    {
        // Clears earlier records, so only this purchase's passPurchase call is read.
        NativeGame.clear();
        store.doPurchase(sku);
        ShadowLooper.idleMainLooper();
        List<List<Object>> passed = NativeGame.calls("passPurchase");
        // null means no purchase reached NativeGame.
        return passed.isEmpty() ? null : passed.get(0);
    }

    @Test
    public void fetchListsEachProductThenTheOwnedOnes()
    {
        // Ids are newline-separated, and in-app and subscription ids go in separate arguments.
        fetch("gems_100\ngems_500", "vip_month");

        assertEquals(Arrays.asList(
                Arrays.asList("gems_100", "Gems", "$1.99", 199L, false, false),
                Arrays.asList("gems_500", "Big Gems", "$7.49", 749L, false, false),
                Arrays.asList("vip_month", "VIP", "Free", 0L, true, true)), NativeGame.calls("addItem"));

        BillingClient.setPaying(activity, true);
        List<Object> bought = buy("gems_100");
        // Clears the records, so only the passPurchase calls from this refetch are compared.
        NativeGame.clear();
        fetch("gems_100", "");
        // each of the two product responses (in-app, subscriptions) queries the owned purchases
        assertEquals(Arrays.asList(bought, bought), NativeGame.calls("passPurchase"));
    }

    @Test
    public void fetchBeforeReadyReplaysTheLatestPairOnce()
    {
        // After the disconnect, fetches made before the looper runs produce no addItem; once it
        // runs, only the later request, gems_100, is listed, and only once.
        store.onBillingServiceDisconnected();
        store.fetchInApps("gems_500", "");
        store.fetchInApps("gems_100", "");
        assertTrue(NativeGame.calls("addItem").isEmpty());

        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(Arrays.asList("gems_100", "Gems", "$1.99", 199L, false, false)), NativeGame.calls("addItem"));
    }

    @Test
    public void purchasesArePassedOnlyWhenPaid() throws Exception
    {
        fetch("gems_100", "");
        // Paying is still off, so the flow is cancelled and nothing is passed.
        assertEquals(null, buy("gems_100"));

        BillingClient.setPaying(activity, true);
        List<Object> bought = buy("gems_100");
        // The stub numbers orders from 1, so the first paid one is GPA.0000-1 with token-1;
        // element 2 is the purchase JSON.
        assertEquals(Arrays.asList("GPA.0000-1", "gems_100"), bought.subList(0, 2));
        String json = (String) bought.get(2);
        assertEquals("token-1", new JSONObject(json).getString("purchaseToken"));

        // The stub refuses a second buy as ITEM_ALREADY_OWNED, yet the assertion expects the same
        // owned purchase to be passed again.
        assertEquals(bought, buy("gems_100"));
        // An id missing from the catalogue passes nothing.
        assertEquals(null, buy("gems_999"));
    }

    @Test
    public void consumeFreesThePurchaseAndAcknowledgeKeepsIt()
    {
        fetch("gems_100", "");
        BillingClient.setPaying(activity, true);
        List<Object> first = buy("gems_100");

        // Elements 2 and 3 go back as the purchase JSON and its signature; true consumes, which
        // removes the owned entry.
        store.consumePurchase((String) first.get(2), (String) first.get(3), true);
        ShadowLooper.idleMainLooper();
        List<Object> second = buy("gems_100");
        // Order 2 shows that the consume freed the product for a new purchase.
        assertEquals("GPA.0000-2", second.get(0));

        // false acknowledges, which leaves token-2 owned, so the next buy gives the same purchase.
        store.consumePurchase((String) second.get(2), (String) second.get(3), false);
        ShadowLooper.idleMainLooper();
        assertEquals(second, buy("gems_100"));
        // Each finished call logs its action, token and response code, with 0 being OK.
        assertEquals(Arrays.asList("consume token-1: 0", "acknowledge token-2: 0"), billingLog());
    }

    private static List<String> billingLog()
    {
        List<String> log = new ArrayList<String>();
        // Keeps only consume and acknowledge lines, so "purchase paid" and "connection ended"
        // entries under the same tag do not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Billing")) {
            if (item.msg.startsWith("consume") || item.msg.startsWith("acknowledge"))
                log.add(item.msg);
        }
        return log;
    }

    @Test
    public void badPurchasesAreDroppedOrRetried()
    {
        // JSON that cannot be parsed is dropped before any billing call, so nothing is logged.
        store.consumePurchase("not json", "sig", true);
        ShadowLooper.idleMainLooper();
        assertTrue(billingLog().isEmpty());

        // token-x was never bought, so every consume gets ITEM_NOT_OWNED (8); the 11 expected
        // entries are one first try plus ten retries, and the last one still gives 8.
        store.consumePurchase("{\"purchaseToken\":\"token-x\"}", "sig", true);
        ShadowLooper.idleMainLooper();
        List<String> attempts = billingLog();
        assertEquals(11, attempts.size());
        assertEquals("consume token-x: 8", attempts.get(10));
    }
}
