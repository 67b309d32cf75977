/*
 * Hosts a Unity player view inside a fragment activity and forwards lifecycle, configuration,
 * focus, key and motion events to it. onCreate initialises the image loader, window and Unity
 * player, then publishes this activity through a static field and UnityPlayer.currentActivity. It
 * then loads ActivityLifecycleCallback classes named in the activity's manifest meta-data and
 * calls each one's onCreate; later lifecycle, key and result events reach the same list. The
 * activity tracks whether the last activity it started belongs to this package, and on pause and
 * resume it notifies an AbstractApplication.
 */
package jp.cyriria.stamp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import jp.cyriria.sdk.sharedlib.AbstractApplication;
import jp.cyriria.sdk.sharedlib.ActivityLifecycleCallback;
import jp.cyriria.sdk.sharedlib.IAbstractActivity;

public class StampPickerFragmentActivity extends FragmentActivity implements
		IAbstractActivity, MediaPlayer.OnCompletionListener {
	private static String TAG = StampPickerFragmentActivity.class.getName();

	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static Activity instance;

	private UnityPlayer mUnityPlayer;

	/**
	 * Stays false until the first onResume, so that first resume does not notify the application.
	 */
	private boolean hasStarted = false;
	/**
	 * True when the last activity started from here was an explicit component of this package;
	 * cleared on later resumes.
	 */
	private boolean mAbstractActivityOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		// The ImageLoader singleton must be initialised before any displayImage call, such as
		// those the picker fragment makes.
		ImageLoader.getInstance().init(config);

		// Window features must be requested before content is set, so this precedes
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(DynR.layout(this, "activity_stamppicker"));

		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);

		// Status bar hiding is on unless the player settings turn it off.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		AndroidBug5497Workaround.assistActivity(this);

		FrameLayout unityLayout = (FrameLayout) findViewById(DynR.id(this,
				"unityLayout"));
		View decorView = this.getWindow().getDecorView();
		Rect visibleFrame = new Rect();
		decorView.getWindowVisibleDisplayFrame(visibleFrame);
		// Index 0 places the Unity view beneath the frame's other children; its size is the
		// visible frame as measured during onCreate.
		unityLayout.addView(mUnityPlayer.getView(), 0,
				new FrameLayout.LayoutParams(visibleFrame.width(), visibleFrame
						.height()));

		// The activity is published before callbacks run so they can reach it through
		// UnityPlayer.currentActivity; parseMetaData must fill mCallbacks before the loop below.
		instance = this;
		UnityPlayer.currentActivity = instance;

		parseMetaData();

		// calls each registered callback
		Intent intent = getIntent();
		for (ActivityLifecycleCallback l : mCallbacks) {
			l.onCreate(this, intent, savedInstanceState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mUnityPlayer.pause();

		// The application is told about a pause only when the activity is not finishing and is an
		// AbstractApplication.
		if (!isFinishing()
				&& getApplication() instanceof AbstractApplication) {
			((AbstractApplication) getApplication())
					.onActivityPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mUnityPlayer.resume();

		// The first resume only marks the activity as started; each later resume notifies the
		// application and clears the opened flag.
		if (hasStarted
				&& getApplication() instanceof AbstractApplication) {
			((AbstractApplication) getApplication())
					.onActivityResume(this);

			mAbstractActivityOpened = false;
		} else {
			hasStarted = true;
		}

		// calls each registered callback
		Intent intent = getIntent();
		for (ActivityLifecycleCallback l : mCallbacks) {
			l.onResume(this, intent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Multiple-key events go only to Unity and return at once, so callbacks never see them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(),
					event.getRepeatCount(), event);
		}

		// calls each registered callback
		for (ActivityLifecycleCallback l : mCallbacks) {
			// Callback return values are ignored; the event always continues to the default
			// dispatch.
			l.dispatchKeyEvent(this, event);
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// calls each registered callback
		for (ActivityLifecycleCallback l : mCallbacks) {
			l.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		checkIfAbstractActivity(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		checkIfAbstractActivity(intent);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * The flag is reset on every launch, and is set only for an explicit component in this
	 * package; implicit intents without a component leave it false.
	 */
	private void checkIfAbstractActivity(Intent intent) {
		ComponentName componentName = intent.getComponent();
		mAbstractActivityOpened = false;
		// The target activity belongs to this application's package
		if (componentName != null && componentName.getPackageName() != null
				&& componentName.getPackageName().equals(this.getPackageName())) {
			mAbstractActivityOpened = true;
		}
	}

	// IAbstractActivity
	@Override
	public boolean isAbstractActivityOpened() {
		return mAbstractActivityOpened;
	}

	/**
	 * Unlike onPause and onResume, this does not check the type, so the application must be an
	 * AbstractApplication or the cast fails.
	 */
	public boolean isApplicationInBackground() {
		return ((AbstractApplication) getApplication())
				.isApplicationInBackground();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent means later getIntent calls, such as the one in onResume, hand it
		// to callbacks.
		setIntent(intent);
	}

	/**
	 * Reads a comma-separated list of class names and adds a callback for each, in order; e.g.
	 * "a.B,c.D" adds two. Names are not trimmed. A missing meta-data bundle or key logs a warning
	 * and leaves the list empty.
	 */
	private void parseMetaData() {
		PackageManager pm;
		try {
			pm = getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(getComponentName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			if (bundle == null) {
				Log.w(TAG, "meta-data not found");
				return;
			}

			String callbacks = bundle.getString("activity_lifecycle_callbacks");

			if (callbacks == null) {
				Log.w(TAG, "activity_lifecycle_callbacks key not found in meta-data");
				return;
			}

			String[] listeners = callbacks.split(",");

			for (String listener : listeners) {
				addCallback(listener);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addCallback(String listenerName) {
		try {

			Class clazz = Class.forName(listenerName);
			Object instance = clazz.newInstance();

			if (ActivityLifecycleCallback.class.isInstance(instance)) {
				ActivityLifecycleCallback l = (ActivityLifecycleCallback) instance;
				mCallbacks.add(l);
				Log.i(TAG, listenerName + " is added to callbak list");
			} else {
				Log.i(TAG, listenerName
						+ " is not an instance of ActivityLifecycleCallback");
			}

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled once by parseMetaData during onCreate and walked in that order by every forwarding
	 * method.
	 */
	public ArrayList<ActivityLifecycleCallback> mCallbacks = new ArrayList<ActivityLifecycleCallback>();

	@Override
	protected void onDestroy() {
		// Unity is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key up, key down, touch and generic motion events go straight to Unity, and its result
		// is returned without calling the superclass.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only logs the completion; nothing else reacts to it.
		Log.d(TAG, "onCompletion");
	}
}
