/*
 * Integer preference edited in a dialog that holds a seek bar. The bar's range is shifted to start
 * at zero: progress 0 stands for minValue and the bar's maximum is maxValue minus minValue, so
 * every read adds minValue back. Each move of the bar retitles the dialog with the pending value,
 * and only the positive button stores it, which persists it and refreshes the summary.
 */
package cn.talrolor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.SeekBar;

/**
 * 整数设置项：点击弹出拖动条选择[min, max]内的值，摘要显示“值+单位”
 */
public class SeekbarPreference extends Preference implements DialogInterface.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private int minValue;
    private int maxValue;
    private int value;
    private String unit = "";
    private SeekBar seekBar;
    private AlertDialog dialog;

    public SeekbarPreference(Context context) {
        super(context);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring with nothing persisted, minValue is the fallback; a non-restore call
        // needs a non-null Integer default for the cast and unboxing.
        setValue(restorePersistedValue ? getPersistedInt(minValue) : (Integer) defaultValue);
    }

    private void setValue(int value) {
        this.value = value;
        persistInt(value);
        setSummary(value + unit);
    }

    @Override
    protected void onClick() {
        seekBar = new SeekBar(getContext());
        // Example: min 5 and max 30 give a bar of 0..25, and a value of 12 sets progress 7.
        seekBar.setMax(maxValue - minValue);
        // 先设置进度再监听，此时dialog还未创建
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(value + unit)
                .setView(seekBar)
                .setPositiveButton("确定", this)
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The bar from the latest onClick holds the choice; cancel has no listener, so cancelling
        // leaves value and the stored int unchanged.
        setValue(minValue + seekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // dialog is already assigned here, because the listener only hears changes made after
        // show().
        dialog.setTitle((minValue + progress) + unit);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
