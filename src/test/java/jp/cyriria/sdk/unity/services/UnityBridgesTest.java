/*
 * Calls the static Unity-facing methods of LicenseService and AppProfilesService and reads their
 * results from UnityPlayer.SENT, where each call is recorded as "Handler.Method(message)". The
 * answer helper waits for such a record and returns its message, so each test is a chain of call,
 * answer and JSON checks. The license test follows the started WebViewActivity and closes it both
 * by button and by back key. The profile tests run update, get and list against the local server,
 * plus two failures: bad input gives code 1001 and an unreachable host gives code 0.
 * assertBridgeThreadsEnd waits until no thread still runs code from a nested class of Service.
 */
package jp.cyriria.sdk.unity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;

import jp.cyriria.TestSupport;
import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.services.LicenseService_;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.stamp.StampPickerFragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgesTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StampPickerFragmentActivity.class).setup();
    }

    /** The message of the last call to handler.method, waiting for it. */
    private static String answer(String handler, String method) throws InterruptedException {
        String prefix = handler + "." + method + "(";
        TestSupport.waitFor(() -> UnityPlayer.SENT.stream().anyMatch(call -> call.startsWith(prefix)));
        String found = null;
        for (String call : UnityPlayer.SENT) {
            if (call.startsWith(prefix)) {
                found = call.substring(prefix.length(), call.length() - 1);
            }
        }
        UnityPlayer.SENT.clear();
        return found;
    }

    /** Waits for every thread that Service.callInThread started to end. */
    private static void assertBridgeThreadsEnd() throws InterruptedException {
        // A thread counts while any frame of its stack belongs to a class named Service$…. The
        // wait ends only when no live thread has such a frame.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(Service.class.getName() + "$"))));
    }

    @Test
    public void licenseScreenShowsTheEntriesAndClosingTellsUnity() throws Exception {
        LicenseService.showLicenses("{\"libA\":\"text A\",\"libB\":\"text B\"}");
        // peek leaves the intent queued, so getNextStartedActivity on the next line can take it.
        TestSupport.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent screen = shadowOf(application).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, screen).setup().get();

        String html = shadowOf((WebView) activity.findViewById(DynR.id(activity, "webview"))).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<B>libA</B>:<br>text A<hr>") && html.contains("<B>libB</B>:<br>text B<hr>"));
        assertTrue(html, html.contains("<title>ライセンス</title>") && html.contains("font-family"));
        // Showing the screen sends nothing to Unity; only closing it does.
        assertTrue(UnityPlayer.SENT.isEmpty());

        activity.findViewById(DynR.id(activity, "closeBtn")).performClick();
        assertEquals("{}", answer("LicenseHandler", "DidClose"));

        // The back key closes it too, with one answer.
        LicenseService.showLicenses("{\"libA\":\"text A\"}");
        TestSupport.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        // The back key is sent as a down and up pair. The whole-list comparison below proves the
        // pair produced exactly one DidClose.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.settle();
        assertTrue(activity.isFinishing());
        // Comparing the whole list works because answer cleared SENT after the first close, so any
        // extra call would fail here.
        assertEquals(Arrays.asList("LicenseHandler.DidClose({})"), UnityPlayer.SENT);
        assertBridgeThreadsEnd();
    }

    @Test
    public void licensesAreReadFromBothAssetFolders() {
        HashSet<String> expected = new HashSet<String>(Arrays.asList("support-v4", "universal-image-loader",
                "nineoldandroids", "volley", "android-async-http", "androidannotations", "gson"));
        // keySet equality fails on any missing or extra name, so the two folders together must
        // give exactly these seven.
        assertEquals(expected, LicenseService_.getInstance_(application).getLicenses().keySet());
    }

    @Test
    public void profilesAreUpdatedReadAndListedThroughTheServer() throws Exception {
        TestSupport.startServer();
        AppProfilesService.update("3", "Ann", "http://a", "http://a/p.png", "2000-01-01", "[{\"name\":\"color\",\"value\":\"red\"}]");
        JSONObject ann = new JSONObject(answer("AppProfilesHandler", "DidUpdate"));
        assertEquals("Ann", ann.getString("nickname"));
        assertEquals("red", ann.getJSONArray("params").getJSONObject(0).getString("value"));

        // The guid is taken from the update's answer. Every field listed below must come back from
        // the server unchanged.
        AppProfilesService.get(ann.getString("guid"), "bkrs3dx");
        JSONObject got = new JSONObject(answer("AppProfilesHandler", "DidGet"));
        for (String key : new String[] {"guid", "appId", "level", "nickname", "url", "avatarUrl", "birthday"}) {
            assertEquals(key, ann.getString(key), got.getString(key));
        }

        // A second signed-in user of the sign-in stand-in.
        application.getSharedPreferences("CYRIRIA_AUTH_STANDIN", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, this update gives a second guid, which is listed below
        // next to Ann's.
        AppProfilesService.update("5", "Ben", "http://b", "http://b/p.png", "1999-09-09", "[]");
        String ben = new JSONObject(answer("AppProfilesHandler", "DidUpdate")).getString("guid");
        AppProfilesService.getList(new String[] {ann.getString("guid"), ben}, "bkrs3dx");
        JSONArray list = new JSONArray(answer("AppProfilesHandler", "DidGetList"));
        assertEquals(2, list.length());
        // Index 1 being Ben shows that the list comes back in the order the guids were given.
        assertEquals("Ben", list.getJSONObject(1).getString("nickname"));
        assertBridgeThreadsEnd();
    }

    @Test
    public void malformedParamListFailsBeforeAnyRequest() throws Exception {
        // The param list is cut off mid-object, and no server is started in this test. The DidFail
        // answer names the argument in its payload.
        AppProfilesService.update("3", "Ann", "http://a", "http://a/p.png", "2000-01-01", "[{\"name\":");
        JSONObject error = new JSONObject(answer("AppProfilesHandler", "DidFail"));
        assertEquals(1001, error.getInt("code"));
        assertEquals("paramList", error.getJSONObject("payload").getString("name"));
    }

    @Test
    public void unreachableServerFails() throws Exception {
        HttpClient_ client = HttpClient_.getInstance_(application);
        jp.cyriria.sdk.services.Platform_.getInstance_(application);
        // With no server on this loopback port and no retries, the single attempt fails. The error
        // then comes back with code 0 and a message mentioning Connect.
        client.setDefaultBaseUrl("http://127.0.0.1:9/");
        client.setRetry(0);
        AppProfilesService.get("nobody", "bkrs3dx");
        JSONObject error = new JSONObject(answer("AppProfilesHandler", "DidFail"));
        assertEquals(0, error.getInt("code"));
        assertTrue(error.getString("message"), error.getString("message").contains("Connect"));
    }
}
