/*
 * Shows a dialog that edits a TextView's text size, RGB color, opacity and text. edit() copies the
 * target's current state into three seek bars and the input field, then shows the dialog. Each bar
 * previews its change on the example view, and the positive button writes every value back to the
 * target. The dialog is built once in the constructor and reused for each edit call.
 */
package cn.talrolor.zs.ui.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talrolor.zs.R;

public class EditHelper implements DialogInterface.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * scaledDensity converts text size from pixels to sp, so the size bar works in sp.
     */
    private float density;
    private TextView exampleView;
    private TextInputEditText contentView;
    private SeekBar sizeBar, rbgBar, alphaBar;
    private AlertDialog dialog;
    private TextView targetView;

    EditHelper(Context context) {
        density = context.getResources().getDisplayMetrics().scaledDensity;
        dialog = new AlertDialog.Builder(context)
                .setView(getDialogView(context))
                .setPositiveButton("确定", this)
                .create();
    }

    void edit(TextView tv) {
        this.targetView = tv;
        // For example, 42 px at density 2.625 gives 16 sp. The bar's maximum of 20 caps anything
        // larger.
        sizeBar.setProgress(px2sp(tv.getTextSize()));
        // The mask drops the color's alpha byte, so 0x80FF0000 becomes 0xFF0000. Transparency is
        // edited separately through the view alpha.
        rbgBar.setProgress(tv.getCurrentTextColor() & 0xffffff);
        // View alpha 0..1 maps onto 0..255, so 0.5 becomes 127.
        alphaBar.setProgress((int) (tv.getAlpha() * 255));
        contentView.setText(tv.getText());
        dialog.show();
    }

    private int px2sp(float px) {
        // Adding 0.5 before truncating rounds to the nearest integer, so 15.6 becomes 16.
        return (int) (px / density + 0.5f);
    }

    private View getDialogView(Context context) {
        View view = View.inflate(context, R.layout.dialog_share_edit, null);
        exampleView = view.findViewById(R.id.dialog_share_edit_example);
        contentView = view.findViewById(R.id.dialog_share_edit_content);
        sizeBar = initSeekbar(view, R.id.dialog_share_edit_size_seek, R.id.dialog_share_edit_size_tv, 20);
        rbgBar = initSeekbar(view, R.id.dialog_share_edit_rbg_seek, R.id.dialog_share_edit_rbd_tv, 0xffffff);
        alphaBar = initSeekbar(view, R.id.dialog_share_edit_alpha_seek, R.id.dialog_share_edit_alpha_tv, 0xff);
        return view;
    }

    private SeekBar initSeekbar(View parent, int seek, int text, int max) {
        TextView tv = parent.findViewById(text);
        SeekBar bar = parent.findViewById(seek);
        // The bar's label TextView is stored as its tag, which lets onProgressChanged update the
        // right label from the bar alone.
        bar.setTag(tv);
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(this);
        return bar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            float size = sizeBar.getProgress();
            targetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            // The color is always made opaque, and transparency comes only from setAlpha below.
            int argb = 0xff000000 | rbgBar.getProgress();
            targetView.setTextColor(argb);
            // Scales back to 0..1, so 127 becomes about 0.498.
            float alpha = alphaBar.getProgress() * 1.0f / 255;
            targetView.setAlpha(alpha);
            targetView.setText(contentView.getText());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar is identified by its view id. Progress set programmatically in edit() also
        // passes through here, which syncs the labels and preview before the dialog appears.
        TextView tv = (TextView) seekBar.getTag();
        int id = seekBar.getId();
        if (id == R.id.dialog_share_edit_size_seek) {
            tv.setText(String.valueOf(progress));
            exampleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
        } else if (id == R.id.dialog_share_edit_rbg_seek) {
            // Hex without padding, so 0x00FF00 shows as "#ff00".
            tv.setText(String.format("#%x", progress));
            int argb = 0xff000000 | progress;
            exampleView.setTextColor(argb);
        } else if (id == R.id.dialog_share_edit_alpha_seek) {
            tv.setText(String.format("#%x", progress));
            float alpha = progress * 1.0f / 255;
            exampleView.setAlpha(alpha);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
