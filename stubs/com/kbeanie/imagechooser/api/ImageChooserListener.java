/*
 * Stand-in for the image-chooser library (not served): the listener NativeCamera implements.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
