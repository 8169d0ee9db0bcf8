package cn.renmeto.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用中打开的activity栈
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈。Every caller (BaseActivity.finish, its back handlers) finishes the activity itself,
     * so calling finish() here would only come back through BaseActivity.finish.
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
    }
}
