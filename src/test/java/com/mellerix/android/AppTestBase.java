/*
 * Shared setup for the Robolectric tests. Before each test it starts a ShopBackend, destroys the
 * ApplicationHelper instance and stores the backend's host and port as the app's IP preference, so
 * the app's calls reach it. A test can swap in a server with one fixed reply (answerEveryCallWith)
 * or restart the backend on an edited seed (reseed); both repoint the IP preference, and
 * stopBackend stops whichever servers are running. waitUntil drives the main looper while polling,
 * launch and follow start activities from the intents the app builds, and texts reads visible text
 * for assertions.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import backend.ShopBackend;

/**
 * Starts the backend stand-in on 127.0.0.1 and points the app's ip setting at it, as the app is
 * run here; screens are then started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * reseed replaces this object, so read the field each time rather than keeping an earlier
     * reference.
     */
    protected ShopBackend backend;
    protected Context context;
    /**
     * Set only by answerEveryCallWith and null otherwise, which stopBackend checks before stopping
     * it.
     */
    private HttpServer other;

    @Before
    public void startBackend() {
        // The port is read back through getPort rather than fixed, so the address below always
        // matches the running server.
        backend = ShopBackend.start(0);
        context = RuntimeEnvironment.getApplication();
        ApplicationHelper.getInstance().destroy();
        PreferenceUtil.setIP(context, "127.0.0.1:" + backend.getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (other != null) {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            other.stop(0);
        }
    }

    /** Points the app at a server whose every reply is a success carrying the given response text. */
    protected void answerEveryCallWith(String response) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("statusCode", "1");
        reply.addProperty("response", response);
        // The body is built once, and every request to any path under the root context receives
        // the same bytes.
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 binds whatever free port the system picks, and getAddress reports it back below.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // The declared length equals the body length, so the client reads exactly the reply
            // JSON.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        other.start();
        // From here on the app calls this server; the backend keeps running unused until a test
        // sets the IP back to it.
        PreferenceUtil.setIP(context, "127.0.0.1:" + other.getAddress().getPort());
    }

    /** Starts the stand-in again on a copy of its seed that the change has edited. */
    protected void reseed(Consumer<JsonObject> change) throws IOException {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        Path copy = Files.createTempFile("seed", ".json");
        // The edited copy is removed when the JVM exits.
        copy.toFile().deleteOnExit();
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        // The seed property is set only around the restart and cleared straight after, so a later
        // ShopBackend.start in another test reads the default seed again.
        System.setProperty(ShopBackend.SEED_PROPERTY, copy.toString());
        backend = ShopBackend.start(0);
        System.clearProperty(ShopBackend.SEED_PROPERTY);
        PreferenceUtil.setIP(context, "127.0.0.1:" + backend.getPort());
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks work on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // The whole wait is limited to 20 seconds of wall time.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // idle runs every task already due on the main looper, including results that
                // background threads have posted back.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The condition is checked before the deadline, so a condition that becomes true
                // on the last pass still succeeds.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Sleeping lets the app's background threads make progress between passes.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Timeouts and failed assertions inside the condition pass through unwrapped; any
            // other exception, such as an interruption, becomes an AssertionError below.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup moves the activity through create, start, postCreate, resume and visible, so it is
        // laid out when returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that the given one asked for, after checking which one it is. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Robolectric removes the intent from the queue as it returns it, so each started screen
        // can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** Signs in through the backend's Login and stores the user as the sign-in screen does. */
    protected User signIn(String email, String password) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        Common request = new Common();
        request.setApiName("Login");
        request.setRequest(new Gson().toJson(user));
        // A synchronous call on the test thread to whatever server the IP preference points at
        // now.
        Common response = new HttpInvoker().loadFromNetwork(context, request);
        User signedIn = new Gson().fromJson(response.getResponse(), User.class);
        ApplicationHelper.getInstance().setUser(context, signedIn);
        ApplicationHelper.getInstance().getAppDetails().setLogin(context, true);
        return signedIn;
    }

    /** The texts of the shown TextViews (buttons included) below the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses and are included; views with empty text
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
