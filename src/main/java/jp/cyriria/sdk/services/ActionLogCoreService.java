/*
 * Buffers app action logs in a local database and uploads them in batches. Each log call builds a
 * JSON record, checks its size and inserts it through ActionLogDataBase, then triggers a send once
 * the stored total passes dbSizeLimit. sendLumpActionLog hands off to AWSKinesis when the platform
 * enables it. Otherwise it reads every row, splits the rows into groups of 1000 and posts each
 * group as one Volley JSON request; rows are deleted by uid after a success or a timeout.
 * isSending is shared with the response callbacks and with AbstractApplication, and it blocks new
 * sends while a request is outstanding.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.services.actionlog.AWSKinesis;
import jp.cyriria.sdk.services.actionlog.ActionLogDataBase;
import jp.cyriria.sdk.services.actionlog.web.AWSCredentailWebService;
import jp.cyriria.sdk.services.interfaces.IActionLogCoreService;
import jp.cyriria.sdk.web.services.AWSIdentityService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class ActionLogCoreService implements IActionLogCoreService {
    private static final String TAG = "ActionLogService";
    /**
     * 604,800 seconds; rows older than this are pruned on every save.
     */
    public static final long oneWeekSeconds = 60 * 60 * 24 * 7; //1週間の秒数
    public static String LOGTYPE_BOOT = "app::boot";
    public static String LOGTYPE_STARTSESSION = "bridge::session::start";
    public static String LOGTYPE_ENDSESSION = "bridge::session::end";
    public static String PLATFORM = "cyriria";
    private static String LOGTYPE_TAP = "tap";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a save whose returned total exceeds this triggers a send.
     */
    public static final long dbSizeLimit = 1024 * 1024 * 5;   //５MB
    /**
     * 30 * 1024 = 30,720 bytes; a serialized record of this size or more is rejected.
     */
    public static final long maxRecordSize = 1024 * 30; //30KB
    /**
     * Number of rows per request on the Volley path.
     */
    private static int LUMPACTIONLOG_SIZE = 1000;
    /**
     * Created on the first online send and reused by later batches.
     */
    private RequestQueue mQueue;
    @RootContext
    public Context context;
    @Bean(Platform.class)
    public Platform platform;
    @Bean(AWSCredentailWebService.class)
    public AWSCredentailWebService awsCredentailWebService;
    @Bean(AWSIdentityService.class)
    public AWSIdentityService awsIdentityService;

    /**
     * Stays null if init skipped setup, and then every log and send entry point does nothing.
     */
    public ActionLogDataBase aldb;

    /**
     * Epoch seconds set by startSession; endSession reads it, so without a prior startSession it
     * reports 0 as the start.
     */
    private long sessionStart; // ここにいれておく
    private String userId;
    /**
     * Public so AbstractApplication can reset it on resume.
     */
    public boolean isSending;

    /**
     * AWS Kinesis
     */
    private AWSKinesis awsKinesis;

    @AfterInject
    protected synchronized void init() {
        isSending = false;

        // ActionLogDataBaseの初期化と、AWSKinesisの初期化
        if (!ActionLogDataBase.isInitializing) {
            ActionLogDataBase.isInitializing = true;
            this.aldb = ActionLogDataBase.getInstance(context);
            // DBができたら、AWS Kinesisクラスを初期化をする
            if (this.platform.useKinesis() && !AWSKinesis.isInitializing) {
                awsKinesis = AWSKinesis.getInstance(this);
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void startSession() {
        sessionStart = System.currentTimeMillis() / 1000L;
        HashMap<String, String> m = new HashMap<String, String>();

        saveRecord(LOGTYPE_STARTSESSION, m);
    }

    @Override
    public void endSession() {

        HashMap<String, String> m = new HashMap<String, String>();

        m.put("session_start_ts", String.valueOf(sessionStart));
        // Elapsed whole seconds: a start of 1000 and a current time of 1125 give "125".
        m.put("session_time", String.valueOf((System.currentTimeMillis() / 1000L)
                - sessionStart));

        saveRecord(LOGTYPE_ENDSESSION, m);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void logBoot() {
        HashMap<String, String> params = new HashMap<String, String>();
        saveRecord(LOGTYPE_BOOT, params);
        // The boot record is saved first, so it is included in the flush that follows.
        sendLumpActionLog();
    }

    @Override
    public void logTap(String src, String dst) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("src", src);
        parameters.put("dst", dst);
        saveRecord(LOGTYPE_TAP, parameters);
    }

    @Override
    public void logEvent(String typeName, HashMap<String, String> parameters) {
        saveRecord(typeName, parameters);
    }

    /**
     * Expired rows are pruned before validation, so a call that throws IllegalArgumentException
     * still prunes but inserts nothing.
     */
    private void saveRecord(String typeName, HashMap<String, String> parameters) {
        if(aldb != null) {
            this.aldb.deleteExpairedRecords(oneWeekSeconds);

            if (typeName == null || typeName.isEmpty()) {
                throw new IllegalArgumentException(
                        "You must pass a non-null, non-empty stream name and non-empty data");
            }
            Long tsLong = System.currentTimeMillis() / 1000L;
            String ts = tsLong.toString();

            JSONObject object = new JSONObject();
            // Only the params JSON string and ts go into the database; the type is passed
            // separately to insertDB.
            JSONObject paramsJson = new JSONObject(parameters);
            try {
                object.put("ts", ts);
                object.put("type", typeName);
                object.put("params", paramsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Measured on the whole record, with ts and type included, in the default charset:
            // 30,719 bytes passes and 30,720 throws.
            if (object.toString().getBytes().length >= maxRecordSize) {
                throw new IllegalArgumentException(
                        "You must pass a data its size of less than 50KB");
            }

            // The value insertDB returns is treated as the total stored size.
            long totalSize = this.aldb.insertDB(typeName, paramsJson.toString(), ts);

            if (totalSize > dbSizeLimit) {
                sendLumpActionLog();
            }
        }
    }

        /**
         * The lock covers only building and queueing the requests. Responses arrive after this
         * method has returned. Nothing is sent while an earlier send is still in flight.
         */
        public synchronized void sendLumpActionLog() {
            // Nothing is sent while aldb is null or while an earlier Volley request has not
            // cleared isSending.
            if(aldb != null && !isSending) {
                Log.v(TAG, "sendLumpActionLog");
                if(this.platform.useKinesis()) {
                    awsKinesis.submitAllRecords();
                } else {
                    sendLumpActionLogToDM();
                }
            }
        }

    /**
     * Not synchronized and does not check isSending, so every batch from one call is queued. For
     * example, 2,350 rows become requests of 1000, 1000 and 350.
     */
    public void sendLumpActionLogToDM() {
        if(aldb != null) {
            //一括送信用リクエスト配列(リスト)を取得
            ArrayList<HashMap<String, String>> lumpActionLog = aldb.getAll();

            Log.v(TAG, "lumpActionLog.size() = " + lumpActionLog.size());

            //送信するActionLogが存在する場合のみ
            if (lumpActionLog.size() != 0) {
                //ActionLogを1000件毎に分割する
                ArrayList<ArrayList<HashMap<String, String>>> devidedLumpActionLogList = devide(lumpActionLog, LUMPACTIONLOG_SIZE);
                //分割したActionLog(配列)をひとまとまりずつsendDevidedLumpActionLogに渡す
                for(ArrayList<HashMap<String,String>> object : devidedLumpActionLogList){
                    //1000件ごとに分割したActionLogと、uidを配列に纏めて送信する
                    sendDevidedLumpActionLog(object);
                }

            }
        }
    }

    /**
     * ActionLogを送信する
     * @param lumpActionLog
     */
    private void sendDevidedLumpActionLog(ArrayList<HashMap<String, String>> lumpActionLog) {
        // ユーザIDが存在しない場合は送信しない
        if (this.userId == null || this.userId.length() == 0) {
            // The batch is dropped here, but its rows stay stored for a later attempt.
            Log.e(TAG, "UserId cannot be NULL");
            return;
        }

        // A uid is collected even when its row fails to parse below, so that row is deleted with
        // the rest on success.
        ArrayList<String> uidArray = new ArrayList<String>();
        ArrayList<JSONObject> logArrayList = new ArrayList<JSONObject>();

        //SQLiteから取り出したログを送信用パラメータに成形する
        for (HashMap<String, String> actionLog : lumpActionLog) {
            //削除用のuidを取り出しておく
            uidArray.add(actionLog.get("uid"));
            //送信データを成形する
            JSONObject object = new JSONObject();
            try {
                object.put("ts", actionLog.get("ts"));
                object.put("type", actionLog.get("type_name"));
                // request_body holds the params JSON string that saveRecord stored.
                JSONObject paramsJson = new JSONObject(actionLog.get("request_body"));
                object.put("params", paramsJson);
                logArrayList.add(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When the device is offline, this batch is built but never queued, and its rows stay
        // stored.
        JSONArray jsonArray = new JSONArray(logArrayList);
        // リクエストパラメータをセットする
        Map<String, String> reqParams = prepareParameters(jsonArray);

        //ネットワークオンラインか判定
        if(isNetworkOnline()){
            //送信中をマーク
            this.isSending = true;

            Log.v(TAG, "sendLumpActionLog start");
            // The body is the three-entry map as JSON: StreamName, PartitionKey and the Base64
            // Data.
            JsonObjectRequest req = new JsonObjectRequest(platform.getActionLogUrl(),new JSONObject(reqParams),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, response.toString());
                            //送信が終わったらuidの配列を見て消す
                            for(String uid: uidArray){
                                aldb.deleteDB(Integer.valueOf(uid));
                            }
                            //送信中を解除
                            isSending = false;
                            Log.v(TAG, "sendLumpActionLog end");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Rows are kept after any other error, so they are sent again later;
                            // parseVolleyError clears isSending for every error.
                            if (volleyError instanceof TimeoutError) {
                                //タイムアウトの場合は、ServerにActionLogが登録されている可能性があるので、ログを消しておく
                                for(String uid: uidArray){
                                    aldb.deleteDB(Integer.valueOf(uid));
                                }
                                //送信中を解除
                                isSending = false;
                            }
                            parseVolleyError(volleyError);
                        }
                    }) {
            //ヘッダーをセットする
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The fixed headers are added first and Volley's defaults are merged over them, so
                // a default with the same name wins.
                Map<String, String> headers = super.getHeaders();
                Map<String, String> newHeaders = prepareHeaders();
                newHeaders.putAll(headers);
                return newHeaders;
            }
            };
            // リクエストのリトライの設定(リトライはしない)
            req.setRetryPolicy(getRetryPolicy());
            // VolleyのRequestQueueを作成 (once; later batches reuse its threads)
            if (mQueue == null) {
                // Built from the application context that ActionLogCoreService_ assigns.
                mQueue = Volley.newRequestQueue(this.context);
            }
            // ActionLogの送信を行う
            mQueue.add(req);
        }
    }

    /**
     * リトライポリシーの作成
     * @return　RetryPolicy
     */
    private RetryPolicy getRetryPolicy() {
        int socketTimeout = 20000; //タイムアウトを20秒に設定
        // One attempt only, with a 20,000 ms socket timeout; a timeout then deletes the batch as
        // handled in the error listener.
        return new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * リクエストパラメータを生成する
     * @param jsonArray ログデータ
     * @return リクエストパラメータ
     */
    private Map<String, String> prepareParameters(JSONArray jsonArray){

        Map<String, String> reqParams = new HashMap<String, String>();
        // ストリーム名はアプリ名をセットする
        reqParams.put("StreamName", this.platform.getApplicationId() + "_actionlog");
        // パーティションキーはUserIdをセットする
        reqParams.put("PartitionKey", this.userId);
        reqParams.put("Data", setData(jsonArray));
        // Every parameter is logged, including the full encoded Data.
        for (Map.Entry<String, String> e : reqParams.entrySet()) {
            Log.i(TAG, e.getKey() + " : " + e.getValue());
        }

        return reqParams;
    }

    /**
     * リクエストヘッダーを生成します<br>
     * AWS Kinesisへリクエストの時に使用します
     * @return　Map<String, String> ヘッダー情報
     */
    private Map<String, String> prepareHeaders(){
        Map<String, String> headers = new HashMap<String, String>();
        // AWS Kinesis へのリクエストに必要なヘッダは決め打ちになっている
        headers.put("Content-Type","application/x-amz-json-1.1");
        headers.put("X-Amz-Target","Kinesis_20131202.PutRecord");
        return headers;
    }

    /**
     * Volley送信に失敗した場合のエラーをログに出力する<br>
     * レスポンスボディがある場合はそれをエラーメッセージとして使う
     * @param volleyError
     */
    private void parseVolleyError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            // Replaces the error with one whose message is the response body decoded in the
            // default charset, so the logged text shows what the server returned.
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        // Clears the flag for every error, so a failed send does not block later ones.
        this.isSending = false;
        Log.e(TAG, String.valueOf(volleyError.getMessage()));
    }

    /**
     * AWS Kinesis AWSへ送信するJSONObjectを生成します<br>
     * Kinesisでの送信フォーマットは、データの部分はBase64に変換されている必要がある
     * @param logArray
     * @return String
     */
    private String setData(JSONArray logArray){
        // Envelope that wraps the batch with app, user, store and device details; the log entries
        // go under "log".
        JSONObject data = new JSONObject();
        try {
            data.put("app_id", this.platform.getApplicationId());
            data.put("uid", this.userId);
            data.put("country", this.platform.getCountry());
            data.put("store",     this.platform.getStore());
            data.put("device_model", Build.MODEL);
            data.put("device_os", "android");
            data.put("device_version", Build.VERSION.RELEASE);
            data.put("pf", PLATFORM);
            data.put("log", logArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, data.toString());

        String result = "";
        String s = data.toString();
        try {
            // Base64.DEFAULT wraps lines every 76 characters and adds a trailing newline to the
            // encoded text.
            result = Base64.encodeToString(s.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ネットワークにつながっている場合はtrue
     * @return boolean:ネットワークにつながっている場合はtrue
     */
    public boolean isNetworkOnline() {
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any other connected network type counts as offline, and any exception gives false.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Mobile is checked first; Wi-Fi is checked only when mobile is not connected.
            if (netInfo != null && netInfo.getState()== NetworkInfo.State.CONNECTED) {
                status=true;
            }else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo!=null && netInfo.getState()== NetworkInfo.State.CONNECTED)
                    status=true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return status;

    }

    /**
     * Splits origin into consecutive chunks of at most size items and returns a new empty list for
     * null or empty input or size <= 0. Each chunk is copied, so it does not depend on origin.
     */
    public static <T> ArrayList<ArrayList<T>> devide(ArrayList<T> origin, int size){
        final ArrayList<ArrayList<T>> dividedList ;
        if(origin == null || origin.isEmpty() || size <= 0){
            dividedList = new ArrayList<ArrayList<T>>();
        }else{
            // Rounds up: 2,350 / 1000 = 2, plus 1 for the remainder of 350, gives 3 blocks.
            int block = origin.size() / size + ((origin.size() % size > 0)?1:0);
            dividedList = new ArrayList<ArrayList<T>>(block);
            for(int i = 0;i < block;i++){
                int start = i * size;
                int end = Math.min(start + size, origin.size());
                dividedList.add(new ArrayList<T>(origin.subList(start, end)));
            }
        }
        return dividedList;
    }
}
