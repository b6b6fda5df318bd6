/*
 * Runs the app under Robolectric up to its Home screen and reports what it shows. The order
 * matters: the backend URL goes into the backend.url system property, the memory figures go into
 * the shadowed ActivityManager, and ANDROID_ID goes into Settings.Secure, all before any activity
 * is built. After that the main looper is advanced in steps, first until the splash starts its
 * next activity, then until the current user has an attribution. The class qualifiers fix the
 * screen size, and native graphics mode lets the decor view render real pixels.
 */
package com.evvalin.mobilecleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalin.mobilecleaner.activity.HomeActivity;
import com.evvalin.mobilecleaner.activity.MainActivity;
import com.evvalin.mobilecleaner.manager.DataManager;
import com.evvalin.mobilecleaner.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (README): plays the device's part. Starts the backend replacement, launches the
 * splash as the launcher intent does, lets it hand over to Home, saves target/home.png and prints
 * the texts on screen. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The port argument is 0, and the address is read back through url(), so the app can only
        // find the server through the property set on the next line.
        BackendServer backend = new BackendServer(0, Paths.get("stubs/backend/settings.json"));
        System.setProperty("backend.url", backend.url());
        // The device's memory figures: available memory as this machine reports it.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // /proc/meminfo reports kilobytes. For example, "MemAvailable: 8046132 kB" splits on
        // whitespace so that field 1 is 8046132, and times 1024 that is 8239239168 bytes. Without
        // that line availMem stays 0, and the file exists only on Linux hosts.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                memory.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024L;
            }
        }
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Set before any activity is built so that the app's memory queries see these figures.
        shadowOf(activityManager).setMemoryInfo(memory);
        // The device's own id, which the app registers with.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evvalin.mobilecleaner");
        // setup() takes the splash through create, start, resume and visible. Work it posts with a
        // delay still runs only as the loop below advances the main looper clock.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = null;
        // At most 100 steps of 100 ms, which gives the splash up to 10 s of looper time. If it
        // never starts an activity, next stays null.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash handed over to: " + (next == null ? null : next.getComponent()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Home registers the device; its attribution is looked up 5 s later.
        User user = null;
        // Thread.sleep gives real time to work off the main thread, such as the calls to the
        // backend. idleFor advances the looper clock for posted work such as the delayed
        // attribution lookup. The loop ends as soon as the user exists and has an attribution.
        for (int i = 0; i < 100 && (user == null || user.getAttributed() == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            user = DataManager.getInstance().getCurrentUser();
        }
        System.out.println("registered user: " + (user == null ? null
                : "id " + user.getId() + ", android_id " + user.getAndroid_id() + ", attributed " + user.getAttributed()));
        View root = home.getWindow().getDecorView();
        // The decor view already has its size from setup(): 360 by 640 dp at xhdpi, which is 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when target already exists, and that result is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to target/home.png; texts on screen:");
        printTexts(root);
        backend.stop();
    }

    /**
     * A depth-first walk in child order. A view that is not VISIBLE is skipped together with its
     * whole subtree, so a visible TextView inside a hidden parent never prints.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
