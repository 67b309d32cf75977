/*
 * Extends the Unity player activity so that classes named in the activity's meta-data receive its
 * create, resume, key and activity-result events. onCreate builds the callback list once through
 * parseMetaData before forwarding, and each later event goes to the callbacks in list order. It
 * also tracks whether it launched an activity of its own package, and tells an AbstractApplication
 * about pause and resume so that this flag and the background state can be queried.
 */
package jp.cyriria.nativecamera;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

import jp.cyriria.sdk.sharedlib.AbstractApplication;
import jp.cyriria.sdk.sharedlib.ActivityLifecycleCallback;
import jp.cyriria.sdk.sharedlib.IAbstractActivity;

/**
 * Loads the ActivityLifecycleCallback classes listed in the activity's meta-data:
 * <activity>
 * <meta-data
 * android:name="activity_lifecycle_callbacks"
 * android:value="comma-separated class names" />
 * </activity>
 */
public class CustomActivity extends UnityPlayerActivity implements IAbstractActivity {
	private static final String TAG = "jp.cyriria.snssdk.unity.CustomUnityActivity";

	/**
	 * False until the first onResume, so the resume that follows onCreate is not reported to the
	 * application.
	 */
	private boolean hasStarted = false;
	private boolean mAbstractActivityOpened = false;

	/**
	 * Filled once in onCreate in meta-data order; a class named twice is instantiated twice and
	 * called twice per event.
	 */
	public ArrayList<ActivityLifecycleCallback> mCallbacks = new ArrayList<ActivityLifecycleCallback>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseMetaData();

		Intent intent = getIntent();
		Iterator<ActivityLifecycleCallback> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			ActivityLifecycleCallback callback = iterator.next();
			callback.onCreate(this, intent, savedInstanceState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A pause that ends in finishing is not passed to the application.
		if (!isFinishing()) {
			if (getApplication() instanceof AbstractApplication) {
				((AbstractApplication) getApplication()).onActivityPause(this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (hasStarted) {
			if (getApplication() instanceof AbstractApplication) {
				((AbstractApplication) getApplication()).onActivityResume(this);
				// The flag is cleared once this activity is back in front.
				mAbstractActivityOpened = false;
			}
		} else {
			hasStarted = true;
		}

		Intent intent = getIntent();
		Iterator<ActivityLifecycleCallback> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			ActivityLifecycleCallback callback = iterator.next();
			callback.onResume(this, intent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Iterator<ActivityLifecycleCallback> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			ActivityLifecycleCallback callback = iterator.next();
			// Callbacks cannot consume the event: their handling does not change the result, and
			// the event always reaches super.
			callback.dispatchKeyEvent(this, event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Iterator<ActivityLifecycleCallback> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			ActivityLifecycleCallback callback = iterator.next();
			callback.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		checkIfAbstractActivity(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int request) {
		checkIfAbstractActivity(intent);
		super.startActivityForResult(intent, request);
	}

	/**
	 * True only for explicit intents whose component is in this app's package; implicit intents,
	 * such as the camera capture intent, leave it false.
	 */
	private void checkIfAbstractActivity(Intent intent) {
		ComponentName componentName = intent.getComponent();
		mAbstractActivityOpened = false;
		if (componentName != null) {
			String pkgName = componentName.getPackageName();
			if (pkgName != null && pkgName.equals(getPackageName())) {
				mAbstractActivityOpened = true;
			}
		}
	}

	@Override
	public boolean isAbstractActivityOpened() {
		return mAbstractActivityOpened;
	}

	/**
	 * Assumes the application is an AbstractApplication; otherwise the cast throws
	 * ClassCastException.
	 */
	public boolean isApplicationInBackground() {
		return ((AbstractApplication) getApplication()).isApplicationInBackground();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that the next onResume hands the new one to the callbacks.
		setIntent(intent);
	}

	// private methods
	// ===========================================================

	private void parseMetaData() {
		try {
			// getComponentName selects this activity's own manifest entry, whose meta-data holds
			// the list.
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

			Bundle bundle = ai.metaData;
			if (bundle == null) {
				Log.w(TAG, "meta-data not found");
			} else {
				String callbacks = bundle.getString("activity_lifecycle_callbacks");
				if (callbacks == null) {
					Log.w(TAG, "activity_lifecycle_callbacks key not found in meta-data");
					return;
				}

				// Pieces are used exactly as split, with no trimming, so "A, B" passes " B" to
				// Class.forName.
				String[] callbackList = callbacks.split(",");

				for (String callback : callbackList) {
					addCallback(callback);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The class needs an accessible no-argument constructor. A missing class, a failed
	 * construction or an object of the wrong type is logged and skipped, so the activity still
	 * starts.
	 */
	private void addCallback(String className) {
		try {
			Class<?> clz = Class.forName(className);
			Object o = clz.newInstance();
			if (ActivityLifecycleCallback.class.isInstance(o)) {
				ActivityLifecycleCallback callback = (ActivityLifecycleCallback) o;
				mCallbacks.add(callback);
				Log.i(TAG, className + " is added to callbak list");
			} else {
				Log.i(TAG, className + " is not an instance of ActivityLifecycleCallback");
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

}
