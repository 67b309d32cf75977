/*
 * Stand-in for the image-chooser library (not served), a small working replacement: choose() asks
 * for an image with ACTION_GET_CONTENT, and submit() copies the chosen image into a file of the
 * app's own and hands it to the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Activity activity;
    private final int requestCode;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode != this.requestCode || uri == null) {
            listener.onError("No image was chosen");
            return;
        }
        File file = new File(activity.getCacheDir(), "chosen_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            listener.onError("Could not read the chosen image: " + e.getMessage());
            return;
        }
        listener.onImageChosen(new ChosenImage(file.getPath()));
    }
}
