/*
 * Sends JSON requests to JsMediationInterface.executeM and reads the answer the page receives from
 * the WebView's last evaluated JavaScript, shaped as callbackId(json). It checks a saveFiles write
 * into the app's files directory, plus code -1 for an unknown method and for a path leaving that
 * directory. With no callback id, nothing is evaluated, and the problem is only logged when Bridge
 * debug is on.
 */
package com.jalvivik.ok.gp.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.net.solvono.sharetracesdk.GameHost;
import com.jalvivik.ok.gp.unity.Bridge;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsMediationInterfaceTest {
    private Activity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        activity = GameHost.launch().get();
        web = new WebView(activity);
    }

    @After
    public void tearDown() {
        Bridge.debug(false);
    }

    /**
     * cb is either empty or a "cb":"id", fragment. Each request carries one file with content
     * "hi", and the call returns the first JavaScript the WebView evaluates.
     */
    private String call(String cb, String m, String name) throws Exception {
        new JsMediationInterface(web).executeM("{" + cb + "\"data\":{\"m\":\"" + m
                + "\",\"param\":{\"files\":[{\"name\":\"" + name + "\",\"content\":\"hi\"}]}}}");
        GameHost.await(() -> js() != null);
        return js();
    }

    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void saveFilesAnswersThePage() throws Exception {
        String js = call("\"cb\":\"f1\",", "saveFiles", "d/a.txt");
        assertTrue(js, js.startsWith("f1(") && js.endsWith(")"));
        // substring(3) strips "f1(", so this parsing only fits a two-character callback id.
        JSONObject answer = new JSONObject(js.substring(3, js.length() - 1));
        assertEquals(0, answer.getInt("code"));
        File file = new File(answer.getJSONArray("data").getString(0));
        // The answer lists the saved path, which must resolve to the named file under the
        // activity's files directory.
        assertEquals(new File(activity.getFilesDir(), "d/a.txt").getCanonicalFile(), file);
        assertEquals("hi", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void failuresAndNoCallback() throws Exception {
        new JsMediationInterface(web).executeM("{\"data\":{\"m\":\"nope\"}}");
        // Without debug, an unknown method with no callback leaves no OkSpin log.
        assertTrue(GameHost.logs("OkSpin").isEmpty());
        Bridge.debug(true);
        // With debug on, a request lacking a callback id is logged as "no callbackId", and no
        // JavaScript is evaluated.
        new JsMediationInterface(web).executeM("{\"data\":{\"m\":\"saveFiles\",\"param\":{\"files\":[]}}}");
        assertTrue(GameHost.await(() -> GameHost.logs("OkSpin").stream().anyMatch(l -> l.contains("no callbackId"))));
        assertNull(js());
        assertEquals("f2({\"code\":-1})", call("\"cb\":\"f2\",", "nope", "x"));
        // A fresh WebView clears the last evaluated script; otherwise the await in call would
        // return the earlier f2 answer at once.
        web = new WebView(activity);
        // A file name reaching outside the files directory with ".." is refused with code -1.
        assertEquals("f3({\"code\":-1})", call("\"cb\":\"f3\",", "saveFiles", "../x"));
    }
}
