package jp.cyriria.sdk.services.actionlog;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ActionLogDataBase extends ContextWrapper{
	private static ActionLogDataBase instance;
	private static final String DB_NAME="enishsdk_actionlog_database";
	private static final String DB_TABLE="action_log";
	/**
	 * AUTOINCREMENT keeps uid rising with every insert. deleteToLimit relies on that ordering to
	 * drop the oldest rows first.
	 */
	private static final String DB_COLUMUS="( uid INTEGER PRIMARY KEY AUTOINCREMENT, ts TEXT NOT NULL, type_name TEXT  NOT NULL, request_body TEXT  NOT NULL )";
	private static final int DB_VERSION=1;
	public static boolean isInitializing=false;

	private SQLiteDatabase mySQLiteDatabase = null;
	private static final String TAG="ActionLogDataBase";

	private ActionLogDataBase(Context base) {
        super(base);
        Log.i(TAG, "get Instance ActionLogDataBase");
        DBHelper helper = new DBHelper(base);
        mySQLiteDatabase = helper.getWritableDatabase();
        isInitializing=false;
	}
    public static ActionLogDataBase getInstance(Context base) {
	    if (instance == null) {
	    	instance=new ActionLogDataBase(base);
	    }
	    return instance;
    }
   
    public void closeDB(){
    	// The shared instance keeps this handle, and every other method needs it open, so this
    	// call must come after all other use.
    	mySQLiteDatabase.close();
    	mySQLiteDatabase = null;
    }
    
    
	/**
	 * SQLiteに保存された未送信ログを、指定したuidをカラムidに持つ１レコードだけ取得します
	 * @param uid 指定するログデータのuid カラムID
	 * @return ログの配列 String[]{log_ts,log_type,log_param}
	 */
    public synchronized String[] readDB(String uid){
	    String[] columus = new String[]{"ts", "type_name", "request_body"};
	    String condition = "uid=?";
	    Cursor cursor = mySQLiteDatabase.query(DB_TABLE, columus, condition, new String[]{String.valueOf(uid)}, null, null, null);
	    String[] logParam=null;
	    // Returns null when no row has this uid.
	    boolean hasRow = cursor.moveToFirst();
	    if (hasRow) {
	        logParam= new String[]{cursor.getString(0),
            		cursor.getString(1),
            		cursor.getString(2)
            };
	    }
	    cursor.close();
		return logParam;
    }
    
    /**
	 * ログデータをSQLiteに保存します
	 * @param actionLogType ログの種類
	 * @param params 記録するログデータのパラメータ　任意のJSON
	 * @param ts 記録したイベントのtimestamp
	 * @return 最新のSQLiteDBのファイルサイズ
	 */
    public synchronized long insertDB(String actionLogType,String params,String ts){
    	ContentValues values = new ContentValues();
        values.put("type_name", actionLogType);
        values.put("ts", ts);
        values.put("request_body", params);
        long rowid=mySQLiteDatabase.insert(DB_TABLE, null, values);
        Log.i(TAG, "insertDB::: rowId:" +String.valueOf(rowid)+" type_name:"+actionLogType+ " ts:"+ts+" request_body:"+params);
        File f = new File(mySQLiteDatabase.getPath());
		// The return value is the database file size in bytes, not the new row id.
		return f.length();
    }
    
    /**
	 * SQLiteに保存された全レコードを削除します
	 */
	public synchronized void deleteDB() {
        mySQLiteDatabase.delete(DB_TABLE, null, null);
	}
    
    /**
	 * SQLiteに保存された未送信ログを、指定したuidをカラムidに持つ１レコードだけ削除します
	 * @param uid 指定するログデータのuid カラムID
	 */
	public synchronized void deleteDB(long uid){
		String condition = "uid='" + uid + "'";
        mySQLiteDatabase.delete(DB_TABLE, condition, null);
	}
    /**
	 * SQLiteのサイズが指定上限を超える場合、古い順に指定サイズ以下になるまで削除します
	 * @param limit SQlite上限ファイルバイト数
	 */
	public synchronized void deleteToLimit(Long limit){
		long length=usedSize();
		// Rows are deleted one at a time, lowest rowid first, which with AUTOINCREMENT is the
		// oldest insert. The size is rechecked after each delete. It counts the pages in use,
		// since the file need not shrink at once when rows are deleted (with write-ahead logging
		// it shrinks only at a checkpoint).
		while(length>limit){
			// stop once nothing is left to delete
			if(mySQLiteDatabase.delete(DB_TABLE, "rowid IN ( SELECT rowid FROM action_log ORDER BY rowid ASC LIMIT 1 )", null)==0) break;
		    length=usedSize();
		}
	}

	private long usedSize(){
		return DatabaseUtils.longForQuery(mySQLiteDatabase, "SELECT (page_count - freelist_count) * page_size FROM pragma_page_count, pragma_freelist_count, pragma_page_size", null);
	}

	/**
	 * SQLiteに保存された未送信ログを全て返します
	 * @return 未送信ログのリスト
	 */
	public synchronized ArrayList<HashMap<String,String >> getAll(){
		String[] columus = new String[]{"uid", "ts", "type_name", "request_body"};
        // Loads the whole table into memory at once.
        Cursor cursor = mySQLiteDatabase.query(DB_TABLE, columus, null, null, null, null, null);
        ArrayList<HashMap<String,String >> alList=new ArrayList<HashMap<String ,String >>();


        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
        	HashMap<String,String> log= new HashMap<String,String >();
        	log.put("uid", String.valueOf(cursor.getInt(cursor.getColumnIndex("uid"))));
        	log.put("ts", cursor.getString(cursor.getColumnIndex("ts")));
        	log.put("type_name", cursor.getString(cursor.getColumnIndex("type_name")));
        	log.put("request_body", cursor.getString(cursor.getColumnIndex("request_body")));
        	alList.add(log);
        	hasRow = cursor.moveToNext();
		}
        
        cursor.close();
		return alList;
	}

	
	/**
	 * SQliteに保存された、指定した秒数前よりも過去のレコードを削除します
	 * @param limit SQLiteに保存されるデータの保持用の秒数 この秒数よりも過去のデータが削除されます
	 * @return SQliteからの削除されたレコード数
	 */
    public synchronized long deleteExpairedRecords(long limit){
    	// The cutoff is the current epoch second minus limit. For example, limit 86400 sets it one
    	// day back, and rows with an earlier ts are removed.
    	long timestamp= System.currentTimeMillis() / 1000 -limit;
    	return mySQLiteDatabase.delete(DB_TABLE, "ts < ?", new String[]{String.valueOf(timestamp)});
	}
    
    /**
	 * 未送信ログを全て取り出し、指定したバイト数ごとのリストに分けて返します
	 * @param limit 1リストあたりのバイト数上限
	 * @return ActionLog返送用のリストのリスト
	 */
    public synchronized ArrayList<ArrayList<HashMap<String,String >>> getListWithLimit(long limit){

    	String[] columus = new String[]{"uid", "ts", "type_name", "request_body"};
    	ArrayList<ArrayList<HashMap<String,String >>> alList=new ArrayList<ArrayList<HashMap<String,String >>>();
    	Cursor cursor = null;
		try {
	        cursor = mySQLiteDatabase.query(DB_TABLE, columus, null, null, null, null, null);
	        ArrayList<HashMap<String,String >> innerArrayList=new ArrayList<HashMap<String ,String >>();
	        long nextSize=0;
	        while (cursor.moveToNext()) {
	        	HashMap<String,String> log= new HashMap<String,String >();

	        	log.put("ts", cursor.getString(cursor.getColumnIndex("ts")));
	        	log.put("type_name", cursor.getString(cursor.getColumnIndex("type_name")));
	        	log.put("request_body", cursor.getString(cursor.getColumnIndex("request_body")));
	        	// A row's size is the byte length of the map's toString text, measured before uid
	        	// is added. When the running total passes limit, the current chunk is closed and
	        	// this row opens the next one, whose count starts at this row's size. A first row
	        	// over the limit stays in the chunk it opened.
	        	long rowSize=log.toString().getBytes().length;
	        	nextSize+=rowSize;
	        	// カラムIDはデータベースから抹消する際に必要なため、byte値に含めない
	        	log.put("uid", String.valueOf(cursor.getInt(cursor.getColumnIndex("uid"))));

	        	if(nextSize>limit && !innerArrayList.isEmpty()){
	        		alList.add(innerArrayList);
	        		innerArrayList=new ArrayList<HashMap<String ,String >>();
	        		nextSize=rowSize;
	        	}
	        	innerArrayList.add(log);
			}
        	// The last chunk is always added, so an empty table yields a list holding one empty
        	// chunk.
        	alList.add(innerArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
		}
		return alList;
	}

	

	class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "DBHelper.onCreate()");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "DBHelper.onUpgrade()");
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
		
	}
}
