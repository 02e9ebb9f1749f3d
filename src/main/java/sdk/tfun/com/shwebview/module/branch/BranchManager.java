/*
 * Wraps the Branch SDK behind BranchInterface. initBranch sets Branch logging and creates the auto
 * instance. onStart opens a session with the instance that initBranch creates, so initBranch must
 * be called first. uploadEvent logs either a standard purchase event or a custom event built from
 * a map of strings.
 */
package sdk.tfun.com.shwebview.module.branch;

import android.app.Activity;
import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.util.Map;

import sdk.tfun.com.shwebview.lib.api.module.BranchInterface;
import sdk.tfun.com.shwebview.lib.base.util.LogUtils;

public class BranchManager implements BranchInterface {
    @Override
    public void initBranch(Context context,boolean isDebug) {

        if (isDebug) {
            // The logging choice is made before getAutoInstance creates the instance.
            Branch.enableLogging();
        }else{
            Branch.disableLogging();
        }

        Branch.getAutoInstance(context);
    }

    @Override
    public void uploadEvent(Context context,String event_id) {
        uploadEvent(context,event_id, null);
    }

    @Override
    public void uploadEvent(Context context,String event_id, Map<String, String> eventArgs) {
        // A purchase takes "br_revenue" and "br_order_id" from the map. With a null map (the
        // two-argument overload) or a revenue that is not a number, it is logged without revenue.
        if(event_id.equals("purchase")) {
            String revenue = eventArgs == null ? null : eventArgs.get("br_revenue");
            String orderId = eventArgs == null ? null : eventArgs.get("br_order_id");

            BranchEvent branchEvent = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                    .setTransactionID(orderId);
            try {
                branchEvent.setRevenue(Double.parseDouble(revenue));
            } catch (Exception e) {
                e.printStackTrace();
            }
            branchEvent.logEvent(context);

        }else {
            // Any event id other than "purchase" is logged as a custom event named by that id.
            BranchEvent branchEvent = new BranchEvent(event_id);
            if (null != eventArgs && eventArgs.size() > 0) {

                for (String key : eventArgs.keySet()) {
                    // The try sits inside the loop, so an entry that throws is skipped and the
                    // remaining entries are still added.
                    try {
                        branchEvent.addCustomDataProperty(key, eventArgs.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            branchEvent.logEvent(context);
        }
    }

    @Override
    public void onStart(Activity context) {
        // Branch init
        Branch.getInstance().initSession((referringParams, error) -> {
            // The session callback only logs, either the referring parameters or the error
            // message.
            if (error == null) {
                LogUtils.i("BRANCH SDK" + referringParams.toString());
            } else {
                LogUtils.i("BRANCH SDK" + error.getMessage());
            }
        }, context.getIntent().getData(), context);
    }
}
