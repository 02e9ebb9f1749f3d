/*
 * Host Activity that builds the SHSDK singleton around itself in onCreate, creates its web view,
 * then relays lifecycle callbacks, activity results and permission results to it. Each relaying
 * override calls super first and then the matching SHSDK method. Back presses open the SDK's exit
 * dialog instead of the default handling.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 游戏端的入口: 创建 SHSDK 并转发生命周期
 */
public class GameActivity extends Activity {

    private SHSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any other override, since each of them dereferences sdk.
        sdk = SHSDK.getInstance(this);
        sdk.initWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.sdkOnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.sdkOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.sdkOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.sdkOnStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.sdkOnNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.sdkOnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the Activity closes depends on what the
        // exit dialog does.
        sdk.showExitDialog();
    }
}
