/*
 * String preference picked in a single-choice dialog. The entries are the labels shown, and
 * entryValues, matched to them by index, hold the strings that get persisted. Tapping a row stores
 * its value and closes the dialog at once, with no confirm button.
 */
package cn.talrolor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

import java.util.Arrays;

/**
 * 单选设置项：entries为显示文字，entryValues为对应保存的值
 */
public class SingleChoicePreference extends Preference implements DialogInterface.OnClickListener {
    private CharSequence[] entries;
    private String[] entryValues;
    private String value;

    public SingleChoicePreference(Context context) {
        super(context);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field, null on first use, is the fallback if nothing was
        // persisted.
        setValue(restorePersistedValue ? getPersistedString(value) : (String) defaultValue);
    }

    private void setValue(String value) {
        this.value = value;
        persistString(value);
    }

    @Override
    protected void onClick() {
        // 当前值对应的选项被勾选，没有对应时不勾选（-1）
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(entries, Arrays.asList(entryValues).indexOf(value), this)
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index into entries, so entryValues needs at least as many
        // elements as entries.
        setValue(entryValues[which]);
        dialog.dismiss();
    }
}
