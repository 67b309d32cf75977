/*
 * Contract of the SDK's HTTP client. Each of the four verb methods takes an optional base URL, a
 * path, parameter and header maps, and a handler that gets the JSON reply. sendRequest takes the
 * same parts already bundled in an HttpRequest. The remaining getter and setter pairs read and
 * change client-wide settings: retries and the pause between them, timeout, SSL, format, user
 * agent, and default headers, parameters and base URL.
 */
package jp.cyriria.sdk.web;

import java.util.Map;

/**
 * The SDK's HTTP client. A null or empty baseUrl means the default base URL.
 */
public interface IHttpClient {
    void get(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
             CustomJsonHttpResponseHandler responseHandler);

    void post(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
              CustomJsonHttpResponseHandler responseHandler);

    void put(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
             CustomJsonHttpResponseHandler responseHandler);

    void delete(String baseUrl, String path, Map<String, String> parameters, Map<String, String> headers,
                CustomJsonHttpResponseHandler responseHandler);

    /**
     * Takes a request whose method, URL parts, maps and handler are already set, rather than
     * separate arguments.
     */
    void sendRequest(HttpRequest request);

    int getRetry();

    void setRetry(int retry);

    int getRetrySleepTime();

    void setRetrySleepTime(int mms);

    int getTimeout();

    void setTimeout(int mms);

    void enableSsl();

    void disableSsl();

    boolean isSsl();

    String getFormat();

    void setFormat(String format);

    String getUserAgent();

    void setUserAgent(String userAgent);

    Map<String, String> getDefaultHeaders();

    /**
     * Client-wide header and parameter maps, kept apart from the per-call maps passed to the verb
     * methods.
     */
    void setDefaultHeaders(Map<String, String> headers);

    Map<String, String> getDefaultParameters();

    void setDefaultParameters(Map<String, String> parameters);

    String getDefaultBaseUrl();

    void setDefaultBaseUrl(String baseUrl);
}
