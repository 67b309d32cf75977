/*
 * Runs each of five GCM intent service classes on the same receive intent and checks the
 * notification it posts. It then follows that notification's content intent into
 * StampPickerFragmentActivity. Before each service runs, the notification manager is emptied, so
 * the single notification found afterwards is that service's own. Each pass ends at
 * UnityPlayer.SENT, where the launch must record one DidLaunchFromRemoteNotification call carrying
 * the message and the payload.
 */
package jp.cyriria.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.TestSupport;
import jp.cyriria.stamp.StampPickerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void eachPushServicePostsANotificationThatOpensTheAppAndTellsUnity() throws Exception {
        TestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each class must be a subclass of CyririaGCMIntentService, since asSubclass below throws
        // ClassCastException for any that is not.
        Class<?>[] services = {jp.cyriria.bkrs3dx.GCMIntentService.class, jp.cyriria.bkrs3dx_rktn.GCMIntentService.class,
                jp.cyriria.bkrs3dxstg.GCMIntentService.class, jp.cyriria.bkrs3dxdev.GCMIntentService.class,
                jp.cyriria.bkrs3dxcurrent.GCMIntentService.class};
        for (Class<?> service : services) {
            // Without this, the previous service's notification would already meet the size check,
            // and it would be asserted in place of the new one.
            manager.cancelAll();
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("message", "Hello").putExtra("payload", "{\"id\":7}");
            // The wait that follows lets the service post its notification after startCommand
            // returns.
            Robolectric.buildService(service.asSubclass(CyririaGCMIntentService.class), push).create().startCommand(0, 1);
            TestSupport.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);

            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("bkrs3dx", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The service name is the failure message, so a missing picture shows which class
            // lacked it.
            assertNotNull(service.getName(), notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));

            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(StampPickerFragmentActivity.class.getName(), open.getComponent().getClassName());
            // Clearing SENT first means only the activity launch below can match the call. The
            // payload {"id":7} must come back as a JSON string value, with its quotes escaped.
            UnityPlayer.SENT.clear();
            Robolectric.buildActivity(StampPickerFragmentActivity.class, open).setup();
            assertTrue(UnityPlayer.SENT.toString(), UnityPlayer.SENT.contains(
                    "PushHandler.DidLaunchFromRemoteNotification({\"message\":\"Hello\",\"payload\":\"{\\\"id\\\":7}\"})"));
        }
    }
}
