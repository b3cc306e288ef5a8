/*
 * Stand-in for the billing library's product details, under the name the app's code uses: a
 * product read from the store's JSON.
 */
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class j {
    public final JSONObject data;

    public j(String json) throws JSONException {
        this.data = new JSONObject(json);
    }

    /** The price in micros: 4990000 is 4.99. */
    public long a() {
        return data.optLong("price_amount_micros");
    }

    /** The ISO 4217 currency code of the price. */
    public String b() {
        return data.optString("price_currency_code");
    }

    /** The product id. */
    public String c() {
        return data.optString("productId");
    }
}
