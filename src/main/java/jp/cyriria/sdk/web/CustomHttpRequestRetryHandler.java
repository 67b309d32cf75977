/*
 * Decides for the Apache HTTP client whether a request that failed with an IOException is sent
 * again, pausing the calling thread before each retry.
 */
package jp.cyriria.sdk.web;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed request up to retry times, sleeping sleepMillis before each try. Time-outs,
 * unknown hosts and SSL failures are not retried.
 */
public class CustomHttpRequestRetryHandler implements HttpRequestRetryHandler {
    private final int retry;
    private final int sleepMillis;

    public CustomHttpRequestRetryHandler(int retry, int sleepMillis) {
        this.retry = retry;
        this.sleepMillis = sleepMillis;
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // executionCount counts the tries made so far. With retry 3, counts 1 to 3 retry and count
        // 4 stops, so the request runs at most four times.
        if (executionCount > retry || exception instanceof InterruptedIOException
                || exception instanceof UnknownHostException || exception instanceof SSLException) {
            return false;
        }
        try {
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared and gives up, so an interrupted
            // thread does not keep retrying.
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }
}
