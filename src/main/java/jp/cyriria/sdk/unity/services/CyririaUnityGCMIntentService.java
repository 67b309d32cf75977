package jp.cyriria.sdk.unity.services;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity bridge for push notifications: tells the Unity object PushHandler about a push.
 */
public class CyririaUnityGCMIntentService extends Service {

    private static final String HANDLER = "PushHandler";

    /**
     * Sends {"message": message, "payload": payload} to PushHandler under method.
     */
    public static void callPushHandler(String message, String payload, String method) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
            json.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(HANDLER, method, json.toString());
    }
}
