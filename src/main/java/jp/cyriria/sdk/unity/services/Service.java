/*
 * Shared plumbing for the Unity bridge services: callInThread runs a command on a fresh Looper
 * thread, and the did* helpers send results to a named Unity object with
 * UnityPlayer.UnitySendMessage. The helpers without an Activity send from the calling thread and
 * then call quitLooper, which ends a callInThread thread's loop. The Activity overloads post the
 * send to the UI thread with runOnUiThread and quit nothing. Successes send the model's toString
 * or "{}", cancels send an empty string, and failures send an empty string or text built from the
 * SYError.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;

import org.json.JSONException;
import org.json.JSONObject;

public class Service {

    /**
     * Each call starts a new thread with its own Looper, so code that creates a Handler there has
     * one. loop() blocks until the Looper is quit: the command's last step on this thread, its
     * answer to Unity or the opened licence screen, quits it with quitLooper, and the thread ends.
     */
    protected static void callInThread(final ServiceCommand command) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                command.execute();
                // If the command has already quit the Looper, for instance through an early
                // didFail, loop returns at once instead of blocking.
                Looper.loop();
            }
        });
        thread.start();
    }

    /** Ends the loop of a callInThread thread once its command is done there. */
    protected static void quitLooper() {
        Looper looper = Looper.myLooper();
        // myLooper is null on a thread that never called Looper.prepare, so the call does nothing
        // there. The main Looper is skipped because Android refuses to quit it, which keeps these
        // helpers usable from callbacks that run on the main thread.
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }

    protected static void didSuccess(String handlerName, String method, Model model) {
        String resultJson = "{}";
        // A null model still sends "{}", so Unity gets JSON text on every success.
        if (model != null) {
            resultJson = model.toString();
        }
        UnityPlayer.UnitySendMessage(handlerName, method, resultJson);
        quitLooper();
    }

    protected static void didSuccess(String handlerName, String method, ModelList modelList) {
        String resultJson = "{}";
        if (modelList != null) {
            resultJson = modelList.toString();
        }
        //调用unity接口
        UnityPlayer.UnitySendMessage(handlerName, method, resultJson);
        quitLooper();
    }

    protected static void didCancel(String handlerName) {
        // The cancel message carries an empty string, not JSON.
        UnityPlayer.UnitySendMessage(handlerName, "DidCancel", "");
        quitLooper();
    }
   protected static void didFail(String handlerName, SYError error) {
       // A null error sends an empty string; any other error becomes an object with code, message
       // and payload. A JSONException from put is only printed, and the object built so far is
       // still sent.
       String resultJson = "";
       if (error != null) {
           JSONObject jsonObject = new JSONObject();
           try {
               jsonObject.put("code", error.getCode());
               jsonObject.put("message", error.getMessage());
               jsonObject.put("payload", error.getPayload());
           } catch (JSONException e) {
               e.printStackTrace();
           }
           resultJson = jsonObject.toString();
           Log.v("didFail", resultJson);
       }
       UnityPlayer.UnitySendMessage(handlerName, "DidFail", resultJson);
       quitLooper();
    }

    protected static void didFail(String handlerName, String method, SYError error) {
        String resultJson = "";
        if (error != null) {
            // This variant sends error.toString() to the method name plus "Fail"; for method
            // "DidGet" the message goes to "DidGetFail".
            resultJson = error.toString();
        }
        //调用unity接口
        UnityPlayer.UnitySendMessage(handlerName, method + "Fail", resultJson);
        quitLooper();
    }

    //==================切换到Ui线程(Activity.runOnUiThread)===========================


    protected static void didSuccess(final Activity activity, final String handlerName, final String method, final Model model) {
        // The JSON text is built on the UI thread when the posted Runnable runs, not when this
        // method is called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultJson = "{}";
                if (model != null) {
                    resultJson = model.toString();
                }
                UnityPlayer.UnitySendMessage(handlerName, method, resultJson);
            }
        });
    }

    protected static void didSuccess(final Activity activity, final String handlerName, final String method, final ModelList modelList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultJson = "{}";
                if (modelList != null) {
                    resultJson = modelList.toString();
                }
                //调用unity接口
                UnityPlayer.UnitySendMessage(handlerName, method, resultJson);
            }
        });
    }

    protected static void didCancel(final Activity activity, final String handlerName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(handlerName, "DidCancel", "");
            }
        });
    }


    /**
     * Same JSON shape as the thread-side didFail, but built and sent on the UI thread, and no
     * Looper is quit.
     */
    protected static void didFail(final Activity activity, final String handlerName, final SYError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultJson = "";
                if (error != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", error.getCode());
                        jsonObject.put("message", error.getMessage());
                        jsonObject.put("payload", error.getPayload());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultJson = jsonObject.toString();
                    Log.v("didFail", resultJson);

                }
                UnityPlayer.UnitySendMessage(handlerName, "DidFail", resultJson);

            }
        });
    }

    protected static void didFail(final Activity activity, final String handlerName, final String method, final SYError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resultJson = "";
                if (error != null) {
                    resultJson = error.toString();
                }
                //调用unity接口
                UnityPlayer.UnitySendMessage(handlerName, method + "Fail", resultJson);
            }
        });
    }
}
