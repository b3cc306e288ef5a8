/* Stand-in for Branch's event: logs the event locally instead of sending it. */
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

public class BranchEvent {
    private static final String TAG = "BranchEvent";

    private final BRANCH_STANDARD_EVENT event;
    private String transactionId;
    private CurrencyType currency;
    private double revenue;
    private String description;

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.event = event;
    }

    public BranchEvent setTransactionID(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        this.currency = currency;
        return this;
    }

    public BranchEvent setRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public BranchEvent setDescription(String description) {
        this.description = description;
        return this;
    }

    /** Logs as: START_TRIAL transaction=<id> currency=<code> revenue=<value> description=<text> */
    public void logEvent(Context context) {
        // Nothing is sent and the context is ignored here, unlike the real logEvent, which sends
        // the event to Branch.
        Log.i(TAG, event + " transaction=" + transactionId + " currency=" + currency
                + " revenue=" + revenue + " description=" + description);
    }
}
