/*
 * Hooks AbstractApplication calls on creation and when activity reports mark leaving or returning.
 */
package jp.cyriria.sdk.sharedlib;

import android.app.Activity;
import android.app.Application;

public interface ApplicationLifecycleCallback {
	public void onApplicationCreate(Application application);
	public void onApplicationResume(Activity resumedActivity);
	public void onApplicationPause(Activity pausedActivity);
}
