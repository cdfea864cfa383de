/*
 * Keeps one shared instance that tracks open activities in a stack, in the order they were added,
 * and stores the application context. Activities are added and removed as they are created and
 * destroyed. The finish methods pop or remove entries before calling finish, so the later
 * removeActivity call finds nothing to remove.
 */
package com.calnora.teachertcp.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理，并持有应用的 Context。
 */
public class AppManager {
    /**
     * 屏幕宽高（像素），启动时设置
     */
    public static int screenW;
    public static int screenH;

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();
    private Context applicationContext;

    private AppManager() {
    }

    /**
     * Lazy singleton; the method is synchronized so two threads cannot each create an instance.
     */
    public static synchronized AppManager I() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void setApplicationContext(Context context) {
        // Stores the application context of whatever is passed, so the field never points at a
        // single activity.
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 栈顶（最后加入）的 Activity，栈空时为 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 结束栈顶的 Activity
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // The top entry is popped before finish, so it leaves the stack even if its onDestroy
            // runs later.
            activityStack.pop().finish();
        }
    }

    /**
     * 结束该类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy because the stack is changed inside the loop, which would otherwise
        // throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Matches the exact class only; a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public boolean hasActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出应用：结束所有 Activity
     */
    public void AppExit(Context context) {
        // Pops from the top down, so the newest activity is finished first.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
