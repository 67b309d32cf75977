/*
 * Relays app-profile requests from Unity to AppProfilesService_ and reports each outcome to the
 * Unity object named by HANDLER through UnitySendMessage. get runs on a plain thread and answers
 * through the Activity variants of didSuccess and didFail, which post the send to the UI thread.
 * getList and update run inside callInThread. They answer through the variants that send from the
 * callback's own thread and then quit that thread's Looper, unless it is the main one.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.AppProfilesService_;
import jp.cyriria.sdk.utilities.Tools;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProfilesService extends Service {

    private static final String TAG = "UnityAppProfilesService";

    private static final String HANDLER = "AppProfilesHandler";

    /**
     * Get an AppProfile
     *
     * @param guid
     * @param appId
     */
    public static void get(final String guid, final String appId) {
        // Unlike getList and update, no Looper is prepared on this thread, and the answer reaches
        // Unity only through activity.runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获得Activity
                final Activity activity = UnityPlayer.currentActivity;

                // activity is read once when the thread starts and serves both to get the service
                // and to post the answer to the UI thread.
                AppProfilesService_ service = AppProfilesService_.getInstance_(activity);
                service.get(guid, appId, new ModelHttpResponseHandler<AppProfile>() {
                    @Override
                    public void onFailure(SYError error) {
                        didFail(activity, HANDLER, error);
                    }

                    @Override
                    public void onSuccess(AppProfile model) {
                        // DidGet receives model.toString(), or "{}" when the model is null.
                        didSuccess(activity, HANDLER, "DidGet", model);
                    }
                });
            }
        }).start();

    }

    /**
     * Get AppProfiles
     *
     * @param uids
     * @param appId
     */
    public static void getList(final String[] uids, final String appId) {
        Service.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                //获得Activity
                final Activity activity = UnityPlayer.currentActivity;

                AppProfilesService_ service = AppProfilesService_.getInstance_(activity);
                service.getList(uids, appId, new ListHttpResponseHandler<AppProfile>() {
                    @Override
                    public void onFailure(SYError error) {
                        // These answers send first and then quit the Looper of the thread the
                        // callback runs on, which ends the loop that callInThread started when
                        // that is the same thread.
                        didFail(HANDLER, error);
                    }

                    @Override
                    public void onSuccess(ModelList<AppProfile> list) {
                        didSuccess(HANDLER, "DidGetList", list);
                    }
                });
            }
        });

    }

    /**
     * Update an AppProfile
     *
     * @param level
     * @param nickname
     * @param url
     * @param avatarUrl
     * @param birthday
     * @param paramListJson
     */
    public static void update(final String level, final String nickname, final String url, final String avatarUrl,
                              final String birthday, final String paramListJson) {
        Service.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                // The raw JSON text is logged at info level before it is parsed.
                Log.i(TAG, "update->params:" + paramListJson);
                //获得Activity
                final Activity activity = UnityPlayer.currentActivity;
                AppProfilesService_ service = AppProfilesService_.getInstance_(activity);
                // Stays empty when the array is empty, so "[]" sends an update with no params.
                List<Param> params = new ArrayList<Param>();
                //解析paramList
                JSONArray paramArray;
                try {
                    paramArray = new JSONArray(paramListJson);
                    if (paramArray != null && paramArray.length() > 0) {
                        for (int i = 0; i < paramArray.length(); i++) {
                            JSONObject paramJson = paramArray.getJSONObject(i);
                            // Each element must be a JSON object; any other element throws
                            // JSONException, and the whole update fails with no service call.
                            Param param = new Param(paramJson);
                            // Each parsed Param is given a fresh empty JSONObject as its data
                            // before it is added.
                            JSONObject data = new JSONObject();
                            param.setData(data);
                            params.add(param);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed paramListJson is reported as DidFail with an invalid-parameters
                    // error whose payload names paramList and carries the exception text. didFail
                    // has already quit the Looper, so the loop in callInThread returns at once
                    // after the return below.
                    didFail(HANDLER,
                            ApplicationError.invalidParametersError(ApplicationError.generatePayload("paramList",
                                    Tools.storeExceptionToString(e))));
                    return;
                }

                // Reached only when every element parsed; params keeps the array's order.
                service.update(level, nickname, url, avatarUrl, birthday, params, new ModelHttpResponseHandler<AppProfile>() {
                    @Override
                    public void onFailure(SYError error) {
                        didFail(HANDLER, error);
                    }

                    @Override
                    public void onSuccess(AppProfile model) {
                        didSuccess(HANDLER, "DidUpdate", model);
                    }
                });

            }
        });

    }

}
