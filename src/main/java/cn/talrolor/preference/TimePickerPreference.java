/*
 * Time-of-day preference persisted as one float, with the hour as the whole part and the minutes
 * as two decimal places. The summary and a 24-hour picker both split that float back into hour and
 * minute.
 */
package cn.talrolor.preference;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.Preference;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 时间设置项：保存为“时.分”形式的float，如22:30保存为22.3，6:05保存为6.05
 */
public class TimePickerPreference extends Preference implements TimePickerDialog.OnTimeSetListener {
    private float value;

    public TimePickerPreference(Context context) {
        super(context);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedFloat(value) : (Float) defaultValue);
    }

    private void setValue(float value) {
        this.value = value;
        persistFloat(value);
        setSummary(String.format(Locale.CHINA, "%02d:%02d", getHour(), getMinute()));
    }

    private int getHour() {
        // Truncation drops the minute part, so 22.3 gives 22.
        return (int) value;
    }

    private int getMinute() {
        // 四舍五入，避免float误差使30分变成29分
        return Math.round((value - getHour()) * 100);
    }

    @Override
    protected void onClick() {
        new TimePickerDialog(getContext(), this, getHour(), getMinute(), true).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Example: 9:45 gives 9 + 45/100 = 9.45, and getMinute later rounds (9.45 - 9) * 100 back
        // to 45.
        setValue(hourOfDay + minute / 100f);
    }
}
