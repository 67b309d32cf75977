/*
 * Tests the lifecycle callbacks that StampPickerFragmentActivity and the other activities load
 * from their manifest meta-data. Each test gets a fresh activity held by an ActivityController, so
 * it can drive pause, stop, restart and resume in order. The tests check, in turn, which callback
 * classes load, back-key delivery, a relaunch from a push intent, file chooser results, and
 * whether action logs go to GameServer after a return from background.
 */
package jp.cyriria.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.cyriria.TestSupport;
import jp.cyriria.nativecamera.CustomActivity;
import jp.cyriria.nativecamera.CustomActivityLifecycleCallback;
import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.ActionLogCoreService_;
import jp.cyriria.sdk.sharedlib.AbstractActivity;
import jp.cyriria.sdk.sharedlib.ActivityLifecycleCallback;
import jp.cyriria.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCallbacksTest {
    private ActivityController<StampPickerFragmentActivity> controller;
    private StampPickerFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        controller = Robolectric.buildActivity(StampPickerFragmentActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Classes are compared rather than instances, because each activity builds its own callback
     * objects.
     */
    private static List<Class<?>> classesOf(List<ActivityLifecycleCallback> callbacks) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (ActivityLifecycleCallback callback : callbacks) {
            classes.add(callback.getClass());
        }
        return classes;
    }

    @Test
    public void activitiesLoadTheCallbacksNamedInTheirMetaData() {
        List<Class<?>> expected = Arrays.<Class<?>>asList(StampPickerActivityLifecycleCallback.class,
                CustomActivityLifecycleCallback.class);
        // All three activities must load the same two classes in this order.
        // fileChooserResultAnswersTheUploadCallback relies on index 0 being the stamp picker
        // callback.
        assertEquals(expected, classesOf(activity.mCallbacks));
        assertEquals(expected, classesOf(Robolectric.buildActivity(CustomActivity.class).setup().get().mCallbacks));
        assertEquals(expected, classesOf(Robolectric.buildActivity(AbstractActivity.class).setup().get().mCallbacks));
    }

    @Test
    public void backKeyReachesUnitysListenerOnce() {
        final int[] presses = {0};
        // The listener is static, so it is set to null again afterwards to keep it from reaching
        // other tests. One down and up pair must count once.
        StampPickerActivityLifecycleCallback.onClickBackKeyListener = () -> presses[0]++;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StampPickerActivityLifecycleCallback.onClickBackKeyListener = null;
        assertEquals(1, presses[0]);
    }

    @Test
    public void relaunchFromAPushTellsUnity() {
        controller.pause();
        // A new intent is delivered between pause and resume, as for an activity already running.
        controller.newIntent(new Intent(activity, StampPickerFragmentActivity.class)
                .putExtra("message", "Hello").putExtra("payload", "{\"id\":7}"));
        controller.resume();
        // Resuming again with the same intent does not tell Unity twice.
        controller.pause().resume();
        // Only PushHandler records are compared, so other Unity calls made during resume do not
        // matter.
        assertEquals(Arrays.asList("PushHandler.DidLaunchFromRemoteNotification({\"message\":\"Hello\",\"payload\":\"{\\\"id\\\":7}\"})"),
                UnityPlayer.SENT.stream().filter(call -> call.startsWith("PushHandler.")).collect(Collectors.toList()));
    }

    @Test
    public void fileChooserResultAnswersTheUploadCallback() {
        StampPickerActivityLifecycleCallback callback = (StampPickerActivityLifecycleCallback) activity.mCallbacks.get(0);
        final List<Uri> received = new ArrayList<Uri>();
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        Uri file = Uri.parse("content://files/1");

        // After each result the callback is set to null, which is checked at the end, so it must
        // be set again before the second request. RESULT_OK passes the data Uri, and
        // RESULT_CANCELED passes null.
        callback.mUploadMessage = received::add;
        activity.startActivityForResult(chooser, StampPickerActivityLifecycleCallback.FILECHOOSER_RESULTCODE);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        callback.mUploadMessage = received::add;
        activity.startActivityForResult(chooser, StampPickerActivityLifecycleCallback.FILECHOOSER_RESULTCODE);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList(file, null), received);
        assertNull(callback.mUploadMessage);
    }

    @Test
    public void returnFromBackgroundSendsActionLogsButOpeningOwnActivityDoesNot() throws Exception {
        // logTap keeps the entry in aldb until it is sent. The wait below needs one log on the
        // server and an empty aldb.
        TestSupport.startServer();
        GameServer.ACTION_LOGS.clear();
        ActionLogCoreService actionLog = ActionLogCoreService_.getInstance_(activity);
        actionLog.setUserId("u1");
        actionLog.logTap("home", "shop");

        controller.pause().stop();
        controller.restart().resume();
        TestSupport.waitFor(() -> GameServer.ACTION_LOGS.size() == 1 && actionLog.aldb.getAll().isEmpty());

        actionLog.logTap("shop", "home");
        // Starting AbstractActivity before the pause makes the return count as opening the app's
        // own activity. The sleep and settles give any send time to happen, so one log on the
        // server and one in aldb prove nothing was sent.
        activity.startActivity(new Intent(activity, AbstractActivity.class));
        controller.pause().stop();
        controller.restart().resume();
        TestSupport.settle();
        Thread.sleep(300);
        TestSupport.settle();
        assertEquals(1, GameServer.ACTION_LOGS.size());
        assertEquals(1, actionLog.aldb.getAll().size());
    }
}
