/*
 * Stand-in for the Facebook SDK's app event logger (the SDK can't be had here; nothing is sent).
 * A purchase is logged under the tag "Facebook" as
 * "purchase amount=1.99 currency=USD key=value ...", the params' keys in sorted order.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        StringBuilder message = new StringBuilder("purchase amount=").append(amount.toPlainString())
                .append(" currency=").append(currency.getCurrencyCode());
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                message.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("Facebook", message.toString());
    }
}
