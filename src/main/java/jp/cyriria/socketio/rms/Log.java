package jp.cyriria.socketio.rms;

@SuppressWarnings("WeakerAccess")
class Log {

    /**
     * Every message logged here is tagged with this one tag.
     */
    private static final String TAG = "rms-client";

    /**
     * Logger error
     * @param msg message
     */
    static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

}
