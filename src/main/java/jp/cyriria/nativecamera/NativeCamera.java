/*
 * Bridges Unity to the Android camera, gallery and media store through one lazily created
 * instance. Unity calls the static methods. The camera path starts a capture intent that writes to
 * a file under Pictures, and the library path starts an ImageChooserManager. Both paths finish
 * when CustomActivityLifecycleCallback passes the activity result back. The picked file is
 * downsampled to fit the requested width and height, rotated by its EXIF orientation and sent as
 * base64 PNG to the NativeCameraHandler object, while errors are sent as JSON. Saving decodes a
 * base64 image and writes it as PNG through the media store.
 */
package jp.cyriria.nativecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.cyriria.nativecamera.util.Base64;
import jp.cyriria.nativecamera.util.Base64DecoderException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCamera implements ImageChooserListener {

	final static String TAG = "NativeCamera";
	final static String HANDLER = "NativeCameraHandler";
	final static String SAVE_PATH = "bkrs3x";

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1982;

	/**
	 * Created on first use with no locking; every request shares the state below.
	 */
	static NativeCamera instance = null;

	public ImageChooserManager imageChooserManager;

	/**
	 * Bounds from the latest pick request, read when its result arrives; a new request made before
	 * then replaces them.
	 */
	public int width, height;
	/**
	 * Caches the storage folder name read by getPath, not the path of a picked image.
	 */
	String imagePath;

	/**
	 * File the capture intent writes to; processCaptureImageResult reads it back, so it must keep
	 * its value until that result arrives.
	 */
	Uri imageUri;

	public static NativeCamera getInstance() {
		if (instance == null) {
			instance = new NativeCamera();
		}
		return instance;
	}

	public static void pickImageFromCamera(int width, int height) {
		NativeCamera.getInstance()._pickImageFromCamera(width, height);
	}

	public static void pickImageFromLibrary(int width, int height) {
		NativeCamera.getInstance()._pickImageFromLibrary(width, height);
	}

	public static void saveImageToLibrary(String base64EncodedImage) {
		NativeCamera.getInstance()._saveImageToLibrary(base64EncodedImage);
	}

	public void _pickImageFromCamera(int width, int height) {

		this.width = width;
		this.height = height;

		// Checks run in order, and the first failure is reported as OnPickImageFail with nothing
		// launched.
		if (!hasCamera()) {
			sendError("OnPickImageFail", "Camera is not available");
		} else if (!canSaveToExternalStorage()) {
			sendError("OnPickImageFail", "External storage is not writable");
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Null when no installed app handles the capture action.
			if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
				sendError("OnPickImageFail", "Can not take a picture. There is no camera application.");
			} else {
				String timestamp = generateTimestamp();
				// Null when the folder under Pictures cannot be created.
				imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timestamp);
				if (imageUri == null) {
					sendError("OnPickImageFail", "Could not write on the external storage");
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					getActivity().startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			}
		}

	}

	public void _pickImageFromLibrary(int width, int height) {

		this.width = width;
		this.height = height;

		try {
			// 291 is the code CustomActivityLifecycleCallback matches to route the chooser result
			// back here.
			imageChooserManager = new ImageChooserManager(getActivity(), 291);
			imageChooserManager.setImageChooserListener(this);
			imageChooserManager.choose();
		} catch (Exception e) {
			sendError("OnPickImageFail", e);
		}

	}

	public void _saveImageToLibrary(String base64EncodedImage) {

		if (!canSaveToExternalStorage()) {
			sendError("OnSaveImageFail", "External storage is not writable");
			return;
		}

		// Null here covers both bad base64 and bytes that BitmapFactory cannot decode.
		Bitmap bitmap = decodeBase64EncodedImage(base64EncodedImage);
		if (bitmap == null) {
			sendError("OnSaveImageFail", "Could not decode base64 encoded image");
			return;
		}

		Log.d(TAG, "save image");
		ContentResolver cr = getActivity().getContentResolver();
		Uri uri = saveImage(cr, bitmap);
		if (uri == null) {
			sendError("OnSaveImageFail", "Could not save image");
			return;
		} else {
			// Success is reported before the scan broadcast, and the broadcast does not change it.
			sendMessage("OnSaveImageSuccess", "");
		}

		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// uri is the content URI returned by the media store insert, not the file URI.
		mediaScanIntent.setData(uri);
		getActivity().sendBroadcast(mediaScanIntent);

	}

	@Override
	public void onError(String reason) {
		sendError("OnPickImageFail", reason);
	}

	@Override
	public void onImageChosen(ChosenImage chosenImage) {

		if (chosenImage == null) {
			sendError("OnPickImageFail", "Nothing picked");
		} else {
			// Resizes and rotates the original file, then sends its PNG bytes as base64.
			Bitmap bitmap = resizeImage(chosenImage.getFilePathOriginal(), width, height);
			String based64EncodedImage = Base64.encode(getBytesFromBitmap(bitmap));
			sendMessage("OnPickImageSuccess", based64EncodedImage);
		}

	}

	boolean hasCamera() {
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	boolean canSaveToExternalStorage() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; a read-only mount or a removed card returns
		// false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			Log.d(TAG, "External storage state: " + state);
			return false;
		}

	}

	Uri getOutputMediaFileUri(int type, String timestamp) {
		Uri fileUri = null;
		File file = getOutputMediaFile(type, timestamp);
		if (file != null) {
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}

	/**
	 * Builds Pictures/<storage folder>/IMG_<timestamp>.png or VID_<timestamp>.mp4, creating the
	 * folder if needed but not the file itself. Returns null if mkdirs fails or if type matches
	 * neither constant.
	 */
	File getOutputMediaFile(int type, String timestamp) {
		File mediaFile = null;

		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File file = new File(mediaStorageDir, getPath());
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.d(TAG, "Failed to create directory");
				return null;
			}
		}

		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(file.getPath() + File.separator + "IMG_" + timestamp + ".png");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(file.getPath() + File.separator + "VID_" + timestamp + ".mp4");
		}

		return mediaFile;
	}

	@SuppressLint("SimpleDateFormat")
	String generateTimestamp() {
		// The timestamp has a resolution of one second, so two images made in the same second get
		// the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
		return sdf.format(new Date());
	}

	Bitmap decodeBase64EncodedImage(String base64EncodedImage) {
		Bitmap bitmap = null;
		try {
			byte[] ba = Base64.decode(base64EncodedImage);
			// decodeByteArray returns null for bytes that are not an image, and the caller treats
			// that as a failure.
			bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the content URI of the new media store row, or null on any failure. The file URI
	 * from getOutputMediaFileUri only makes sure the folder exists and, before Android 10,
	 * supplies the DATA path; the pixels are written through the resolver's stream.
	 */
	Uri saveImage(ContentResolver cr, Bitmap bitmap) {

		Uri imageOut = null;

		String timestamp = generateTimestamp();

		Log.d(TAG, "get output uri");
		Uri uri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, timestamp);
		Log.d(TAG, "uri:" + uri);

		if (uri != null) {

			Log.d(TAG, "create contentvalues");
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "IMG_" + timestamp);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + timestamp);
			values.put(MediaStore.Images.Media.DESCRIPTION, "");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			// From Android 10 the media store places the file itself and refuses DATA.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getPath());
			} else {
				values.put(MediaStore.Images.Media.DATA, uri.getPath());
			}

			try {
				Log.d(TAG, "insert contentvalues");
				imageOut = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Log.d(TAG, "open stream");
				OutputStream outStream = cr.openOutputStream(imageOut);
				try {
					Log.d(TAG, "compress");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				} finally {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Deletes the partly written row so the gallery keeps no empty entry, then reports
				// null.
				if (imageOut != null) {
					cr.delete(imageOut, null, null);
					imageOut = null;
				}
			}

		}

		return imageOut;
	}

	Bitmap resizeImage(String imagePath, int width, int height) {

		Bitmap bitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		// An image within both bounds, equal sizes included, is decoded at full size and not
		// scaled.
		if ((options.outWidth <= width) && (options.outHeight <= height)) {

			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			bitmap = BitmapFactory.decodeFile(imagePath, options);

		} else {

			float factX = (float) options.outWidth / (float) width;
			float factY = (float) options.outHeight / (float) height;
			options.inJustDecodeBounds = false;
			// The larger factor, truncated to an integer: 1500 px wide with width 1000 gives 1.5,
			// so 1 (no sampling). A 4000x3000 image with a 1000x1000 target gives 4, decoding
			// about 1000x750. The scale below keeps the aspect inside both bounds: ratio 1.333,
			// dstW 1000 and dstH 750.
			options.inSampleSize = (int) Math.max(factX, factY);
			options.inPurgeable = true;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
			// Another case: 1500x1000 into 1000x1000 gives factors 1.5 and 1, inSampleSize 1,
			// ratio 1.5, dstW min(1000, 1500) = 1000 and dstH 666.67, which truncates to 666.
			float dstW = Math.min(width, height * ratio);
			float dstH = dstW / ratio;
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) dstW, (int) dstH, false);

		}

		// Rotation follows scaling, so a 90 or 270 degree image is returned with its width and
		// height swapped.
		bitmap = fixImageOrientation(bitmap, imagePath);

		return bitmap;
	}

	/**
	 * Stretches the bitmap to exactly width by height, scaling each axis on its own, so the aspect
	 * ratio is not kept.
	 */
	Bitmap resizeImage(Bitmap source, float width, float height) {
		Matrix matrix = new Matrix();
		float scalex = width / source.getWidth();
		float scaley = height / source.getHeight();
		matrix.setScale(scalex, scaley);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	Bitmap fixImageOrientation(Bitmap bitmap, String imagePath) {
		// A new bitmap is created even when the angle is 0.
		Matrix matrix = new Matrix();
		float rotate = getImageOrientation(imagePath);
		matrix.postRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Maps the EXIF orientation tag to a rotation in degrees. Normal, flipped or unlisted values,
	 * and any read error, give 0.
	 */
	int getImageOrientation(String imagePath) {

		int rotate = 0;

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotate;

	}

	String getPath() {
		if (imagePath == null) {
			// The folder name comes from the string resource nativecamera_storage_folder, read
			// once per instance. If that resource is missing, DynR gives 0 and getString throws
			// Resources.NotFoundException.
			int storageFolder = DynR.string(getActivity(), "nativecamera_storage_folder");
			imagePath = getActivity().getResources().getString(storageFolder);
		}
		return imagePath;
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect.
	 */
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	void processPickImageResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// If this instance has no manager, one is built with the same request code and
			// listener, so that submit can reach onImageChosen or onError.
			if (imageChooserManager == null) {
				imageChooserManager = new ImageChooserManager(getActivity(), 291);
				imageChooserManager.setImageChooserListener(this);
			}
			imageChooserManager.submit(requestCode, data);
		} else {
			// Any result other than OK, cancel included, is sent as the bare result code, e.g. "0"
			// for RESULT_CANCELED.
			sendError("OnPickImageFail", "" + resultCode);
		}
	}

	void processCaptureImageResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The capture intent wrote to imageUri, so the returned data intent is not read.
			if (imageUri == null) {
				sendError("OnPickImageFail", "Image uri is null");
				return;
			}

			// imageUri is a file URI, so getPath gives the file system path the decoder needs.
			Bitmap bitmap = resizeImage(imageUri.getPath(), width, height);
			String based64EncodedImage = Base64.encode(getBytesFromBitmap(bitmap));
			sendMessage("OnPickImageSuccess", based64EncodedImage);

		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendError("OnPickImageFail", "Canceled by the user");
		} else {
			sendError("OnPickImageFail", "" + resultCode);
		}
	}

	Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	void sendMessage(String method, String result) {
		UnityPlayer.UnitySendMessage(HANDLER, method, result);
	}

	void sendError(String method, String message) {
		try {
			JSONObject obj = new JSONObject();
			// The error payload is {"code":1,"message":...}, and the code is always 1.
			obj.put("code", 1);
			obj.put("message", message);
			UnityPlayer.UnitySendMessage(HANDLER, method, obj.toString());
		} catch (JSONException e) {
			// If building the JSON fails, nothing is sent to Unity.
			e.printStackTrace();
		}
	}

	void sendError(String method, Exception e) {
		e.printStackTrace();
		// Logs the stack trace, then sends the exception's localized message.
		sendError(method, e.getLocalizedMessage());
	}

}
