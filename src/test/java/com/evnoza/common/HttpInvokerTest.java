/*
 * Runs HttpInvoker against a local HTTP server inside Robolectric. setUp starts the server on a
 * free port, rebuilds ApplicationHelper and points the app's server setting at it; call() then
 * sets the body the handler will write back and sends a CheckConnection request. One test shows
 * which replies come back as null. The other shows that, after the app has made a request, a
 * different host that asks for a Basic login gets no credentials from the app's process.
 */
package com.evnoza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpInvokerTest {

    private HttpServer server;
    /**
     * The body every request gets; the handler reads it at request time, so call() sets it before
     * each request.
     */
    private String reply;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        // destroy() followed by getInstance() gives the test a newly built ApplicationHelper
        // before the server setting is written.
        ApplicationHelper.getInstance().destroy();
        ApplicationHelper.getInstance();
        PreferenceUtil.setIP(context, "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Common call(String replyJson) throws Exception {
        reply = replyJson;
        Common request = new Common();
        request.setApiName("CheckConnection");
        return new HttpInvoker().loadFromNetwork(context, request);
    }

    @Test
    public void failedOrEmptyOrInvalidRepliesGiveNull() throws Exception {
        // A Common comes back only for status success with statusCode 1 and a non-blank response;
        // a failure status, code 0, a blank response and unreadable JSON each give null.
        assertNull(call("{\"status\":\"fail\",\"statusCode\":\"1\",\"response\":\"x\"}"));
        assertNull(call("{\"status\":\"success\",\"statusCode\":\"0\",\"response\":\"x\"}"));
        assertNull(call("{\"status\":\"success\",\"statusCode\":\"1\",\"response\":\" \"}"));
        assertNull(call("not json"));
    }

    @Test
    public void anotherServerAskingForALoginGetsNoCredentials() throws Exception {
        // A request to the app's own server runs first, so the check below comes after the invoker
        // has done its work.
        call("{\"status\":\"success\",\"statusCode\":\"1\",\"response\":\"connected\"}");
        List<String> sent = new ArrayList<>();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            sent.add(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"images\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        images.start();
        try {
            URL logo = new URL("http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png");
            assertEquals(401, ((HttpURLConnection) logo.openConnection()).getResponseCode());
            // Exactly one request arrived, and it had no Authorization header; a supplied login
            // would have shown up as a second, credentialed request, and the code would not have
            // stayed 401.
            assertEquals(Collections.singletonList(null), sent);
        } finally {
            images.stop(0);
        }
    }
}
