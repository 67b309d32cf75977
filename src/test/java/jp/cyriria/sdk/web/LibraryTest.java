/*
 * Checks library pieces one at a time. SimpleSHA1 must give base64 output. HttpClient must build
 * correct requests against a local JDK HttpServer for four methods. The DynR classes of several
 * packages must resolve resources by name. AbstractApplication must track foreground and
 * background when driven by IAbstractActivity lambdas. The send helper owns the server for the
 * span of one request and stops it before returning.
 */
package jp.cyriria.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.cyriria.TestSupport;
import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.AWSIdentity;
import jp.cyriria.sdk.sharedlib.IAbstractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void sha1IsGivenInBase64() throws Exception {
        // The expected value ends in "\n", so the digest comes with a trailing line break that
        // comparisons must include.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=\n", SimpleSHA1.SHA1("abc"));
    }

    /** Sends one request to a server that answers after 100 ms, and returns what it received. */
    private static String send(HttpClient.HttpMethod method) throws Exception {
        TestSupport.reset();
        // The handler adds records on the server's thread while the test thread reads them, so the
        // list must be safe for that.
        List<String> received = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " UA="
                    + exchange.getRequestHeaders().getFirst("User-Agent") + " X=" + exchange.getRequestHeaders().getFirst("X-Test"));
            try {
                // The 100 ms pause makes the client wait for a slow answer before any callback can
                // fire.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] answer = "{\"identityId\":\"id-1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            HttpClient client = HttpClient_.getInstance_(RuntimeEnvironment.getApplication());
            client.setDefaultBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            client.setUserAgent("sdk");
            client.setFormat("json");
            // A one-element array lets the anonymous handler store a result into an effectively
            // final local. The wait below ends on either callback, and the assertion then tells
            // success from "failed …".
            final String[] result = new String[1];
            ModelHttpResponseHandler<AWSIdentity> handler = new ModelHttpResponseHandler<AWSIdentity>() {
                @Override
                public void onSuccess(AWSIdentity model) {
                    result[0] = model.identityId;
                }

                @Override
                public void onFailure(SYError error) {
                    result[0] = "failed " + error;
                }
            };
            // The value "a b" is form-encoded as "a+b", and the header map adds X-Test, which the
            // server records.
            client.sendRequest(client.getRequest(method, null, "path", Collections.singletonMap("k", "a b"),
                    Collections.singletonMap("X-Test", "x"), handler));
            TestSupport.waitFor(() -> result[0] != null);
            assertEquals("id-1", result[0]);
            return received.get(0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestsCarryDefaultsAndParametersAndWaitForASlowServer() throws Exception {
        String get = send(HttpClient.HttpMethod.GET);
        // GET puts the parameters and format=json in the query string, and UA=sdk shows that
        // setUserAgent reached the request.
        assertTrue(get, get.startsWith("GET /path?") && get.contains("k=a+b") && get.contains("format=json"));
        assertTrue(get, get.endsWith(" UA=sdk X=x"));
        String post = send(HttpClient.HttpMethod.POST);
        // For POST the path has no query string; "k=a+b" is found in the recorded body instead.
        assertTrue(post, post.startsWith("POST /path ") && post.contains("k=a+b"));
        assertTrue(send(HttpClient.HttpMethod.PUT).startsWith("PUT /path "));
        String delete = send(HttpClient.HttpMethod.DELETE);
        assertTrue(delete, delete.startsWith("DELETE /path?") && delete.contains("k=a+b"));
    }

    @Test
    public void dynamicLookupsFindResourcesByName() {
        Application context = RuntimeEnvironment.getApplication();
        // A lookup by name must return the same id as the generated R field.
        assertEquals(jp.cyriria.bkrs3dx.R.drawable.big_icon, jp.cyriria.sdk.utilities.DynR.drawable(context, "big_icon"));
        assertTrue(jp.cyriria.stamp.DynR.layout(context, "fragment_stamppicker") != 0);
        assertEquals("bkrs3dx", context.getString(jp.cyriria.nativecamera.DynR.string(context, "nativecamera_storage_folder")));
        // An unknown view name gives 0, while an unknown styleable below throws
        // Resources.NotFoundException.
        assertEquals(0, jp.cyriria.sdk.utilities.DynR.id(context, "noSuchView"));
        assertTrue(context.getResources().getDimension(
                jp.cyriria.nativecamera.DynR.dim(context, "default_line_indicator_gap_width")) > 0);
        try {
            jp.cyriria.stamp.DynR.styleables(context, "NoSuchStyleable");
            fail("an unknown name gave an array");
        } catch (Resources.NotFoundException expected) {
            assertNull(null);
        }
    }

    @Test
    public void olderApplicationTracksBackgroundThroughItsActivities() throws Exception {
        TestSupport.reset();
        AbstractApplication application = new AbstractApplication() {
            {
                // The instance initializer attaches the Robolectric application as base context
                // before onCreate is called.
                attachBaseContext(RuntimeEnvironment.getApplication());
            }
        };
        application.onCreate();
        // Walked through below: the app starts in background and any resume brings it to the
        // foreground. A pause with true keeps it in the foreground, and a pause with false sends
        // it to the background. A resume with true leaves it in the background, so a true value
        // makes either transition count for nothing.
        IAbstractActivity leaving = () -> false;
        IAbstractActivity openingOwn = () -> true;
        assertTrue(application.isApplicationInBackground());
        application.onActivityResume(leaving);
        assertFalse(application.isApplicationInBackground());
        application.onActivityPause(openingOwn);
        assertFalse(application.isApplicationInBackground());
        application.onActivityPause(leaving);
        assertTrue(application.isApplicationInBackground());
        application.onActivityResume(openingOwn);
        assertTrue(application.isApplicationInBackground());
    }
}
