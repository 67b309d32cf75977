/*
 * Base activity that loads ActivityLifecycleCallback classes named in its manifest meta-data and
 * forwards creation, resume, key events and activity results to them in listed order. It reports
 * pause and resume to an AbstractApplication, which turns them into app background and foreground
 * events. Starting an activity of the same package sets a flag the application reads to skip that
 * pause and the matching resume.
 */
package jp.cyriria.sdk.sharedlib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

public class AbstractActivity extends Activity implements IAbstractActivity {

	private static final String TAG = "jp.cyriria.sdk.sharedlib.AbstractActivity";

	/**
	 * False until the first onResume, so the resume that follows creation is not reported to the
	 * application; only later resumes are.
	 */
	private boolean hasStarted = false;

	/**
	 * Set when an activity of this package is started from here,
	 * so that the following pause is not taken as going background.
	 */
	private boolean mAbstractActivityOpened = false;

	public ArrayList<ActivityLifecycleCallback> mCallbacks = new ArrayList<ActivityLifecycleCallback>();

	/**
	 * Load callbacks from the activity meta-data and notify them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the loop, since the callback list stays empty until the meta-data is
		// read.
		parseMetaData();
		Intent intent = getIntent();
		for(ActivityLifecycleCallback callback : mCallbacks) {
			callback.onCreate(this, intent, savedInstanceState);
		}
	}

	/**
	 * Detect application going background.
	 */
	public void onPause() {
		super.onPause();

		// A pause of a finishing activity is not reported, nor any pause when the application is
		// not an AbstractApplication.
		if(!this.isFinishing() && this.getApplication() instanceof AbstractApplication) {
			((AbstractApplication) this.getApplication()).onActivityPause(this);
		}
	}

	/**
	 * Detect application going foreground.
	 */
	public void onResume() {
		super.onResume();
		if(hasStarted) {
			if(this.getApplication() instanceof AbstractApplication) {
				((AbstractApplication) this.getApplication()).onActivityResume(this);
				// Cleared only after the application has read it, so a return from an in-package
				// activity is skipped once and the next pause counts again.
				mAbstractActivityOpened = false;
			}
		}
		else {
			hasStarted = true;
		}
		
		Intent intent = getIntent();
		for(ActivityLifecycleCallback callback : mCallbacks) {
			callback.onResume(this, intent);
		}
	}

	/**
	 * Forward key events to the callbacks.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Callbacks see every key event but cannot consume it; the result always comes from the
		// default dispatch.
		for(ActivityLifecycleCallback callback : mCallbacks) {
			callback.dispatchKeyEvent(this, event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for(ActivityLifecycleCallback callback : mCallbacks) {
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

	private void checkIfAbstractActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		// Reset first, so an intent with no explicit component or one for another package leaves
		// it false; any activity of this package sets it, not only AbstractActivity subclasses.
		mAbstractActivityOpened = false;
		if((component != null) && (component.getPackageName() != null)) {
			if(component.getPackageName().equals(this.getPackageName())) {
				mAbstractActivityOpened = true;
			}
		}
	}
	
	@Override
	public boolean isAbstractActivityOpened() {
		return mAbstractActivityOpened;
	}
	
	public boolean isApplicationInBackground() {
		// Requires the application to be an AbstractApplication; otherwise the cast throws
		// ClassCastException.
		return ((AbstractApplication) this.getApplication()).isApplicationInBackground();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later onResume callbacks get the new one from getIntent.
		setIntent(intent);
	}

	private void parseMetaData() {
		try {
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle bundle = ai.metaData;
			if(bundle == null) { 
				Log.w(TAG, "meta-data not found");
				return;
			}
			String callbacks = bundle.getString("activity_lifecycle_callbacks");
			if(callbacks == null) {
				Log.w(TAG, "activity_lifecycle_callbacks key not found in meta-data");
				return;
			}
			// Entries are not trimmed, so the value must list fully qualified class names
			// separated by commas without spaces.
			String[] array = callbacks.split(",");
			for(String listenerName : array) {
				addCallback(listenerName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void addCallback(String listenerName) {
		try {
			Class<?> cls = Class.forName(listenerName);
			// Needs a public no-argument constructor; a class that is missing, fails to build or
			// lacks the interface is logged and skipped.
			Object object = cls.newInstance();
			if(ActivityLifecycleCallback.class.isInstance(object)) {
				ActivityLifecycleCallback callback = (ActivityLifecycleCallback)object;
				mCallbacks.add(callback);
				Log.i(TAG, listenerName + " is added to callbak list");
			} else {
				Log.i(TAG, listenerName + " is not an instance of ActivityLifecycleCallback");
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
