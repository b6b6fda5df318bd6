package com.evvalin.mobilecleaner;

import android.app.Application;

import com.evvalin.mobilecleaner.manager.DataManager;
import com.evvalin.mobilecleaner.manager.TaskManager;
import com.evvalin.mobilecleaner.model.Settings;
import com.evvalin.mobilecleaner.model.User;
import com.evvalin.mobilecleaner.utils.CleanDBUtils;

/**
 * The application. The instance is set in the constructor, before DataManager's static field can
 * capture it. User and settings are stored through DataManager.
 */
public class CleanApplication extends Application {

    private static CleanApplication instance;

    private TaskManager taskManager = new TaskManager();
    /**
     * One cached user, so a change made on a getCurrentUser() result is what the next
     * getCurrentUser() returns.
     */
    private User currentUser;
    private boolean batteryProtectorShow = false;

    public CleanApplication() {
        instance = this;
    }

    public static CleanApplication getInstance() {
        return instance;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Synchronized because the junk scanner threads ask for it at the same time, and
     * CleanDBUtils.getInstance is not.
     */
    public synchronized CleanDBUtils getCleanDBUtils() {
        return CleanDBUtils.getInstance(this);
    }

    public User getCurrentUser() {
        if (currentUser == null) {
            currentUser = DataManager.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    public void saveCurrentUser(User user) {
        currentUser = user;
        DataManager.getInstance().saveCurrentUser(user);
    }

    public void saveSettings(Settings settings) {
        DataManager.getInstance().saveSettings(settings);
    }

    public void setBatteryProtectorShow(boolean show) {
        batteryProtectorShow = show;
    }

    public boolean isBatteryProtectorShow() {
        return batteryProtectorShow;
    }
}
