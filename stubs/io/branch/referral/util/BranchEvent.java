// Stand-in for the Branch SDK's BranchEvent: there is no server here, so logEvent writes the
// event with Log.i under the tag "Branch" as "<event name> <params as JSON>", the params being
// "revenue" and "transaction_id" when set, plus the custom data properties.
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BranchEvent {

    public static final String TAG = "Branch";

    private final String eventName;
    private final Map<String, Object> params = new TreeMap<>();

    public BranchEvent(String eventName) {
        this.eventName = eventName;
    }

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.eventName = event.name();
    }

    public BranchEvent setRevenue(double revenue) {
        params.put("revenue", revenue);
        return this;
    }

    public BranchEvent setTransactionID(String transactionID) {
        params.put("transaction_id", transactionID);
        return this;
    }

    public BranchEvent addCustomDataProperty(String propertyName, String propertyValue) {
        params.put(propertyName, propertyValue);
        return this;
    }

    public void logEvent(Context context) {
        Log.i(TAG, eventName + " " + new JSONObject(params));
    }
}
