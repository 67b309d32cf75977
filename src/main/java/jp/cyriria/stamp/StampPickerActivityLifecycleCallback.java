/*
 * Activity lifecycle hooks for the Unity host. On resume it checks the launch intent for push
 * notification extras and forwards them to the push handler. It forwards back key presses to a
 * shared listener. It hands file chooser results to a pending upload callback. Nothing else in
 * this file calls these methods; the host invokes them through the ActivityLifecycleCallback
 * interface.
 */
package jp.cyriria.stamp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import jp.cyriria.sdk.sharedlib.ActivityLifecycleCallback;
import jp.cyriria.sdk.unity.services.CyririaUnityGCMIntentService;
import jp.cyriria.unity.plugin.OnClickBackKeyListener;

@SuppressWarnings("unused")
public class StampPickerActivityLifecycleCallback implements ActivityLifecycleCallback {

    //Fields
    private static String TAG = "jp.cyriria.stamp.StampPickerActivityLifecycleCallback";
    /**
     * Alias of Activity.RESULT_OK used to tell a chosen file from a cancelled chooser.
     */
    private static final int RESULT_OK = Activity.RESULT_OK;
    private boolean isPushLaunch = false;
    /**
     * Static, so every instance forwards back presses to the same listener; if none is set, the
     * press is only logged.
     */
    public static OnClickBackKeyListener onClickBackKeyListener;
    IntentFilter gcmFilter;
    /**
     * Request code expected on the file chooser result; other request codes are ignored.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending upload callback filled in elsewhere and consumed by at most one chooser result.
     */
    public ValueCallback<Uri> mUploadMessage;

    @Override
    public void onCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onResume(Activity activity, Intent intent) {

        String message = intent.getStringExtra("message");
        String payload = intent.getStringExtra("payload");
        Log.i(TAG, "message: " + message);
        Log.i(TAG, "payload: " + payload);

        // Counts as a push launch only when both message and payload extras are present and the
        // last resume was not already one. Otherwise the flag is reset.
        if (message != null && payload != null && !isPushLaunch) {
            Log.i(TAG , "Resume via Push Notification");
            // Both extras go to the push handler under the DidLaunchFromRemoteNotification event
            // name.
            CyririaUnityGCMIntentService.callPushHandler(message, payload, "DidLaunchFromRemoteNotification");
            isPushLaunch = true;
        } else {
            isPushLaunch = false;
            Log.i(TAG , "Normal Application Resume");
        }

    }

    @Override
    public void dispatchKeyEvent(Activity activity, KeyEvent event) {
        // Only key-down events are handled, so one back press fires the listener once rather than
        // also on key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case   KeyEvent.KEYCODE_BACK :
                    Log.d(TAG, "ClickBackKey");

                    if (onClickBackKeyListener != null) {
                        onClickBackKeyListener.OnClickBackKey();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if(requestCode==FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // Null is delivered when the chooser was cancelled or returned no intent; otherwise
            // the intent's data Uri.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared after delivery so a later result cannot reach a callback that has already
            // been answered.
            mUploadMessage = null;
        }
    }

}
