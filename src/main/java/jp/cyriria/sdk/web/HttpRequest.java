/*
 * Holds the parts of one request: method, base URL, path, parameter and header maps, and the
 * handler for the reply. getQuerystring turns the parameter map into an encoded query. The fields
 * are final, but the maps are stored as passed, so later changes to them by the caller show
 * through.
 */
package jp.cyriria.sdk.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request as HttpClient builds it, defaults merged in.
 */
public class HttpRequest {
    public final HttpClient.HttpMethod method;
    public final String baseUrl;
    public final String path;
    public final Map<String, String> parameters;
    public final Map<String, String> headers;
    public final CustomJsonHttpResponseHandler responseHandler;

    public HttpRequest(HttpClient.HttpMethod method, String baseUrl, String path, Map<String, String> parameters,
                       Map<String, String> headers, CustomJsonHttpResponseHandler responseHandler) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.path = path;
        this.parameters = parameters;
        this.headers = headers;
        this.responseHandler = responseHandler;
    }

    /** The parameters URL-encoded as UTF-8, e.g. "a=1&b=x+y". */
    public String getQuerystring() {
        // Pairs come out in the map's own iteration order, and an empty map gives "". A null map
        // or a null key or value throws NullPointerException.
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // The '&' goes only between pairs, so the result never starts or ends with one.
                if (query.length() > 0) {
                    query.append('&');
                }
                // Both key and value are encoded, so a value "a&b" under key "q" becomes "q=a%26b"
                // and cannot split into a second pair.
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected to
            // run. It is wrapped unchecked to keep the signature free of checked exceptions.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
