/*
 * Sends action logs from the SQLite store to Kinesis in batches. submitAllRecords checks the
 * network, the user id and isInitializing, then builds PutRecords entries from the stored chunks
 * on a worker thread. When no client exists or the session is near expiry, it calls initialize
 * instead. initialize blocks for a Cognito identity, requests temporary credentials, builds the
 * client and, on success, calls submitAllRecords again. Rows of accepted entries are deleted by
 * uid, and other failures trim the store, while three service error codes move currentStream on to
 * the next stream name and resend.
 */
package jp.cyriria.sdk.services.actionlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.AWSCredential;
import jp.cyriria.sdk.models.internal.AWSIdentity;
import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.actionlog.aws.AmazonServiceException;
import jp.cyriria.sdk.services.actionlog.aws.auth.BasicSessionCredentials;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.AmazonKinesisClient;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequest;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequestEntry;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResult;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResultEntry;
import jp.cyriria.sdk.services.actionlog.aws.util.DateUtils;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSKinesis {
	private static AWSKinesis instance;
	/**
	 * Caps the entries in one PutRecords request; each entry carries one chunk from
	 * getListWithLimit.
	 */
	private final int sendRecordLimit=90;
	/**
	 * Index into the platform's stream name list. It goes up by one per listed service error, and
	 * goes back to 0 after the last name or on initialize.
	 */
	private int currentStream=0;
	/**
	 * Static, so it is shared by every instance. It is set for the whole of initialize, including
	 * the credential callback, and submitAllRecords returns early while it is set.
	 */
	public static boolean isInitializing=false;
	public Context context;
	AWSCredential credential = null;
	private final ActionLogCoreService actionLogCoreService;
	private static final String TAG="ActionLogService#AWSKinesis";
	private String webIdentityId, webIdentityToken;
	/**
	 * Set from the credential's keyExpire and read only by needsNewSession.
	 */
	private Date sessionCredentialsExpiration;
	AmazonKinesisClient kinesisClient;	

	private AWSKinesis(ActionLogCoreService service) {
		 this.actionLogCoreService=service;
	}
	/**
	 * Only the first call's service is kept; the argument of later calls is ignored.
	 */
	public static AWSKinesis getInstance(ActionLogCoreService service) {
	    if (instance == null) {
	    	instance=new AWSKinesis(service);
	    }
	    return instance;
	}
		

	/**
	 * AWSKinesisインスタンスを初期化します。
	 */
	private void initialize(){
		isInitializing=true;
		Log.i(TAG, "initialize kinesis");
		// Clearing the client makes needsNewSession report true until new credentials arrive.
		currentStream=0;
		sessionCredentialsExpiration=null;
		kinesisClient = null;
		
		// Blocks this worker thread until the identity request calls back.
		Pair<String,String> cognitoIdentity= getOpenIDConnectToken();
		// Each exit path clears isInitializing; otherwise submitAllRecords would stay blocked.
		if(cognitoIdentity.first==null||cognitoIdentity.second==null) {
			isInitializing=false;
			return;
		}
		webIdentityId = cognitoIdentity.first;
		webIdentityToken = cognitoIdentity.second;
        
        
		
		actionLogCoreService.awsCredentailWebService.getCredentail(webIdentityId, webIdentityToken, actionLogCoreService.platform.getCognitoAuthArn(), new ModelHttpResponseHandler<AWSCredential>(){
			@Override
			public void onSuccess(AWSCredential model) {
				Log.v(TAG,model.toString());
				AWSKinesis.this.credential=model;
				BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(credential.accessKey, credential.secretKey, credential.sessionToken);
				// needsNewSession compares this expiry against the current time plus ten minutes.
				AWSKinesis.this.sessionCredentialsExpiration=DateUtils.parse("yyyy-MM-dd'T'HH:mm:ss'Z'", model.keyExpire);
				kinesisClient = new AmazonKinesisClient(sessionCredentials);
		        kinesisClient.setEndpoint("kinesis.ap-northeast-1.amazonaws.com");
				// The flag must be cleared before the resend, or submitAllRecords would return at
				// its isInitializing check.
				isInitializing=false;
				submitAllRecords();
			}
			@Override
			public void onFailure(SYError error) {
				Log.v(TAG,error.toString());
				// No retry is made here; a later submitAllRecords call runs initialize again.
				isInitializing=false;
			}
		});
		
		
	}
	

	
	
	/**
	 * CognitoのIdentityTokenおよびIdentityIdを取得します
	 */
	private synchronized Pair<String ,String> getOpenIDConnectToken(){
		final CountDownLatch latch = new CountDownLatch(1);
		// Slot 0 holds the identity id and slot 1 the token. They are written on the Looper thread
		// and read only after the latch releases.
		final String[] value= new String[2];
		// The request runs on its own Looper thread so its handler has a message queue; either
		// callback ends that thread's loop. Meanwhile the calling thread blocks on the latch until
		// either callback counts it down.
		Thread thread = new Thread(new Runnable() {
		    @Override
		    public void run(){
		        Looper.prepare();
		        actionLogCoreService.awsIdentityService.create( new ModelHttpResponseHandler<AWSIdentity>(){
					@Override
					public void onSuccess(AWSIdentity model) {
						value[0]= model.identityId;
						value[1]= model.identityToken;
						// needsNewSession later reads the token and duration stored here.
						actionLogCoreService.platform.setIdentityToken(model.identityToken);
						actionLogCoreService.platform.setIdentityTokenDuration( model.identityTokenDuration);
						latch.countDown();
						Looper.myLooper().quit();
					}
					@Override
					public void onFailure(SYError error) {
						value[0]=null;
						value[1]=null;
						latch.countDown();
						Looper.myLooper().quit();

					}
		        });
		        Looper.loop();
		    }
		});
		thread.start();
		try {
			// If the wait is interrupted, the unset slots come back as nulls and initialize()
			// returns early, clearing isInitializing.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return Pair.create(value[0], value[1]);
	}
	
	
    /**
     *  全ログデータを一非同期スレッドで送信します。SQLiteに保存されていた未送信ログがある場合はこのメソッドで送信処理が行われます
     */
    public synchronized void submitAllRecords() {
    	if(!actionLogCoreService.isNetworkOnline()) {
    		// While offline, stored logs are only trimmed to the 5 MiB database limit and kept for a
    		// later send.
    		actionLogCoreService.aldb.deleteToLimit(ActionLogCoreService.dbSizeLimit);
    		Log.w(TAG,"network offline");
    		return;
    	}
    	// The user id is both the partition key and the uid field of every record, so nothing is
    	// sent without it.
    	if(actionLogCoreService.getUserId()==null||isInitializing) return;
    	
    	Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				Pair<LinkedList<PutRecordsRequestEntry>, LinkedList<ArrayList<String>>> pair = getPutRecordRequestEntryList();
				// Stale session with pending logs: this pass sends nothing. On success, initialize
				// calls submitAllRecords, which rebuilds these entries from the store.
				if(pair!=null&&needsNewSession()){
					initialize();
				}else if(pair!=null){
					Log.w(TAG,"prepare to send");
					LinkedList<PutRecordsRequestEntry> paramList = pair.first;
		            LinkedList<ArrayList<String>> uidArrayLinkedList = pair.second;
		            PutRecordsRequest putRequest  = new PutRecordsRequest().withStreamName(actionLogCoreService.platform.getKinesisStreamNameList()[currentStream]).withRecords(paramList);
		            try {
		            	PutRecordsResult putResult = kinesisClient.putRecords(putRequest);
		            	Log.v(TAG, "putrecords result:" + putResult.toString());
		            	// Result entries line up with request entries by index, so entry i's rows
		            	// are the uid list at i.
		            	for(int i=0;i<putResult.getRecords().size();i++){
		            		final PutRecordsResultEntry resultEntry = putResult.getRecords().get(i);
		            		// The failed entry's rows stay stored for a later send; only the size
		            		// trim runs.
		            		if (resultEntry.getErrorCode()!=null && !resultEntry.getErrorCode().isEmpty()) {
		            			actionLogCoreService.aldb.deleteToLimit(ActionLogCoreService.dbSizeLimit);
		            		} else {
		            			ArrayList<String> uidArray=uidArrayLinkedList.get(i);
		            			for(String uid : uidArray) {
		            				actionLogCoreService.aldb.deleteDB(Integer.valueOf(uid));
		            			}
		            		}
		            	}
		            } catch (Exception ex) {
		            	ex.printStackTrace();
		            	if(ex instanceof AmazonServiceException){
		            		String errorCode=((AmazonServiceException)ex).getErrorCode();
		            		Log.w(TAG,errorCode);
		            		// Only these three codes rotate streams; other service codes leave the
		            		// rows as they are. With three names, streams 0 and 1 fail over to the
		            		// next name and resend. A failure on stream 2 resets to 0 and trims,
		            		// with no resend.
		            		if(errorCode.equals("ResourceNotFoundException")||errorCode.equals("LimitExceededException")||errorCode.equals("ProvisionedThroughputExceededException")){
		            			if(currentStream==actionLogCoreService.platform.getKinesisStreamNameList().length-1){
		            				currentStream=0;
		            				actionLogCoreService.aldb.deleteToLimit(ActionLogCoreService.dbSizeLimit);
		            			}else{
		            				Log.w(TAG,"resend");
		            				currentStream++;
		            				// Starts a fresh send thread, which reads the store again and
		            				// uses the advanced stream index.
		            				submitAllRecords();
		            			}
		            		}
		            	}else{
		            		actionLogCoreService.aldb.deleteToLimit(ActionLogCoreService.dbSizeLimit);
		            	}
		            }
				}else{
					Log.d(TAG,"missing logs");
				}
			}
    	});
		thread.start();    	
    }
    
    /***
     *  ログデータの取得
     *  送信用のログデータをSQliteから取得し、 AmazonKinesisClients用の記述に合わせて変換します
     */
    private Pair<LinkedList<PutRecordsRequestEntry>, LinkedList<ArrayList<String>>>getPutRecordRequestEntryList(){
        // Each inner list is one chunk of rows whose summed size stays within maxRecordSize, apart
        // from a single oversize row.
        ArrayList<ArrayList<HashMap<String, String>>> alList=actionLogCoreService.aldb.getListWithLimit(ActionLogCoreService.maxRecordSize);
        // An empty table yields one empty chunk, which means nothing to send.
        if( alList.size()==1 && alList.get(0).size()==0) return null;
        final LinkedList<PutRecordsRequestEntry> paramLinkedList=new LinkedList<PutRecordsRequestEntry>();
        
        LinkedList<ArrayList<String>> uidArrayLinkedList = new LinkedList<ArrayList<String>>();
        // Chunks past the cap stay stored for a later call; of 120 chunks, 90 are sent.
        int size=alList.size()>sendRecordLimit?sendRecordLimit:alList.size();
        for(int i=0;i<size;i++){
        	ArrayList<String> uidArray= new ArrayList<String>();
        	ArrayList<JSONObject> logArrayList = new ArrayList<JSONObject>();
        	for(HashMap<String, String >  actionLog : alList.get(i)){
        		// The uid is recorded before parsing. A row whose request_body fails to parse is
        		// left out of the log array, but its uid is still deleted when the entry succeeds.
        		uidArray.add(actionLog.get("uid"));
        		JSONObject object = new JSONObject();
                try {
                	object.put("ts", actionLog.get("ts"));
                	object.put("type",actionLog.get("type_name"));
                    JSONObject params = new JSONObject(actionLog.get("request_body"));
                    object.put("params", params);
                    logArrayList.add(object);
                } catch (JSONException e) {
                	e.printStackTrace();
                }
        	}
        	uidArrayLinkedList.add(uidArray);
        	JSONArray logJSONArray = new JSONArray(logArrayList);

    		// Kinesis maps records with the same partition key to the same shard, so one user's
    		// entries share a shard.
    		paramLinkedList.add(new PutRecordsRequestEntry().withData(setData(logJSONArray)).withPartitionKey(actionLogCoreService.getUserId()));
        }
		return Pair.create(paramLinkedList, uidArrayLinkedList);

    }
    
    /***
     * PutRecordsRequestのdata属性に追加するログデータをセットします。
     * @param logArray データに含まれるログの内容
     */
    private ByteBuffer setData(JSONArray logArray) {
    	// Wraps the chunk's log array in one object with app, user and device fields, so each
    	// Kinesis record is one JSON document.
    	JSONObject data = new JSONObject();
        try {
    		data.put("app_id", actionLogCoreService.platform.getApplicationId());
    		data.put("uid", actionLogCoreService.getUserId());
    		data.put("country", actionLogCoreService.platform.getCountry());
    		data.put("store", actionLogCoreService.platform.getStore());
    		data.put("device_model", android.os.Build.MODEL);
    		data.put("device_os", "android");
    		data.put("device_version", android.os.Build.VERSION.RELEASE);
    		data.put("pf", ActionLogCoreService.PLATFORM);
    		data.put("log", logArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.i(TAG, data.toString());        
        // Encoded with the platform default charset, which is UTF-8 on Android.
        return ByteBuffer.wrap(data.toString().getBytes());
    }
    
    /***
     * identityTokenおよびkinesisCliantを更新するか否かの判断をします。
     * @return　   更新が必要な場合は true
     */
	private boolean needsNewSession(){
		// True when there is no client, when the credentials expire within the ten-minute margin,
		// when the stored identity token is null, or when that token's expiry falls before
		// serverTime.
		boolean needsNewSession = true;
		if(this.kinesisClient==null) {
			needsNewSession = true;
		} else {
			final long serverTime = System.currentTimeMillis() / 1000 + 10 * 60; // current time plus a 10 minute margin
			final long expires = sessionCredentialsExpiration.getTime() / 1000;
			
			if(expires<serverTime){
				needsNewSession = true;
			}else{
				SharedPreferences pref = actionLogCoreService.context.getSharedPreferences("CYRIRIA_BRIDGE_PREFERENCE", Context.MODE_PRIVATE);
				// The key name is used as it stands. A missing entry gives 0, which leaves
				// identityExpires equal to the duration alone.
				long ts=pref.getLong("dentityToken_ts", 0);
				long identityExpires=actionLogCoreService.platform.getIdentityTokenDuration()+ts;
				
				// Example: ts 1000000 plus duration 3600 gives 1003600. If serverTime is also
				// 1003600 the difference is 0, which is not negative, so the session is kept.
				final long intersection=identityExpires-serverTime;
				if(actionLogCoreService.platform.getIdentityToken()==null||intersection < 0){
					needsNewSession = true;
				}else{
					needsNewSession = false;
				}
			}
		}
		return needsNewSession;
	}
}
