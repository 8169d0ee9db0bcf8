/*
 * Builds the settings screen in code from framework and custom preference widgets. Its
 * PreferenceManager is pointed at the same "settings" file that Settings reads, so each widget's
 * key writes straight into the values that Settings' getters return. Each widget's default value
 * comes from the matching Settings getter, so a key that was never stored shows the value the app
 * already uses. Categories are added one after another, with ordering-as-added on the screen and
 * on each category.
 */
package cn.talrolor.zs.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import cn.talrolor.preference.SeekbarPreference;
import cn.talrolor.preference.SingleChoicePreference;
import cn.talrolor.preference.TimePickerPreference;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public Context getContext() {
        // Prefers the hosting activity as the context and falls back to the fragment's own context
        // when it is detached.
        if (getActivity() != null) {
            return getActivity();
        }
        return super.getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        PreferenceManager manager = getPreferenceManager();
        // This runs before the screen and its preferences are created, so they persist to the
        // "settings" file rather than to the default shared preferences.
        manager.setSharedPreferencesName(Settings.PREFERENCE);
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        setPreferenceScreen(screen);
        // Keeps the screen's items in the order the add* methods insert them.
        screen.setOrderingAsAdded(true);
        Settings settings = Settings.getInstance(context);

        addLogCategory(screen, settings);
        addWidgetCategory(screen, settings);
        addShareCategory(screen, settings);
    }


    /**
     * Creates a titled category, adds it to the screen and returns it so the caller can add its
     * preferences.
     */
    private PreferenceCategory addPreferenceCategory(PreferenceScreen screen, String title) {
        PreferenceCategory category = new PreferenceCategory(getContext());
        category.setOrderingAsAdded(true);
        category.setTitle(title);
        screen.addPreference(category);
        return category;
    }

    private void addLogCategory(PreferenceScreen screen, Settings settings) {
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getContext());
        checkBoxPreference.setTitle("记录日志");
        checkBoxPreference.setKey(Settings.KEY_LOG);
        // The summary is set only for the checked state.
        checkBoxPreference.setSummaryOn("关闭即可清除所有日志");
        checkBoxPreference.setDefaultValue(settings.isLogEnabled());
        screen.addPreference(checkBoxPreference);
    }

    /**
     * A switch decides whether night mode switches automatically, and two time pickers set when it
     * turns on and off. The dependency on KEY_NIGHT_AUTO disables both pickers while that switch
     * is off.
     */
    private void addNightModeCategory(PreferenceScreen screen, Settings settings) {
        Context context = getContext();
        PreferenceCategory category = addPreferenceCategory(screen, "夜间模式");
        SwitchPreference auto = new SwitchPreference(context);
        auto.setKey(Settings.KEY_NIGHT_AUTO);
        auto.setTitle("自动切换夜间模式");
        auto.setDefaultValue(settings.isNightModeAuto());
        category.addPreference(auto);
        TimePickerPreference on = new TimePickerPreference(context);
        on.setTitle("自动开启时间");
        on.setKey(Settings.KEY_NIGHT_ON);
        on.setDefaultValue(settings.getNightModeOn());
        category.addPreference(on);
        on.setDependency(Settings.KEY_NIGHT_AUTO);
        TimePickerPreference off = new TimePickerPreference(context);
        off.setTitle("自动关闭时间");
        off.setKey(Settings.KEY_NIGHT_OFF);
        off.setDefaultValue(settings.getNightModeOff());
        category.addPreference(off);
        off.setDependency(Settings.KEY_NIGHT_AUTO);
    }

    private void addWidgetCategory(PreferenceScreen screen, Settings settings) {
        Context context = getContext();
        PreferenceCategory category = addPreferenceCategory(screen, "小部件设置");
        SeekbarPreference loop = new SeekbarPreference(context);
        loop.setKey(Settings.KEY_WIDGET_LOOP);
        loop.setTitle("刷新时间");
        // The refresh interval is limited to 5–30 minutes, and 5 matches the default of
        // getWidgetLoopTime.
        loop.setMinValue(5);
        loop.setMaxValue(30);
        loop.setUnit("分钟");
        loop.setDefaultValue(settings.getWidgetLoopTime());
        category.addPreference(loop);
        MultiSelectListPreference select = new MultiSelectListPreference(context);
        select.setKey(Settings.KEY_WIDGET_SOURCE);
        select.setTitle("句子来源");
        select.setSummary("选择推送的句子源");
        select.setEntries(settings.getWidgetSourceEntry());
        select.setEntryValues(settings.getWidgetSourceValue());
        // The default is the current source set from Settings, which may contain the user's like
        // URL in place of "fav". Neither of those is among the four entry values offered here.
        select.setDefaultValue(settings.getWidgetSource());
        category.addPreference(select);
    }

    private void addShareCategory(PreferenceScreen screen, Settings settings) {
        Context context = getContext();
        PreferenceCategory category = addPreferenceCategory(screen, "分享");
        // Stores one of the two share-style values under KEY_SHARE_STYLE, and
        // Settings.getShareStyle reads it back.
        SingleChoicePreference style = new SingleChoicePreference(context);
        style.setTitle("默认分享方式");
        style.setKey(Settings.KEY_SHARE_STYLE);
        style.setSummary("长按句子空白处时执行的操作");
        style.setEntries(settings.getShareStyleEntry());
        style.setEntryValues(settings.getShareStyleEntryValue());
        style.setDefaultValue(settings.getShareStyle());
        category.addPreference(style);
    }

}
