/*
 * Robolectric tests for the device-info and About screens. The device-info test seeds the shadowed
 * telephony service, the build model, two cameras and a sticky battery broadcast before the screen
 * is built. It then checks the text each view shows, waiting for the fields that fill in later.
 * The About test only checks the version line.
 */
package com.evvalin.mobilecleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AboutActivity;
import com.evvalin.mobilecleaner.activity.DevicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

/** The device info and About screens. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to TextView, so an id that names some other kind of view fails with a
     * ClassCastException rather than a false assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Registers a CameraInfo with ShadowCamera under the id, then opens that camera once to store
     * its picture sizes as the raw "picture-size-values" parameter, a comma-separated WIDTHxHEIGHT
     * list. The camera is released so the screen can open the same id later.
     */
    private static void addCamera(int id, int facing, String sizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera c = Camera.open(id);
        Camera.Parameters p = c.getParameters();
        p.set("picture-size-values", sizes);
        c.setParameters(p);
        c.release();
    }

    @Test
    public void deviceInfoShowsHardwareAndTheBatteryFigures() throws Exception {
        // an ordinary app on a current Android is refused the device id
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ShadowBuild.setModel("X1");
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "4032x3024,1920x1080");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "2592x1944");
        // Sent sticky so the screen, which registers after this, still sees these battery extras.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("temperature", 305).putExtra("voltage", 4100));
        DevicesActivity a = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        assertEquals("X1", text(a, R.id.model));
        assertEquals("80%", text(a, R.id.battery_level));
        // Temperature 305 is in tenths of a degree: 30.5 °C, or 86.9 °F. The pattern accepts 30 or
        // 86 followed by a non-digit, so the check holds for either unit setting.
        assertTrue(text(a, R.id.temperature).matches("(30|86)\\D.*"));

        // The cores text is filled later, so this polls up to 100 × 50 ms, about 5 s. The real
        // sleep gives other threads time to work, and idle runs whatever they posted to the main
        // looper.
        for (int i = 0; i < 100 && text(a, R.id.cores).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String mp = app.getString(R.string.mega_pixels);
        // Front 2592x1944 is about 5.04 million pixels and back 4032x3024 about 12.19 million. The
        // expected text shows whole millions, front first, and only each camera's largest size
        // counts, since 1920x1080 is ignored.
        assertEquals("5.0" + mp + "/12.0" + mp, text(a, R.id.camera));
        assertTrue(text(a, R.id.cores).matches("[1-9]\\d*"));
        assertTrue(text(a, R.id.ram).length() > 0);
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        // Checked with endsWith so any label text before the version name passes.
        assertTrue(text(a, R.id.tv_about_version).endsWith("1.0"));
    }
}
