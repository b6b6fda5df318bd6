/*
 * Runs HomeActivity's start-up calls against a local BackendServer on a free port. The server's
 * URL is passed through the "backend.url" system property. The tests check registration, the
 * attribution lookup and the settings fetch, and that failed or unknown answers leave the stored
 * user and settings unchanged. Answers arrive through the main looper, so waitFor idles it between
 * checks. Each test starts with no stored user, and tearDown destroys every HomeActivity it built,
 * then clears the property and stops the server.
 */
package com.evvalin.mobilecleaner.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.activity.HomeActivity;
import com.evvalin.mobilecleaner.manager.DataManager;
import com.evvalin.mobilecleaner.model.Settings;
import com.evvalin.mobilecleaner.model.User;
import com.google.gson.JsonParseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** HomeActivity's register / attribution lookup / settings fetch against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private BackendServer server;
    private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server bind any free port; settings.json is the body it serves for the
        // settings fetch.
        server = new BackendServer(0, Paths.get("stubs/backend/settings.json"));
        System.setProperty("backend.url", server.url());
        // Clearing the stored user makes the next HomeActivity start register the device anew.
        CleanApplication.getInstance().saveCurrentUser(null);
    }

    @After
    public void tearDown() {
        for (ActivityController<HomeActivity> c : homes) {
            // Activities that have already been destroyed are skipped, since destroying one twice
            // would fail.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Clears the property so a later test cannot reach this stopped server.
        System.clearProperty("backend.url");
        server.stop();
    }

    @Test
    public void newDeviceIsRegisteredAndItsAttributionPolled() {
        androidId("device-a");
        home();
        assertTrue(waitFor(() -> stored() != null, 5000));
        // The first device this fresh server sees gets id 1.
        assertEquals(1, stored().getId());
        assertEquals("device-a", stored().getAndroid_id());
        // looked up 5 s after the registration
        assertTrue(waitFor(() -> stored().getAttributed() != null, 10000));
        assertEquals(Integer.valueOf(0), stored().getAttributed());
    }

    @Test
    public void aStoredUserWithoutAttributionGetsItOnNextStart() {
        androidId("device-b");
        // Registers without starting HomeActivity, so the stored user has no attribution yet.
        RegisterAction.getResponse(new RequestCallback() {
            @Override
            public void onResponse(Response resp) {
                CleanApplication.getInstance().saveCurrentUser(((RegisterAction) resp).getUser());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        assertTrue(waitFor(() -> stored() != null, 5000));
        assertNull(stored().getAttributed());
        // Starting Home with a stored user that lacks attribution runs only the lookup: the id
        // stays 1, so the device is not registered again.
        home();
        assertTrue(waitFor(() -> stored().getAttributed() != null, 5000));
        assertEquals(Integer.valueOf(0), stored().getAttributed());
        assertEquals(1, stored().getId());
    }

    @Test
    public void settingsAreStored() {
        // Fresh default settings, so the wait below ends only once the fetched value of 5 has been
        // stored.
        CleanApplication.getInstance().saveSettings(new Settings());
        home();
        assertTrue(waitFor(() -> DataManager.getInstance().getSettings().getMutex_min() == 5, 5000));
        Settings settings = DataManager.getInstance().getSettings();
        assertTrue(settings.isOpen());
        assertEquals(3, settings.getmDCT());
        assertEquals(120, settings.getBoostSetting().getInterval_min());
    }

    @Test
    public void failedAnswersLeaveStoredDataUnchanged() throws Exception {
        // A stored user with id 9 that this server never registered, so the lookup is for a device
        // it does not know.
        User user = new User();
        user.setId(9);
        user.setAndroid_id("device-c");
        CleanApplication.getInstance().saveCurrentUser(user);
        androidId("device-c");
        Settings settings = new Settings();
        settings.setMutex_min(42);

        // the server does not know this device: its lookup answers code 404
        home();
        // The 404 is seen only in the log under tag "TA". The 300 ms wait that follows idles the
        // looper so any late handling can run before the asserts.
        assertTrue(waitFor(() -> logs("\"code\":404") >= 1, 5000));
        waitFor(() -> false, 300);
        assertEquals(9, stored().getId());
        assertNull(stored().getAttributed());

        // nothing listening: lookup and settings fetch both fail
        CleanApplication.getInstance().saveSettings(settings);
        int port;
        // Binding port 0 and closing the socket again gives a port with nothing listening, so
        // every request to it fails to connect.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + port);
        home();
        // Two failures are expected: the attribution lookup and the settings fetch.
        assertTrue(waitFor(() -> logs("failed:Failed to connect to /127.0.0.1:" + port) >= 2, 5000));
        waitFor(() -> false, 300);
        assertEquals(9, stored().getId());
        assertNull(stored().getAttributed());
        // The stored settings keep 42 because the failed fetch stored nothing.
        assertEquals(42, DataManager.getInstance().getSettings().getMutex_min());
    }

    @Test
    public void anAnswerThatDoesNotFitTheModelIsReportedAsAFailure() throws Exception {
        Path file = Files.createTempFile("settings", ".json");
        // The body is a JSON string, not an object, so parsing it into the settings model fails.
        Files.write(file, "\"down\"".getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Restarts the server on a fresh port that serves the bad file, and points the property at
        // it.
        server = new BackendServer(0, file);
        System.setProperty("backend.url", server.url());
        List<Exception> failures = new ArrayList<>();
        SettingsAction.getResponse(new RequestCallback() {
            @Override
            public void onResponse(Response resp) {
            }

            @Override
            public void onFailure(Exception e) {
                failures.add(e);
            }
        });
        assertTrue(waitFor(() -> !failures.isEmpty(), 5000));
        // The parse error is passed to onFailure rather than thrown.
        assertTrue(failures.get(0) instanceof JsonParseException);
    }

    private ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        homes.add(c);
        return c;
    }

    private static void androidId(String id) {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, id);
    }

    private static User stored() {
        return DataManager.getInstance().getCurrentUser();
    }

    /**
     * Counts the log lines under tag "TA" whose message contains the text.
     */
    private static long logs(String text) {
        return ShadowLog.getLogsForTag("TA").stream().filter(l -> l.msg.contains(text)).count();
    }

    /** OkHttp answers arrive through the main looper: idle it until the condition holds or time is up. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        // Sleeps before each check so that OkHttp's threads get real time. When time runs out, it
        // returns the final check rather than failing, so the caller decides whether a timeout is
        // an error.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }
}
