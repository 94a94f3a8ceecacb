package com.mellafen.android.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first. App adds each created activity and removes each
 * destroyed one; screens use it to close several screens at once or leave the app.
 */
public class ActivityControlManager {

    private static ActivityControlManager instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityControlManager() {
    }

    public static synchronized ActivityControlManager getInstance() {
        if (instance == null) {
            instance = new ActivityControlManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every live activity whose class is one of cs. */
    public void popMoreActivity(Class... cs) {
        for (Activity activity : new ArrayList<>(activities)) {
            for (Class c : cs) {
                if (activity.getClass().equals(c)) {
                    activity.finish();
                    break;
                }
            }
        }
    }

    /** Finishes every live activity (leaving the app). */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
