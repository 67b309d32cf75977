package jp.cyriria.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import jp.cyriria.stamp.StampPicker;
import jp.cyriria.stamp.StampPickerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app's start, not a test: Robolectric starts the app through its manifest (the application
 * and the launcher activity with their meta-data callbacks), then this does Unity's part: the
 * stamp picker's setup with the JSON of the file named by -Dconfig, and open. Every message to
 * Unity is printed; the window is saved as target/stamppicker.png.
 * Run: mvn test -Dtest=StartApp -Dconfig=example/stamp-config.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Frames come every 16 ms of the looper's clock, as on a device.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("config"))), StandardCharsets.UTF_8);
        StampPickerFragmentActivity activity = Robolectric.buildActivity(StampPickerFragmentActivity.class).setup().get();

        StampPicker.getInstance().setup(activity, json);
        StampPicker.getInstance().open();
        // The images load on the image loader's threads and are shown through the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/stamppicker.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
