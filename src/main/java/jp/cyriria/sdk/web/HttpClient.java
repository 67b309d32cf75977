/*
 * Builds and sends the SDK's HTTP requests from one shared instance, as the bean is scoped as a
 * singleton. Each verb method has getRequest merge the caller's headers and parameters over the
 * stored defaults and wire the response handler to the context and request. It then passes the
 * result to sendRequest. sendRequest creates a fresh AsyncHttpClient per request, applies the
 * timeout and a retry handler built from retry_ and retrySleepTime_, and dispatches by method. The
 * defaults, base URL and retry and timeout fields are read at each request, so changing them
 * affects every later request from any caller.
 */
package jp.cyriria.sdk.web;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.http.impl.client.AbstractHttpClient;

@EBean(scope = EBean.Scope.Singleton)
public class HttpClient implements IHttpClient {

    private static final String TAG = "HttpClient";

    @RootContext
    protected Context context;

    /**
     * The count and pause passed to CustomHttpRequestRetryHandler for each request.
     */
    protected int retry_ = 3;

    protected int retrySleepTime_ = 1500;

    protected int timeout_ = 10;

    protected boolean ssl_ = false;

    protected String baseUrl_;

    /**
     * These defaults are added to every request before the per-call values; getFormat and
     * getUserAgent read from these maps.
     */
    protected Map<String, String> defaultHeaders_ = new HashMap<String, String>();

    protected Map<String, String> defaultParameters_ = new HashMap<String, String>();

    @Override
    public void get(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
                    CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = this.getRequest(HttpMethod.GET, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    @Override
    public void post(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
                     CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = this.getRequest(HttpMethod.POST, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    @Override
    public void put(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
                    CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = this.getRequest(HttpMethod.PUT, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    @Override
    public void delete(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
                       CustomJsonHttpResponseHandler responseHandler) {
        HttpRequest request = this.getRequest(HttpMethod.DELETE, baseUrl, path, parameters, headers, responseHandler);
        sendRequest(request);
    }

    @Override
    public void sendRequest(HttpRequest request) {
        // Add headers.
        AsyncHttpClient client = new AsyncHttpClient();
        Iterator<Map.Entry<String, String>> iter = request.headers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            client.addHeader(entry.getKey(), entry.getValue());
            Log.v(TAG, "Header-> " + "key：" + entry.getKey() + ", value：" + entry.getValue());
        }
        for (String key : request.parameters.keySet()) {
            Log.v(TAG, "Params-> " + "key：" + key + ", value：" + request.parameters.get(key));
        }
        client.setTimeout(timeout_);
        // The cast requires the client wrapped by AsyncHttpClient to be an AbstractHttpClient,
        // since that is where the retry handler is set.
        AbstractHttpClient httpClient = (AbstractHttpClient) client.getHttpClient();
        httpClient.setHttpRequestRetryHandler(new CustomHttpRequestRetryHandler(retry_, retrySleepTime_));
        if (ssl_) {
        }
        Log.d(TAG, request.method + " " + request.baseUrl + request.path);
        // The URL is baseUrl and path joined with no separator, so one of them must supply the
        // slash. DELETE is called with the URL alone, so its parameters travel in a query string
        // after "?", while the other verbs send them as RequestParams.
        switch (request.method) {
            case GET: {
                client.get(request.baseUrl + request.path, new RequestParams(request.parameters), request.responseHandler);
                break;
            }
            case POST: {
                client.post(request.baseUrl + request.path, new RequestParams(request.parameters), request.responseHandler);
                break;
            }
            case PUT: {
                client.put(request.baseUrl + request.path, new RequestParams(request.parameters), request.responseHandler);
                break;
            }
            case DELETE: {
                client.delete(request.baseUrl + request.path + "?" + request.getQuerystring(), request.responseHandler);
                break;
            }
            default:
                break;
        }
    }

    protected HttpRequest getRequest(HttpMethod method, String baseUrl, String path, Map<String, String> params,
                                     Map<String, String> customHeaders, CustomJsonHttpResponseHandler responseHandler) {
        // A null or empty baseUrl falls back to the default set by setDefaultBaseUrl.
        if (baseUrl == null || baseUrl.length() <= 0) {
            baseUrl = baseUrl_;
        }
        Map<String, String> headers = new HashMap<String, String>();
        // Defaults go in first and the call's maps second, so the caller wins on a shared key:
        // defaults {format: json} with params {format: xml} send format=xml.
        headers.putAll(defaultHeaders_);
        if (customHeaders != null) {
            headers.putAll(customHeaders);
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.putAll(defaultParameters_);
        if (params != null) {
            parameters.putAll(params);
        }
        HttpRequest request = new HttpRequest(method, baseUrl, path, parameters, headers, responseHandler);
        // responseHandler must not be null; it is given the context and this request before
        // anything is sent.
        responseHandler.setContext(context);
        responseHandler.setRequest(request);
        return request;
    }

    @Override
    public int getRetry() {
        return this.retry_;
    }

    @Override
    public void setRetry(int retry) {
        this.retry_ = retry;
    }

    @Override
    public int getRetrySleepTime() {
        return this.retrySleepTime_;
    }

    @Override
    public void setRetrySleepTime(int mms) {
        this.retrySleepTime_ = mms;
    }

    @Override
    public int getTimeout() {
        return this.timeout_;
    }

    @Override
    public void setTimeout(int mms) {
        this.timeout_ = mms;
    }

    @Override
    public void enableSsl() {
        this.ssl_ = true;
    }

    @Override
    public void disableSsl() {
        this.ssl_ = false;
    }

    @Override
    public boolean isSsl() {
        return this.ssl_;
    }

    @Override
    public String getFormat() {
        String result = null;
        if (defaultParameters_.containsKey("format")) result = defaultParameters_.get("format");
        return result;
    }

    @Override
    public void setFormat(String format) {
        // The format is kept as the "format" default parameter, so every later request carries it;
        // getFormat returns null until it is set.
        defaultParameters_.put("format", format);
    }

    @Override
    public String getUserAgent() {
        String result = null;
        if (defaultHeaders_.containsKey("User-Agent")) result = defaultHeaders_.get("User-Agent");
        return result;
    }

    @Override
    public void setUserAgent(String userAgent) {
        defaultHeaders_.put("User-Agent", userAgent);
    }

    @Override
    public Map<String, String> getDefaultHeaders() {
        // The live map is returned, so edits to it change later requests. setDefaultHeaders
        // replaces it outright, and a null map makes getRequest throw NullPointerException in
        // putAll.
        return defaultHeaders_;
    }

    @Override
    public void setDefaultHeaders(Map<String, String> headers) {
        this.defaultHeaders_ = headers;
    }

    @Override
    public Map<String, String> getDefaultParameters() {
        // Same as the headers: the live map is returned, and it must not be replaced with null.
        return defaultParameters_;
    }

    @Override
    public void setDefaultParameters(Map<String, String> parameters) {
        this.defaultParameters_ = parameters;
    }

    @Override
    public String getDefaultBaseUrl() {
        return this.baseUrl_;
    }

    @Override
    public void setDefaultBaseUrl(String baseUrl) {
        this.baseUrl_ = baseUrl;
    }

    protected enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
