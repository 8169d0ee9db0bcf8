package cn.renmeto.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字符串偏好设置
 */
public class SP {
    private final SharedPreferences sp;

    private SP(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /**
     * The context caches the preferences, so a new wrapper per call is cheap and always reads the
     * current application's file.
     */
    public static SP getInstance(Context context) {
        return new SP(context);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
