/*
 * Stand-in for the billing library's purchase, under the name the app's code uses: a purchase
 * read from the store's JSON and its signature.
 */
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class h {
    public final String json;
    public final String signature;
    public final JSONObject data;

    public h(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    /** The order id. */
    public String a() {
        return data.optString("orderId");
    }

    /** The package the purchase belongs to. */
    public String b() {
        return data.optString("packageName");
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int c() {
        return data.optInt("purchaseState", 1);
    }

    /** The purchase token. */
    public String d() {
        return data.optString("purchaseToken");
    }

    /** The signature of the JSON. */
    public String e() {
        return signature;
    }

    /** The product id. */
    public String f() {
        return data.optString("productId");
    }

    /** Whether the purchase has been acknowledged. */
    public boolean g() {
        return data.optBoolean("acknowledged");
    }
}
