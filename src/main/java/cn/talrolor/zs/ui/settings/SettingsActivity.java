/*
 * Hosts the settings fragment and, while it is open, listens to the settings preferences so that
 * switching logging off deletes the log file at once. Registration in onCreate is paired with
 * removal in onDestroy.
 */
package cn.talrolor.zs.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import cn.talrolor.zs.R;
import cn.talrolor.zs.ui.BaseActivity;
import cn.talrolor.zs.ui.log.LogUtils;

/**
 * 设置界面，内容由SettingsFragment提供
 */
public class SettingsActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultLayout("设置");
        getFragmentManager().beginTransaction()
                .add(R.id.activity_base_view, new SettingsFragment())
                .commit();
        // 关闭日志记录时立即清除日志，而不是等到下次记录
        getSharedPreferences(Settings.PREFERENCE, MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getSharedPreferences(Settings.PREFERENCE, MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A missing value defaults to true, so only an explicit false clears. Outside this screen
        // the file is removed at the next log call instead.
        if (Settings.KEY_LOG.equals(key) && !preferences.getBoolean(key, true)) {
            LogUtils.clear();
        }
    }
}
