/*
 * Opens the licence screen for Unity. It parses a JSON map of licence entries with Gson, then
 * calls showLicenses on LicenseService_ through reflection, passing a handler that reports DidFail
 * or DidClose to the Unity object named by HANDLER. It runs inside callInThread: a parse failure
 * returns right after didFail has quit the Looper, and the reflection paths all reach quitLooper
 * below.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.LicenseService_;
import jp.cyriria.sdk.services.interfaces.ILicenseService;

import org.json.JSONException;

public class LicenseService extends Service {

    private static final String HANDLER = "LicenseHandler";

    /**
     * Show Licenses
     *
     * @param licenseHashStr
     */
    public static void showLicenses(final String licenseHashStr ) throws JSONException {
        callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                //获得Activity
                final Activity activity = UnityPlayer.currentActivity;
                LicenseService_ service = LicenseService_.getInstance_(activity);
                // The TypeToken keeps the generic type HashMap<String, String> that a plain class
                // literal would lose, so Gson builds a map of strings.
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // licenseHashStr must be a JSON object of string values. Gson signals other input
                // with JsonSyntaxException, which is sent to Unity as DidFail. An empty string
                // gives a null map.
                HashMap<String, String> licenseHashMap;
                try {
                    licenseHashMap = new Gson().fromJson(licenseHashStr, type);
                } catch (JsonSyntaxException e) {
                    Service.didFail(HANDLER, new SYError(e, null));
                    return;
                }
                //封装接口回调
                try {
                    // The method is looked up on jp.cyriria.sdk.services.LicenseService by its
                    // exact parameter types, so a changed signature there becomes
                    // NoSuchMethodException, reported as DidFail. setAccessible lets invoke reach
                    // it whatever its visibility.
                    Method method = jp.cyriria.sdk.services.LicenseService.class.getDeclaredMethod("showLicenses", ILicenseService.LicenseHandler.class, HashMap.class);
                    method.setAccessible(true);
                    method.invoke(service, new ILicenseService.LicenseHandler() {
                        @Override
                        public void onFailure(SYError error) {
                            Service.didFail(HANDLER, error);
                        }

                        @Override
                        public void onClose() {
                            // DidClose carries an empty JSON object and, unlike didFail, quits no
                            // Looper.
                            String resultJson = "{}";
                            UnityPlayer.UnitySendMessage(HANDLER, "DidClose", resultJson);
                        }
                    }, licenseHashMap);
                } catch (NoSuchMethodException e) {
                    Service.didFail(HANDLER, new SYError(e, null));
                } catch (InvocationTargetException e) {
                    // InvocationTargetException wraps an exception thrown inside showLicenses
                    // itself, and the SYError here is built from the wrapper, not from its cause.
                    Service.didFail(HANDLER, new SYError(e, null));
                } catch (IllegalAccessException e) {
                    Service.didFail(HANDLER, new SYError(e, null));
                }
                // The screen answers from the main thread, so this thread's work ends here.
                quitLooper();
            }
        });
    }

}
