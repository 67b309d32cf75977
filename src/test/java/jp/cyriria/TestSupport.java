package jp.cyriria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.cyriria.server.GameServer;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared by the tests: the process-wide singletons that outlive one test are cleared, the game
 * server stand-in runs once, and waits idle the main looper.
 */
public final class TestSupport {
    private static HttpServer server;

    private static final String[] SINGLETONS = {
            "jp.cyriria.sdk.services.ActionLogCoreService_", "jp.cyriria.sdk.services.Platform_",
            "jp.cyriria.sdk.services.LicenseService_", "jp.cyriria.sdk.services.WebViewService_",
            "jp.cyriria.sdk.services.AppProfilesService_", "jp.cyriria.sdk.web.HttpClient_",
            "jp.cyriria.sdk.web.services.AuthService_", "jp.cyriria.sdk.web.services.AWSIdentityService_",
            "jp.cyriria.sdk.services.actionlog.web.AWSCredentailWebService_",
            "jp.cyriria.sdk.services.actionlog.ActionLogDataBase", "jp.cyriria.sdk.services.actionlog.AWSKinesis",
            "jp.cyriria.nativecamera.NativeCamera",
    };

    private TestSupport() {
    }

    /**
     * Clears the singletons, their initialising flags, the picker's state and Unity's messages.
     * Frames come every 16 ms of the looper's clock, as on a device.
     */
    public static void reset() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (field.getType().getName().startsWith(name) || field.getName().equals("isInitializing"))) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        Object picker = jp.cyriria.stamp.StampPicker.getInstance();
        for (String name : new String[] {"fragment", "activity", "config"}) {
            Field field = picker.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(picker, null);
        }
        jp.cyriria.stamp.StampPicker.getInstance().setCurrentCategoryIndex(0);
        Field shown = picker.getClass().getDeclaredField("keyboardShown");
        shown.setAccessible(true);
        shown.set(picker, false);
        UnityPlayer.SENT.clear();
    }

    public static void startServer() throws IOException {
        if (server == null) {
            server = GameServer.start(GameServer.DEFAULT_PORT);
        }
    }

    /** Runs the main looper through a second of frames. */
    public static void settle() {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Idles the main looper until condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
