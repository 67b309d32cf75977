package jp.cyriria.bkrs3dxcurrent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.cyriria.sdk.services.CyririaGCMIntentService;

import org.json.JSONObject;

/**
 * Push service for this package. It keeps the base notification behaviour and supplies a fixed
 * big-picture image.
 */
public class GCMIntentService extends CyririaGCMIntentService {

    /**
     * Generate notification
     * @param context application's context.
     * @param message message text displayed by notification.
     * @param option notification payload.
     */
    @Override
    public void generateNotification(Context context, String message, JSONObject option){
        super.generateNotification(context, message, option);
    }

    /**
     * Returns the big picture image shown in the notification.
     *
     * @param meta notification payload.
     * @return the big picture bitmap.
     */
    @Override
    protected Bitmap getBigpictureImage(JSONObject meta){
        // The same drawable is used for every payload and meta is ignored. decodeResource returns
        // null if the image cannot be decoded.
        return BitmapFactory.decodeResource(getResources(), R.drawable.big_icon);
    }


}
