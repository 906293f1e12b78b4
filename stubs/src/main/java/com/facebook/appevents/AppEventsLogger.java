// Stand-in for the Facebook SDK's app events logger, which is not served: each event is written to
// the log (tag "AppEvents") with its name, value, currency and parameters instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
    {
        Log.i("AppEvents", "fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters)
    {
        Log.i("AppEvents", eventName + " " + valueToSum + " " + parameters);
    }
}
