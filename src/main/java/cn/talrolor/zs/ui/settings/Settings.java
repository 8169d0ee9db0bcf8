/*
 * Keeps app settings in the "settings" SharedPreferences file and the current user in the LitePal
 * database, behind one shared instance. Call getInstance with a Context before any preference
 * getter or setter, because the preferences handle is bound on that first call; later calls reuse
 * it and ignore their context. The current user is cached in memory after the first load or a
 * successful save. Two values are encoded: search history as a slash-joined string, and the widget
 * source as a string set whose "fav" entry is swapped for the user's like URL.
 */
package cn.talrolor.zs.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.talrolor.zs.application.Juzimi;
import cn.talrolor.zs.bean.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

public final class Settings {

    public static final String PREFERENCE = "settings";

    private SharedPreferences preferences;
    private User user;
    /**
     * Created eagerly, but preferences stays null until the first getInstance call.
     */
    private static Settings instance = new Settings();

    private Settings() {

    }

    public static Settings getInstance(Context context) {
        // Only the first call binds the preferences, and it uses the application context so the
        // shared instance does not hold on to an Activity.
        if (instance.preferences == null) {
            instance.preferences = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Reads versionName from the package manager rather than from the preferences, and returns ""
     * if the package lookup throws NameNotFoundException.
     */
    public String getVersionName() {
        PackageManager packageManager;
        String packageName;
        try {
            packageManager = Juzimi.getContext().getPackageManager();
            packageName = Juzimi.getContext().getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAppName() {
        return "zhangshang";
    }

    public void setCurrentUser(User user) {
        // Clearing the table first means at most one User row is stored. The cached field is
        // replaced only when save() reports success.
        LitePal.deleteAll(User.class);
        if (user.save()) {
            this.user = user;
        }
    }

    public User getCurrentUser() {
        // Loads the user lazily from the first row. If the table is empty this returns null, and
        // the lookup runs again on the next call.
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        return user;
    }

    public static final String KEY_USERAGENT = "useragent";

    public String getUserAgent() {
        return preferences.getString(KEY_USERAGENT, null);
    }

    public void setUserAgent(String agent) {
        preferences.edit().putString(KEY_USERAGENT, agent).apply();
    }

    public static final String KEY_LOG = "log";

    public boolean isLogEnabled() {
        // Logging counts as enabled until the key is stored as false.
        return preferences.getBoolean(KEY_LOG, true);
    }

    public static final String KEY_NIGHT_MODE = "night_mode";

    public void setNightMode(boolean night) {
        preferences.edit().putBoolean(KEY_NIGHT_MODE, night).apply();
    }

    public boolean isNightMode() {
        return preferences.getBoolean(KEY_NIGHT_MODE, false);
    }

    public static final String KEY_NIGHT_AUTO = "night_auto";

    public boolean isNightModeAuto() {
        return preferences.getBoolean(KEY_NIGHT_AUTO, false);
    }

    public static final String KEY_NIGHT_ON = "night_on";

    public float getNightModeOn() {
        // The on and off times are stored as floats, with defaults of 6.3 and 22.3.
        return preferences.getFloat(KEY_NIGHT_ON, 6.3f);
    }

    public static final String KEY_NIGHT_OFF = "night_off";

    public float getNightModeOff() {
        return preferences.getFloat(KEY_NIGHT_OFF, 22.3f);
    }

    public static final String KEY_WIDGET_LOOP = "widget_loop";

    public int getWidgetLoopTime() {
        // The default of 5 equals the minimum of the refresh-time seek bar in SettingsFragment.
        return preferences.getInt(KEY_WIDGET_LOOP, 5);
    }

    public static final String KEY_SEARCH_HISTORY = "search_history";

    /**
     * Each keyword is followed by "/", so ["a", "b"] is stored as "a/b/" and an empty list as "".
     * A keyword that contains "/" reads back as two entries.
     */
    public void setSearchHistory(List<String> keywords) {
        StringBuilder builder = new StringBuilder(64);
        for (String key : keywords) {
            builder.append(key).append("/");
        }
        preferences.edit().putString(KEY_SEARCH_HISTORY, builder.toString()).apply();
    }

    public String[] getSearchHistory() {
        String str = preferences.getString(KEY_SEARCH_HISTORY, null);
        if (str == null || str.isEmpty()) {
            return new String[0];
        }
        // split drops trailing empty strings, so "a/b/" reads back as ["a", "b"].
        return str.split("/");
    }

    public static final String KEY_WIDGET_SOURCE = "widget_source";

    public Set<String> getWidgetSource() {
        Set<String> source = preferences.getStringSet(KEY_WIDGET_SOURCE, null);
        // When the key was never written, the default set holds the two recommendation pages plus
        // the "fav" placeholder.
        if (source == null) {
            source = new HashSet<>();
            source.add("https://m.juzimi.com/recommend");
            source.add("https://m.juzimi.com/totallike");
            source.add("fav");
        }
        User user = getCurrentUser();
        if (user == null || user.getLikeUrl() == null) {
            return source;
        }
        // replace the "fav" placeholder with the current user's like page, in a copy: the set
        // that getStringSet returns must not be changed
        source = new HashSet<>(source);
        // Only the first entry ending in "fav" is replaced. The break matters because the loop is
        // still iterating the set it just modified, and continuing would throw
        // ConcurrentModificationException.
        for (String src : source) {
            if (src.endsWith("fav")) {
                source.remove(src);
                source.add(user.getLikeUrl());
                break;
            }
        }
        return source;
    }

    public String[] getWidgetSourceEntry() {
        // Entries and getWidgetSourceValue line up by index, so entry i is the label for value i.
        return new String[]{"推荐", "最受欢迎", "今日最热", "最新发布"};
    }

    public String[] getWidgetSourceValue() {
        return new String[]{"https://m.juzimi.com/recommend",
                "https://m.juzimi.com/totallike", "https://m.juzimi.com/todayhot",
                "https://m.juzimi.com/new"};
    }

    public String getShareStyle() {
        // Falls back to copying to the clipboard when no style is stored.
        return preferences.getString(KEY_SHARE_STYLE, VALUE_SHARE_COPY);
    }

    public static final String KEY_SHARE_STYLE = "share_style";
    public static final String VALUE_SHARE_COPY = "copy_to_clipboard";
    public static final String VALUE_SHARE_OTHER = "use_other_share";

    public String[] getShareStyleEntry() {
        return new String[]{"直接复制到剪贴板", "使用其他应用打开"};
    }

    public String[] getShareStyleEntryValue() {
        return new String[]{VALUE_SHARE_COPY, VALUE_SHARE_OTHER};
    }
}
