package jp.cyriria.sdk.web;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import jp.cyriria.sdk.models.SYError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's JSON response handler: every failure reaches onFailure(SYError), whose code is the
 * HTTP status (0 when no response came) and whose payload is the server's JSON error body.
 */
public abstract class CustomJsonHttpResponseHandler extends JsonHttpResponseHandler {
    protected Context context;
    protected HttpRequest request;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    /**
     * A handler made on a thread without a Looper has no Handler to post to; it is then answered
     * on loopj's own thread instead of being refused.
     */
    @Override
    public boolean getUseSynchronousMode() {
        return false;
    }

    public abstract void onFailure(SYError error);

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(new SYError(statusCode, messageOf(throwable), errorResponse));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(new SYError(statusCode, messageOf(throwable), null));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(new SYError(statusCode, responseString != null ? responseString : messageOf(throwable), null));
    }

    private static String messageOf(Throwable throwable) {
        return throwable == null ? null : throwable.toString();
    }
}
