/*
 * Tests NativeCamera's three entry points: taking a picture, picking one from the library and
 * saving one to the media store. Each reports back through a NativeCameraHandler message recorded
 * in UnityPlayer.SENT. The picking tests take the intent NativeCamera started, write a PNG where
 * the result is expected, and deliver the result through the activity. The sent base64 PNG is then
 * decoded and its size checked against the bounds. Native graphics mode makes Bitmap encoding and
 * decoding work on real pixels, which the size checks rely on.
 */
package jp.cyriria.nativecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.cyriria.TestSupport;
import jp.cyriria.nativecamera.util.Base64;
import jp.cyriria.stamp.StampPickerFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeCameraTest {
    /**
     * The activity whose started intents and delivered results the tests go through.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(StampPickerFragmentActivity.class).setup().get();
        // Every test runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void writePng(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String lastSent() {
        // Throws IndexOutOfBoundsException if nothing has been sent yet.
        return UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1);
    }

    /** The size, as "WxH", of the image sent in "NativeCameraHandler.OnPickImageSuccess(base64)". */
    private static String sentImageSize() throws Exception {
        String call = lastSent();
        String prefix = "NativeCameraHandler.OnPickImageSuccess(";
        assertTrue(call, call.startsWith(prefix));
        // The argument is the text between the prefix and the closing ')'. For
        // "NativeCameraHandler.OnPickImageSuccess(XYZ)" that is "XYZ".
        byte[] png = Base64.decode(call.substring(prefix.length(), call.length() - 1));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private void installCamera(boolean hasCamera) {
        // Sets the camera feature flag and registers an app that resolves ACTION_IMAGE_CAPTURE.
        // Either the "no camera" path or the capture path can then be taken.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    @Test
    public void cameraPictureComesBackResizedAsBase64Png() throws Exception {
        installCamera(true);
        NativeCamera.pickImageFromCamera(100, 100);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent names a file under a Pictures directory for the camera app to write
        // into.
        assertTrue(output.getPath(), output.getPath().contains("/Pictures/bkrs3dx/IMG_"));

        writePng(output.getPath(), 200, 100);
        // The result carries no data: the picture is read from the file named by EXTRA_OUTPUT,
        // written just above.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // A 200x100 picture in a 100x100 bound scales by min(100/200, 100/100) = 0.5, giving
        // 100x50.
        assertEquals("100x50", sentImageSize());

        // The aspect is kept for a bound twice as wide as high.
        NativeCamera.pickImageFromCamera(200, 100);
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        writePng(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 800, 200);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // 800x200 in a 200x100 bound scales by min(200/800, 100/200) = 0.25, giving 200x50.
        assertEquals("200x50", sentImageSize());

        NativeCamera.pickImageFromCamera(100, 100);
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // A cancelled capture reports failure code 1 as a JSON object in the handler call.
        assertEquals("NativeCameraHandler.OnPickImageFail({\"code\":1,\"message\":\"Canceled by the user\"})", lastSent());
    }

    @Test
    public void withoutACameraPickingFails() {
        installCamera(false);
        NativeCamera.pickImageFromCamera(100, 100);
        // With the camera feature off, the failure is sent at once, with no result to deliver.
        assertEquals("NativeCameraHandler.OnPickImageFail({\"code\":1,\"message\":\"Camera is not available\"})", lastSent());
    }

    @Test
    public void libraryImageComesBackAsBase64Png() throws Exception {
        NativeCamera.pickImageFromLibrary(100, 100);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The library is reached through a generic content request limited to images.
        assertEquals("image/*", pick.getType());

        File picture = new File(activity.getFilesDir(), "picture.png");
        writePng(picture.getPath(), 80, 60);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // An 80x60 picture already inside the 100x100 bound comes back at its own size, not
        // enlarged.
        assertEquals("80x60", sentImageSize());

        // A tall, narrow picture is shrunk to the height bound and not widened.
        NativeCamera.pickImageFromLibrary(100, 100);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        writePng(picture.getPath(), 50, 200);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // 50x200 in a 100x100 bound scales by min(100/50, 100/200) = 0.5, giving 25x100.
        assertEquals("25x100", sentImageSize());
    }

    @Test
    public void saveImageInsertsIntoTheMediaStore() throws Exception {
        File picture = new File(activity.getFilesDir(), "picture.png");
        writePng(picture.getPath(), 20, 20);
        NativeCamera.saveImageToLibrary(Base64.encode(java.nio.file.Files.readAllBytes(picture.toPath())));
        assertEquals("NativeCameraHandler.OnSaveImageSuccess()", lastSent());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        NativeCamera.saveImageToLibrary("bm90IGFuIGltYWdl");
        // Input that does not yield an image reports OnSaveImageFail with code 1 and nothing else.
        assertEquals("NativeCameraHandler.OnSaveImageFail({\"code\":1,\"message\":\"Could not decode base64 encoded image\"})", lastSent());
    }
}
