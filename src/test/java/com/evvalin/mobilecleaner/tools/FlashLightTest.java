/*
 * Robolectric tests for the flashlight screen, launched with the "state" extra set to true, as the
 * resident bar launches it. With CAMERA granted, the screen should hold camera 0 in preview with
 * torch mode and record the on state in ResidenNotifyUtil and Constants.isOpenFlight. The tests
 * also expect clicks to toggle it, a "com.refresh.lightstate" broadcast to switch it off and
 * finish the screen, and a leave-and-return to keep it off. Without the permission, the screen
 * should ask for it first. setUp runs before each test to reset the shared static flag and give
 * camera 0 torch support.
 */
package com.evvalin.mobilecleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.FlashLightActivity;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.ResidenNotifyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The flashlight screen drives the torch through the camera. */
@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static flag shared by the whole run, so it is reset before each test and the assertions
        // start from off.
        Constants.isOpenFlight = false;
        // Opens camera 0 only to set its shadowed parameters: supported flash modes become OFF and
        // TORCH. It is released so the screen can open it itself.
        Camera probe = Camera.open(0);
        Camera.Parameters p = probe.getParameters();
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        probe.setParameters(p);
        probe.release();
    }

    /** Launched as the resident bar's flashlight button launches it. */
    private FlashLightActivity launch() {
        return Robolectric.buildActivity(FlashLightActivity.class,
                new Intent(app, FlashLightActivity.class).putExtra("state", true)).setup().get();
    }

    /**
     * Reads the screen's private "camera" field by reflection. It throws NoSuchFieldException if
     * the field is renamed and gives null while no camera is held.
     */
    private static Camera camera(FlashLightActivity a) throws Exception {
        java.lang.reflect.Field f = FlashLightActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(a);
    }

    @Test
    public void torchTogglesThroughTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FlashLightActivity a = launch();
        Camera cam = camera(a);
        // The first launch is expected to leave the camera previewing with the torch flash mode
        // set.
        assertTrue(shadowOf(cam).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        assertTrue(ResidenNotifyUtil.getFlashLightState(a));
        assertTrue(Constants.isOpenFlight);

        a.findViewById(R.id.iv_flashlight_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click switches the torch off, which is expected to release the held camera.
        assertTrue(shadowOf(cam).isReleased());
        assertFalse(ResidenNotifyUtil.getFlashLightState(a));

        a.findViewById(R.id.iv_flashlight_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field is read again because switching back on is expected to open a new Camera
        // object; the old reference stays released.
        assertTrue(shadowOf(camera(a)).isPreviewing());
        assertTrue(ResidenNotifyUtil.getFlashLightState(a));

        // the bar's button while the screen is open switches it off through the broadcast
        app.sendBroadcast(new Intent("com.refresh.lightstate").putExtra("state", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ResidenNotifyUtil.getFlashLightState(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void torchSwitchedOffStaysOffWhenTheUserComesBack() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<FlashLightActivity> c = Robolectric.buildActivity(FlashLightActivity.class,
                new Intent(app, FlashLightActivity.class).putExtra("state", true)).setup();
        c.get().findViewById(R.id.iv_flashlight_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A full pause-to-resume round trip. Resuming must not switch the torch back on after the
        // user turned it off.
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ResidenNotifyUtil.getFlashLightState(c.get()));
    }

    @Test
    public void cameraPermissionIsAskedAndItsAnswerReachesTheScreen() {
        FlashLightActivity a = launch();
        // No permission was granted, so launching is expected to request CAMERA and leave the flag
        // false.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Constants.isOpenFlight);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric only records the request, so the test delivers the answer itself, reusing
        // the recorded request code.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Constants.isOpenFlight);
    }
}
