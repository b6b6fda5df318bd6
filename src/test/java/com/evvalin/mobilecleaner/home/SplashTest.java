/*
 * Launches the splash MainActivity as the launcher would and checks its hand-off to Home. It
 * starts the resident notification service, seeds the ignore list, and opens Home once when both
 * ad requests fail, or at the timeout when no ad answers; the back key is swallowed. The timeout
 * test walks the main looper's message queue by reflection to drop the ad networks' queued answers
 * before the rest of the lifecycle runs.
 */
package com.evvalin.mobilecleaner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.evvalin.mobilecleaner.activity.HomeActivity;
import com.evvalin.mobilecleaner.activity.MainActivity;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The splash (MainActivity) started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private MainActivity launch() {
        // The launcher intent for this app comes from the package manager.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A shown window has focus on a device; Robolectric gives it only when told.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true).get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashStartsServicesAndOpensHomeOnceWhenBothAdsFail() {
        MainActivity splash = launch();
        // Runs every message already due without moving the fake clock.
        idle(0);
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(ResidentNotifyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The ignore list is checked for a fixed seeded package by scanning every entry.
        boolean seeded = false;
        for (IgnoreInfo info : IgnoreListUtils.getInstance().getIgnoreList(splash)) {
            seeded |= "com.facebook.katana".equals(info.packageName);
        }
        assertTrue(seeded);
        // InMobi and AdMob both answer "no fill": Home opens once.
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Even after the timeout has passed no second Home is started, and the splash finishes.
        idle(6000); // past the splash timeout as well
        assertNull(shadow.getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backIsSwallowedOnSplash() {
        MainActivity splash = launch();
        pressBack(splash);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void withoutAdAnswerSplashOpensHomeAfterTimeout() {
        // Only create runs here: the ad answers are queued during it and must be removed before
        // the later lifecycle steps let them run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The ad networks never answer: their queued answers are dropped before they run.
        List<Message> answers = new ArrayList<>();
        // mMessages is the queue's head and next links each message; matches are collected first
        // and removed after the walk, so the chain is not changed while it is followed.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().matches("com\\.(inmobi|google)\\..*")) {
                answers.add(m);
            }
        }
        for (Message answer : answers) {
            answer.getTarget().removeCallbacks(answer.getCallback());
        }
        MainActivity splash = controller.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
        // Home starts between 4900 and 5100 ms of fake time, which places the splash timeout in
        // that window.
        idle(4900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        idle(1000);
        // The splash finishes within a further second after starting Home.
        assertTrue(splash.isFinishing());
    }
}
