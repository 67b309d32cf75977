/*
 * Hooks that AbstractActivity calls in meta-data order from creation, resume, key dispatch and
 * activity results; implementations need a public no-argument constructor.
 */
package jp.cyriria.sdk.sharedlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public interface ActivityLifecycleCallback {
	public void onCreate(Activity activity, Intent intent, Bundle savedInstanceState);
	public void onResume(Activity activity, Intent intent);
	public void dispatchKeyEvent(Activity activity, KeyEvent keyEvent);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
