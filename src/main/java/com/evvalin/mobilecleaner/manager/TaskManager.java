/*
 * Tracks live activities in a HashSet so they can be closed together: finishAllTask calls finish()
 * on each one, in no set order, then empties the set.
 */
package com.evvalin.mobilecleaner.manager;

import android.app.Activity;

import com.evvalin.mobilecleaner.utils.DLog;

import java.util.HashSet;
import java.util.Set;

public class TaskManager {

    private Set<Activity> tasks = new HashSet<>();

    /**
     * The activity must be non-null because the log calls getClass on it; adding the same one
     * twice keeps a single entry.
     */
    public void addTask(Activity task) {
        DLog.d("TaskManager", "addTask: " + task.getClass().getSimpleName());
        tasks.add(task);
    }

    public void finishAllTask() {
        DLog.d("TaskManager", "finishAllTask");
        if (tasks != null && tasks.size() > 0) {
            for (Activity task : tasks) {
                task.finish();
            }
            tasks.clear();
        }
    }

    public void removeTask(Activity task) {
        DLog.d("TaskManager", "removeTask: " + task.getClass().getSimpleName());
        tasks.remove(task);
    }
}
