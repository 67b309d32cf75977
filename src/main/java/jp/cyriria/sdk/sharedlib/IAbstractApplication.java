/*
 * Receives activity pause and resume reports and answers whether backgrounded.
 */
package jp.cyriria.sdk.sharedlib;

import android.app.Activity;

public interface IAbstractApplication {

	void onActivityPause(Activity activity);

	void onActivityResume(Activity activity);

	boolean isApplicationInBackground();

}
