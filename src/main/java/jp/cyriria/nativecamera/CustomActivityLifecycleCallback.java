/*
 * Routes activity results to the NativeCamera singleton by request code. The chooser code goes to
 * the library-pick handler, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE goes to the camera handler, and
 * other codes are ignored. The remaining lifecycle hooks do nothing. It takes effect when it is
 * listed in CustomActivity's activity_lifecycle_callbacks meta-data.
 */
package jp.cyriria.nativecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.cyriria.sdk.sharedlib.ActivityLifecycleCallback;

public class CustomActivityLifecycleCallback implements ActivityLifecycleCallback {

	@Override
	public void onCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
		// Do nothing
	}

	@Override
	public void onResume(Activity activity, Intent intent) {
		// Do nothing
	}

	@Override
	public void dispatchKeyEvent(Activity activity, KeyEvent event) {
		// Do nothing
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// 291 is the request code used for the image chooser
		if (requestCode == 291) {
			NativeCamera.getInstance().processPickImageResult(requestCode, resultCode, data);
		} else if (requestCode == NativeCamera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			NativeCamera.getInstance().processCaptureImageResult(requestCode, resultCode, data);
		}
	}

}
