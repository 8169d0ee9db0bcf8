/*
 * Builds a dialog of four seek bars that edit, in dp, the left, top, right and bottom margins of
 * one view held in RelativeLayout.LayoutParams, and radio buttons that choose which view is
 * edited. The host context supplies views by index through ViewTypesettingInterface. The
 * constructor inflates the dialog and then targets view 0. setTargetView loads the target's
 * margins into the bars, and each bar change writes its value back to the target and its label.
 */
package cn.talrolor.zs.ui.share;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talrolor.zs.R;

public class TypesettingHelper implements SeekBar.OnSeekBarChangeListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Given index 0, 1 or 2, returns the view to edit; its layout params must be
     * RelativeLayout.LayoutParams or the casts fail.
     */
    interface ViewTypesettingInterface {
        View onTypesettingView(int i);
    }

    private float density;
    private SeekBar leftBar;
    private SeekBar topBar;
    private SeekBar rightBar;
    private SeekBar bottomBar;
    private View targetView;
    private AlertDialog dialog;
    private ViewTypesettingInterface callback;

    /**
     * The order of steps matters: density and the four bars must exist before setTargetView, which
     * converts margins with density and moves the bars.
     */
    TypesettingHelper(Context context) {
        if (context instanceof ViewTypesettingInterface) {
            density = context.getResources().getDisplayMetrics().density;
            callback = (ViewTypesettingInterface) context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            dialog = builder.setView(getDialogView(context)).create();
            setTargetView(callback.onTypesettingView(0));
        } else {
            throw new RuntimeException("Activity should implement TypesettingView interface.");
        }
    }

    void show() {
        dialog.show();
    }

    /**
     * Rounds to the nearest dp, e.g. density 2.0 and 25 px gives (int)(12.5 + 0.5) = 13; dp2px(13)
     * then gives 26, so a margin reloaded and written back can shift by a pixel.
     */
    private int px2dp(int px) {
        return (int) (px / density + 0.5f);
    }

    private int dp2px(int dp) {
        return (int) (dp * density + 0.5f);
    }

    private View getDialogView(Context context) {
        View viewGroup = View.inflate(context, R.layout.dialog_share_types, null);
        leftBar = initSeekbar(viewGroup, R.id.dialog_share_types_start_seek, R.id.dialog_share_types_start_tv);

        topBar = initSeekbar(viewGroup, R.id.dialog_share_types_top_seek, R.id.dialog_share_types_top_tv);

        rightBar = initSeekbar(viewGroup, R.id.dialog_share_types_end_seek, R.id.dialog_share_types_end_tv);

        bottomBar = initSeekbar(viewGroup, R.id.dialog_share_types_bottom_seek, R.id.dialog_share_types_bottom_tv);

        bindRadioGroup(viewGroup, R.id.dialog_share_types_style);
        bindRadioGroup(viewGroup, R.id.dialog_share_types_target);
        return viewGroup;
    }

    private SeekBar initSeekbar(View viewGroup, int seekId, int tvId) {
        SeekBar seekBar = (SeekBar) viewGroup.findViewById(seekId);
        seekBar.setMax(100);
        // Progress is set before the listener is attached, so no callback fires here while
        // targetView is still null.
        seekBar.setProgress(1);
        seekBar.setOnSeekBarChangeListener(this);
        // The tag carries the bar's label TextView, which onProgressChanged reads back to show the
        // current value.
        seekBar.setTag(viewGroup.findViewById(tvId));
        return seekBar;
    }

    private void bindRadioGroup(View viewGroup, int groupId) {
        ((RadioGroup) viewGroup.findViewById(groupId)).setOnCheckedChangeListener(this);
    }

    private void setTargetView(View view) {
        // targetView is assigned first because each setProgress below that changes a bar's value
        // fires onProgressChanged, which writes margins to this view; progress is capped at the
        // bar's max of 100.
        targetView = view;
        RelativeLayout.LayoutParams params = (RelativeLayout
                .LayoutParams) view.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        int bottom = params.bottomMargin;
        int right = params.rightMargin;
        leftBar.setProgress(px2dp(left));
        topBar.setProgress(px2dp(top));
        rightBar.setProgress(px2dp(right));
        bottomBar.setProgress(px2dp(bottom));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        RelativeLayout.LayoutParams params = (RelativeLayout
                .LayoutParams) targetView.getLayoutParams();
        int seekId = seekBar.getId();
        // Bars are told apart by view id, so one listener serves all four.
        if (seekId == R.id.dialog_share_types_start_seek) {
            params.leftMargin = dp2px(value);
        } else if (seekId == R.id.dialog_share_types_top_seek) {
            params.topMargin = dp2px(value);
        } else if (seekId == R.id.dialog_share_types_end_seek) {
            params.rightMargin = dp2px(value);
        } else if (seekId == R.id.dialog_share_types_bottom_seek) {
            params.bottomMargin = dp2px(value);
        }
        // Setting the params again makes the edited margins take effect in the layout.
        targetView.setLayoutParams(params);
        ((TextView) seekBar.getTag()).setText(String.valueOf(value));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        if (checkId == R.id.dialog_share_types_style_horizon) {
        } else if (checkId == R.id.dialog_share_types_style_vertical) {
        } else if (checkId == R.id.dialog_share_types_target_pic) {
            // Both radio groups share this listener; target buttons map to indices 0, 1 and 2 and
            // reload the bars from the chosen view.
            setTargetView(callback.onTypesettingView(0));
        } else if (checkId == R.id.dialog_share_types_target_content) {
            setTargetView(callback.onTypesettingView(1));
        } else if (checkId == R.id.dialog_share_types_target_from) {
            setTargetView(callback.onTypesettingView(2));
        }
    }
}
