/*
 * Persists the app's User records and its Settings as Gson JSON strings in two private
 * SharedPreferences files. Each user is stored under the decimal text of its id. Two long entries
 * in the same file point at the current and the last user, and reads follow a pointer to an id
 * before getUser parses that id's JSON. Every write uses commit(), so it has finished before the
 * method returns.
 */
package com.evvalin.mobilecleaner.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.model.Settings;
import com.evvalin.mobilecleaner.model.User;
import com.google.gson.Gson;

public class DataManager {
    private final String TAG = "DataManager";

    /**
     * Created eagerly when the class initialises, so the first use of DataManager calls
     * CleanApplication.getInstance(), and every later getSharedPreferences call runs on the
     * context it returned.
     */
    private static DataManager instance = new DataManager(CleanApplication.getInstance());

    public static DataManager getInstance() {
        return instance;
    }

    private Context context;

    private DataManager(Context context) {
        this.context = context;
    }

    /**
     * Names the preferences file that holds the Settings JSON; users go in the separate file named
     * by PATH_USER.
     */
    private String PATH_SETTINGS = "PATH_SETTINGS";

    public final String KEY_SETTINGS = "MC_SETTINGS";

    private String PATH_USER = "PATH_USER";

    public final String KEY_USER = "KEY_USER";

    public final String KEY_USER_ID = "KEY_USER_ID";
    public final String KEY_USER_NAME = "KEY_USER_NAME";
    public final String KEY_USER_PHONE = "KEY_USER_PHONE";
    public final String KEY_CURRENT_USER_ID = "KEY_CURRENT_USER_ID";
    public final String KEY_LAST_USER_ID = "KEY_LAST_USER_ID";

    /**
     * The id > 0 test means 0, which getCurrentUserId returns when no current user is found, never
     * counts as current.
     */
    public  boolean isCurrentUser(long id){
        return  id >0 && id == getCurrentUserId();
    }

    public long getCurrentUserId(){
        User currentUser = getCurrentUser();
        return currentUser == null ? 0: currentUser.getId();
    }

    public User getCurrentUser(){
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        // A missing pointer reads as 0, so this then looks up whatever user was saved under key
        // "0", if any.
        return null == sdf ? null : getUser(sdf.getLong(KEY_CURRENT_USER_ID, 0));
    }

    public User getLastUser(){
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        return null == sdf ? null : getUser(sdf.getLong(KEY_LAST_USER_ID, 0));
    }

    public User getUser(long userId){
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        if (null == sdf ) {
            Log.e(TAG, "get sdf == null >>  return;");
            return null;
        }

        Log.i(TAG, "getUser  userId = " + userId);

        // The key is the decimal text of the id, matching saveUser: id 42 reads key "42". A
        // missing key gives null, and Gson turns a null string into a null User.
        String json = sdf.getString(String.valueOf(userId),null);
        Gson gson = new Gson();
        User user = gson.fromJson(json,User.class);
        return user;
    }

    public void saveCurrentUser(User user) {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        if (null == sdf){
            Log.e(TAG, "saveUser sdf == null  >> return;");
            return;
        }
        SharedPreferences.Editor editor = sdf.edit();

        // A null user clears the current pointer to 0 but leaves the last pointer on the previous
        // id, and saveUser then returns without writing any JSON.
        if (user != null) {
            editor.remove(KEY_LAST_USER_ID)
                    .putLong(KEY_LAST_USER_ID, user.getId());
        }

        editor.remove(KEY_CURRENT_USER_ID)
                .putLong(KEY_CURRENT_USER_ID, null == user ? 0 :user.getId());

        // Both pointers are committed before the user's JSON is written in a second, separate
        // commit.
        editor.commit();

        saveUser(sdf,user);
    }

    public void saveUser(User user) {
        SharedPreferences sdf = context.getSharedPreferences(PATH_USER, Context.MODE_PRIVATE);
        saveUser(sdf,user);
    }

    public void saveUser(SharedPreferences sdf,User user) {

        if(null == sdf || user == null){
            Log.e(TAG, "saveUser sdf == null || user == null >> return;");
            return;
        }

        String key = String.valueOf(user.getId());
        Log.i(TAG, "saveUser  key = user.getId() = " + user.getId());
        Gson gson = new Gson();
        String json = gson.toJson(user);
        sdf.edit().remove(key).putString(key, json).commit();
    }

    public void saveSettings(Settings settings) {
        SharedPreferences sdf = context.getSharedPreferences(PATH_SETTINGS, Context.MODE_PRIVATE);
        saveSettings(sdf,settings);
    }

    public void saveSettings(SharedPreferences sdf, Settings settings) {

        if(null == sdf || settings == null){
            Log.e(TAG, "saveSettings sdf == null || settings == null >> return;");
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(settings);
        sdf.edit().remove(KEY_SETTINGS).putString(KEY_SETTINGS, json).commit();
    }

    public Settings getSettings() {

        SharedPreferences sdf = context.getSharedPreferences(PATH_SETTINGS, Context.MODE_PRIVATE);
        if (null == sdf ) {
            Log.e(TAG, "get sdf == null >>  return;");
            return null;
        }

        String json = sdf.getString(KEY_SETTINGS,null);
        Gson gson = new Gson();
        Settings settings = gson.fromJson(json,Settings.class);
        return settings;
    }

    /**
     * Drops only the JSON entry, while the current and last pointers still name the id, so
     * getCurrentUser or getLastUser then return null for it.
     */
    public void removeUser(SharedPreferences sdf, long id) {
        if(null == sdf){
            Log.e(TAG, "removeUser sdf == null  >> return;");
            return;
        }

        sdf.edit().remove(String.valueOf(id)).commit();
    }

    /**
     * With no stored current user, a new User with id 0 is saved under key "0" and no pointer
     * changes; when the current pointer is absent or 0, getCurrentUser then returns this new
     * record.
     */
    public void setCurrentUserName(String val){
        User currentUser = getCurrentUser();
        if (null == currentUser) {
            currentUser = new User();
        }

        currentUser.setName(val);

        saveUser(currentUser);
    }
}
