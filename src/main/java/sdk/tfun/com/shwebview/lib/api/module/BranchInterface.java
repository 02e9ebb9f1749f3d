/*
 * Contract for the attribution module: initialize once with a debug flag, upload named events with
 * or without string arguments, and forward Activity start.
 */
package sdk.tfun.com.shwebview.lib.api.module;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface BranchInterface {

    void initBranch(Context context, boolean isDebug);

    void uploadEvent(Context context, String event_id);

    void uploadEvent(Context context, String event_id, Map<String, String> eventArgs);

    void onStart(Activity context);
}
