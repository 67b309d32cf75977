/*
 * Covers the action-log path of ActionLogCoreService. Logs are stored in its ActionLogDataBase
 * (aldb) and, once a user id is set, sent either to the local GameServer's action-log endpoint or,
 * with useKinesis on, to AmazonKinesisClient. GameServer.ACTION_LOGS and
 * AmazonKinesisClient.RECEIVED record what arrives. The last three tests check the limits on chunk
 * size, record size and batch length. setUp clears the singletons and both recorders, and starts
 * the server only once per process.
 */
package jp.cyriria.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.android.volley.NetworkDispatcher;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import jp.cyriria.TestSupport;
import jp.cyriria.sdk.services.actionlog.AWSKinesis;
import jp.cyriria.sdk.services.actionlog.ActionLogDataBase;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.AmazonKinesisClient;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequestEntry;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.server.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionLogCoreServiceTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startServer();
        GameServer.ACTION_LOGS.clear();
        AmazonKinesisClient.RECEIVED.clear();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores three logs in a fixed order: session start, a tap from "a" to "b", then a "buy" event
     * with item "sword". assertLogs checks them in that order.
     */
    private static void logThree(ActionLogCoreService service) {
        service.startSession();
        service.logTap("a", "b");
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("item", "sword");
        service.logEvent("buy", item);
    }

    /**
     * Checks the decoded payload: app id, user id "u1" and the three logs from logThree, in order.
     */
    private static void assertLogs(JSONObject data) throws Exception {
        assertEquals("bkrs3dx", data.getString("app_id"));
        assertEquals("u1", data.getString("uid"));
        JSONArray logs = data.getJSONArray("log");
        assertEquals(3, logs.length());
        assertEquals("bridge::session::start", logs.getJSONObject(0).getString("type"));
        assertEquals("b", logs.getJSONObject(1).getJSONObject("params").getString("dst"));
        assertEquals("sword", logs.getJSONObject(2).getJSONObject("params").getString("item"));
    }

    private static long volleyDispatchers() {
        // Volley's default request queue runs four NetworkDispatcher threads. Counting live ones
        // shows how many queues were started.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void sendsStoredLogsToTheActionLogUrlAndDeletesThem() throws Exception {
        ActionLogCoreService service = ActionLogCoreService_.getInstance_(context);
        service.setUserId("u1");
        logThree(service);
        // Counted before any send, so the later difference covers only threads the sends started.
        long dispatchers = volleyDispatchers();
        service.sendLumpActionLog();
        // A second send while the first is in flight sends nothing.
        service.sendLumpActionLog();

        // Once the rows are deleted, the short sleep and settle let any stray second request
        // finish. Only then does the count of one prove the duplicate call sent nothing.
        TestSupport.waitFor(() -> service.aldb.getAll().isEmpty());
        Thread.sleep(300);
        TestSupport.settle();
        assertEquals(1, GameServer.ACTION_LOGS.size());
        JSONObject body = new JSONObject(GameServer.ACTION_LOGS.get(0));
        // The body names the stream "<app id>_actionlog", uses the user id as partition key, and
        // carries the logs as base64 JSON in Data.
        assertEquals("bkrs3dx_actionlog", body.getString("StreamName"));
        assertEquals("u1", body.getString("PartitionKey"));
        assertLogs(new JSONObject(new String(Base64.decode(body.getString("Data"), Base64.DEFAULT), StandardCharsets.UTF_8)));

        // A later batch goes through the same request queue's threads.
        service.logTap("c", "d");
        service.sendLumpActionLog();
        TestSupport.waitFor(() -> GameServer.ACTION_LOGS.size() == 2 && service.aldb.getAll().isEmpty());
        // Four new dispatchers across two batches means one queue was started, not one per send.
        assertEquals(4, volleyDispatchers() - dispatchers);
    }

    @Test
    public void withoutAUserIdNothingIsSentAndRowsStay() throws Exception {
        ActionLogCoreService service = ActionLogCoreService_.getInstance_(context);
        logThree(service);
        service.sendLumpActionLog();
        // Time and looper frames are given so that a wrongly sent request would have arrived
        // before the emptiness check.
        Thread.sleep(300);
        TestSupport.settle();
        assertTrue(GameServer.ACTION_LOGS.isEmpty());
        assertEquals(3, service.aldb.getAll().size());
    }

    @Test
    public void withKinesisLogsGoToTheStreamWithServerCredentials() throws Exception {
        // Switches the send to the Kinesis route for this test's singletons.
        Platform_.getInstance_(context).useKinesis = true;
        ActionLogCoreService service = ActionLogCoreService_.getInstance_(context);
        service.setUserId("u1");
        logThree(service);

        // A failed identity request leaves later sends possible.
        HttpClient_ client = HttpClient_.getInstance_(context);
        String serverUrl = client.getDefaultBaseUrl();
        // Port 0 gets a free local port. The identity request connects and is closed unanswered,
        // so it fails. With retry 0 it is tried only once.
        try (ServerSocket dropping = new ServerSocket(0)) {
            client.setDefaultBaseUrl("http://127.0.0.1:" + dropping.getLocalPort() + "/");
            client.setRetry(0);
            service.sendLumpActionLog();
            dropping.setSoTimeout(10000);
            // Blocks until the request connects, for at most ten seconds, then drops it.
            dropping.accept().close();
        }
        // The initialising flag clearing shows the failed attempt has finished. All three rows
        // must still be stored.
        TestSupport.waitFor(() -> !AWSKinesis.isInitializing);
        assertEquals(3, service.aldb.getAll().size());
        // With the real base URL back, the next send fetches credentials and delivers the rows.
        client.setDefaultBaseUrl(serverUrl);
        service.sendLumpActionLog();

        TestSupport.waitFor(() -> service.aldb.getAll().isEmpty());
        assertEquals(1, AmazonKinesisClient.RECEIVED.size());
        assertEquals("bkrs3dx_actionlog", AmazonKinesisClient.RECEIVED.get(0).getStreamName());
        PutRecordsRequestEntry record = AmazonKinesisClient.RECEIVED.get(0).getRecords().get(0);
        assertEquals("u1", record.getPartitionKey());
        assertLogs(new JSONObject(new String(record.getData().array(), StandardCharsets.UTF_8)));
        // The Kinesis route does not also post to the server's action-log endpoint.
        assertTrue(GameServer.ACTION_LOGS.isEmpty());
    }

    @Test
    public void kinesisChunksStayWithinTheByteLimit() {
        ActionLogDataBase aldb = ActionLogCoreService_.getInstance_(context).aldb;
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("ts", "1700000000");
        row.put("type_name", "tap");
        row.put("request_body", "{}");
        // The test sizes a row as its HashMap's toString length and expects getListWithLimit to
        // measure each stored row the same way.
        int rowSize = row.toString().length();
        for (int i = 0; i < 6; i++) {
            aldb.insertDB("tap", "{}", "1700000000");
        }
        // A limit of 2.5 rows fits two whole rows per chunk, so six rows give three chunks of two.
        assertEquals(Arrays.asList(2, 2, 2), chunkSizes(aldb.getListWithLimit(rowSize * 5 / 2)));
        // A row over the limit goes alone, with no empty chunk before it.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1), chunkSizes(aldb.getListWithLimit(rowSize / 2)));
    }

    private static <T> ArrayList<Integer> chunkSizes(ArrayList<ArrayList<T>> chunks) {
        ArrayList<Integer> sizes = new ArrayList<Integer>();
        for (ArrayList<T> chunk : chunks) {
            sizes.add(chunk.size());
        }
        return sizes;
    }

    @Test
    public void recordsOf30KbOrMoreAreRefused() {
        ActionLogCoreService service = ActionLogCoreService_.getInstance_(context);
        HashMap<String, String> big = new HashMap<String, String>();
        // 30 * 1024 = 30720 characters. The call must throw IllegalArgumentException and leave the
        // database empty.
        big.put("text", String.join("", Collections.nCopies(30 * 1024, "x")));
        try {
            service.logEvent("big", big);
            fail("a record of 30 KB was stored");
        } catch (IllegalArgumentException expected) {
            assertTrue(service.aldb.getAll().isEmpty());
        }
    }

    @Test
    public void batchesHoldAtMost1000Records() {
        ArrayList<Integer> logs = new ArrayList<Integer>(Collections.nCopies(2500, 0));
        // 2500 records in batches of at most 1000 give 1000, 1000 and a remainder of 500.
        assertEquals(Arrays.asList(1000, 1000, 500), chunkSizes(ActionLogCoreService.devide(logs, 1000)));
    }
}
