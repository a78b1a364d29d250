/*
 * Stand-in for the revenue reporting service (it can't be had here; nothing is sent). A purchase
 * is logged under the tag "RevenueReporter" as
 * "purchase currency=USD price=199 sku=... product_id=... scene=...".
 */
package tracking.revenue.report;

import android.util.Log;

public class RevenueReporter {

    /**
     * The price is in hundredths of the currency unit.
     */
    public static void reportPurchase(String currency, int price, String sku, String productId, String scene) {
        Log.i("RevenueReporter", "purchase currency=" + currency + " price=" + price + " sku=" + sku
                + " product_id=" + productId + " scene=" + scene);
    }
}
