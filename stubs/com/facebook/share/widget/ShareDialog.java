// Stand-in for the Facebook SDK's ShareDialog: show starts an Intent (ACTION_SHARE, the link in
// EXTRA_CONTENT_URL) with startActivityForResult and REQUEST_CODE; the result the host forwards
// to CallbackManager.onActivityResult answers the registered callback:
//   an EXTRA_ERROR extra -> onError(FacebookException(message))
//   RESULT_OK            -> onSuccess(Sharer.Result with EXTRA_POST_ID)
//   anything else (RESULT_CANCELED) -> onCancel
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.standin.action.SHARE";
    public static final int REQUEST_CODE = 64207;

    // request extra: the shared link
    public static final String EXTRA_CONTENT_URL = "content_url";
    // result extras
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
            } else {
                callback.onCancel();
            }
        });
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
