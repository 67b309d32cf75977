/*
 * Sends batched action logs on a schedule tied to the app's foreground state. Creation starts a
 * repeating timer, pause cancels it, and resume flushes the log at once and starts a new timer.
 * The timer and each flush go through the ActionLogCoreService instance for the application
 * context.
 */
package jp.cyriria.stamp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.ActionLogCoreService_;
import jp.cyriria.sdk.sharedlib.ApplicationLifecycleCallback;

@SuppressWarnings("unused")
public class StampPickerApplicationLifecycleCallback implements ApplicationLifecycleCallback {

    //Fields
    private static String TAG = "jp.cyriria.stamp.StampPickerApplicationLifecycleCallback";
    /**
     * Delay and period in milliseconds: the first send comes 60 seconds after the timer starts,
     * then one every 60 seconds.
     */
    private static int TIMER_PERIOD = 60000;
    private Timer actionLogTimer;

    @Override
    public void onApplicationCreate(Application application) {
        Log.v(TAG ,"You just went into the background");
        launchTimer(application.getApplicationContext());
    }

    @Override
    public void onApplicationPause(Activity activity) {
        Log.v(TAG ,"You just went into the background");
        stopTimer();
    }

    @Override
    public void onApplicationResume(Activity activity) {
        Log.v(TAG ," You just came from the background");

        ActionLogCoreService actionLog = ActionLogCoreService_.getInstance_(activity.getApplicationContext());
        // isSending is reset before sending, so the flush is not blocked by that flag being left
        // true from before the pause.
        actionLog.isSending = false;
        actionLog.sendLumpActionLog();
        // Each resume starts a new timer, matching the one cancelled in onApplicationPause.
        launchTimer(activity.getApplicationContext());

    }

    private void launchTimer(final Context context) {
        actionLogTimer = new Timer();
        // java.util.Timer runs the task on its own background thread, not the UI thread.
        actionLogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "Timer schedule fire!!!");
                ActionLogCoreService actionLog = ActionLogCoreService_.getInstance_(context);
                actionLog.sendLumpActionLog();
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    private void stopTimer() {
        if (actionLogTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is nulled and launchTimer
            // creates a new one.
            actionLogTimer.cancel();
            actionLogTimer = null;
        }
    }

}
