/*
 * Tracks whether the app is in the foreground and runs a repeating timer that flushes stored
 * action logs. Activities report pause and resume through onActivityPause and onActivityResume.
 * When the activity's isAbstractActivityOpened() returns false, every registered listener is told
 * that the whole app paused or resumed. The listener added in onCreate stops the timer on pause.
 * On resume it clears the sending flag, sends the stored logs at once and restarts the timer. The
 * timer thread reads mInBackground and skips its send while the flag is true.
 */
package jp.cyriria.sdk.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.cyriria.sdk.sharedlib.IAbstractActivity;
import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.ActionLogCoreService_;

public class AbstractApplication extends Application {
    private static String TAG = "AbstractApplication";
    private boolean mInBackground;
    /**
     * Created on the first add and null until then; while it is null, onActivityPause and
     * onActivityResume do nothing, not even update mInBackground.
     */
    private ArrayList<ApplicationLifecycleCallbacks> mListeners;
    /**
     * 1 * 60 * 1000 = 60,000 ms, used both as the delay before the first run and as the repeat
     * interval.
     */
    private static int TIMER_PERIOD = 1 * 60 * 1000; //1分単位
    private Timer actionLogTimer;

    public interface ApplicationLifecycleCallbacks {
        public void onApplicationPause();
        public void onApplicationResume();
    }

    /**
     * Duplicates are allowed: a callback added twice is called twice, and remove drops only its
     * first occurrence.
     */
    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        if (mListeners == null) {
            mListeners = new ArrayList<ApplicationLifecycleCallbacks>();
        }
        mListeners.add(callback);
    }

    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        if (mListeners != null) {
            mListeners.remove(callback);
        }
    }

    public AbstractApplication() {
        mInBackground = false;
    }

    /**
     * Set in onCreate; it stays null until then.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //AsyncTaskクラスを事前にロードしておく
        try {
            // A missing class is ignored, and startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
        //開始
        launchTimer();
        //init and add application events
        mInBackground = true;
        ApplicationLifecycleCallbacks callback = new ApplicationLifecycleCallbacks() {

            @Override
            public void onApplicationPause() {
                Log.v(TAG, "You just went into the background");
                //アプリ停止時にタイマーを破棄しておく
                stopTimer();
            }

            @Override
            public void onApplicationResume() {
                Log.v(TAG, " You just came from the background");
                //アプリがバッググランドから復帰時にActionLogを送信する
                ActionLogCoreService actionLog = ActionLogCoreService_.getInstance_(AbstractApplication.this);
                // Clearing the flag first lets this send go ahead even if an earlier request left
                // isSending set.
                actionLog.isSending = false;
                actionLog.sendLumpActionLog();
                //タイマー再開
                launchTimer();
            }
        };
        addApplicationLifecycleCallbacks(callback);
        Log.v(TAG, "onCreate ::: add Application Lifecycle Callbacks");
    }

    //Timer起動
    private void launchTimer() {
        // A new Timer is built on every launch because a cancelled Timer accepts no further tasks;
        // a running one is stopped first. The task runs on the Timer's own thread, not the main
        // thread.
        stopTimer();
        actionLogTimer = new Timer();
        // Fixed-delay schedule: the first run comes 60 s after launch, then one run about every 60
        // s until cancel.
        actionLogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //アプリがバッググランドではなく1分経過した場合
                if(!isApplicationInBackground()){
                    Log.v(TAG, "Timer schedule fire!!!");
                    ActionLogCoreService actionLog = ActionLogCoreService_.getInstance_(AbstractApplication.this);
                    actionLog.sendLumpActionLog();
                }
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    //Timer停止
    private void stopTimer(){
        // The null check makes repeated calls do nothing, so pause and launchTimer can both call
        // it.
        if (actionLogTimer != null) {
            actionLogTimer.cancel();
            actionLogTimer = null;
        }
    }

    public void onActivityPause(IAbstractActivity activity) {
        if (!activity.isAbstractActivityOpened() && mListeners != null) {
            // The flag is set before the listeners run, so a timer tick during pause handling
            // already skips its send.
            mInBackground = true;
            for (ApplicationLifecycleCallbacks listener : mListeners) {
                listener.onApplicationPause();
            }
        }
    }

    public void onActivityResume(IAbstractActivity activity) {
        if (!activity.isAbstractActivityOpened() && mListeners != null) {
            for (ApplicationLifecycleCallbacks listener : mListeners) {
                listener.onApplicationResume();
            }
            // The flag is cleared only after the resume listeners finish, so the immediate send
            // happens before the timer may send again.
            mInBackground = false;
        }
    }

    public boolean isApplicationInBackground() {
        return mInBackground;
    }

    /**
     * Returns null if called before onCreate.
     */
    public static Context getAppContext() {
        return AbstractApplication.context;
    }
}
