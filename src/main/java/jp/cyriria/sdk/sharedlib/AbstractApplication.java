/*
 * Base application that loads ApplicationLifecycleCallback classes named in the application
 * meta-data, calls their onApplicationCreate, and turns AbstractActivity pause and resume reports
 * into onApplicationPause and onApplicationResume. A report is skipped when the activity has just
 * started an activity of the same package, so only leaving or returning to the app is forwarded.
 */
package jp.cyriria.sdk.sharedlib;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class AbstractApplication extends Application implements IAbstractApplication {

	private static final String TAG = "jp.cyriria.sdk.sharedlib.AbstractApplication";
	/**
	 * Set true by every pause report and false by every resume report, including the skipped ones.
	 */
	private boolean mInBackground = false;
	private ArrayList<ApplicationLifecycleCallback> mCallbacks = new ArrayList<ApplicationLifecycleCallback>();
	
	@Override
	public void onCreate() {
		super.onCreate();

		parseMetaData();
		
		for(ApplicationLifecycleCallback listener : mCallbacks) {
			listener.onApplicationCreate(this);
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		mInBackground = true;
		if(activity instanceof IAbstractActivity) {
			IAbstractActivity iaa = (IAbstractActivity)activity;
			// Example: A starts B of the same package, so A's pause is skipped; pressing Home from
			// A instead finds the flag false and calls onApplicationPause.
			if(iaa.isAbstractActivityOpened()) {
				return;
			}
		}

		if(mCallbacks == null) {
			return;
		}
		for(ApplicationLifecycleCallback listener : mCallbacks) {
			listener.onApplicationPause(activity);
		}
	}

	@Override
	public void onActivityResume(Activity activity) {
		mInBackground = false;
		if(activity instanceof IAbstractActivity) {
			IAbstractActivity iaa = (IAbstractActivity)activity;
			// Returning from B to A arrives here while A's flag is still true, so no
			// onApplicationResume; A clears the flag afterwards.
			if(iaa.isAbstractActivityOpened()) {
				return;
			}
		}

		if(mCallbacks == null) {
			return;
		}
		for(ApplicationLifecycleCallback listener : mCallbacks) {
			listener.onApplicationResume(activity);
		}
	}
	
	@Override
	public boolean isApplicationInBackground() {
		return mInBackground;
	}
	
	private void parseMetaData() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle bundle = ai.metaData;
			if(bundle == null) {
				Log.w(TAG, "meta-data not found");
				return;
			}
			// The value is a comma-separated list of fully qualified class names, which are not
			// trimmed.
			String callbacks = bundle.getString("application_lifecycle_callbacks");
			if(callbacks == null) {
				Log.w(TAG, "application_lifecycle_callbacks key not found in meta-data");
				return;
			}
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
			// Needs a public no-argument constructor; classes that are missing, fail to build or
			// lack the interface are logged and skipped.
			Object object = cls.newInstance();
			if(ApplicationLifecycleCallback.class.isInstance(object)) {
				ApplicationLifecycleCallback callback = (ApplicationLifecycleCallback)object;
				mCallbacks.add(callback);
				Log.i(TAG, listenerName + " is added to callbak list");
			} else {
				Log.i(TAG, listenerName + " is not an instance of ApplicationLifecycleCallback");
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
