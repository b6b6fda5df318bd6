package com.evvalin.mobilecleaner.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.HomeActivity;
import com.evvalin.mobilecleaner.activity.MainActivity;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashThenHomeWithResidentNotificationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash never handed over", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int id : new int[]{R.id.ll_junk_clean, R.id.ll_phone_clean, R.id.ll_cpu_cooler, R.id.ll_app_manager}) {
            assertTrue(home.findViewById(id).isShown());
        }

        List<String> services = new ArrayList<>();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(s.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(ResidentNotifyService.class.getName()));
    }
}
