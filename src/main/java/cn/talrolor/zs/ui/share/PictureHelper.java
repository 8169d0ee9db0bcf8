/*
 * Shows a dialog that collects a crop aspect ratio and a scale, and on confirm hands them to the
 * hosting Activity through PictureCropInterface. The radio group sets the ratio, which is 4:3
 * until another option is picked. The seek bar sets the scale in tenths from 0.0 to 1.0 and starts
 * at 0.8. The dialog is created once, and show() can be called repeatedly.
 */
package cn.talrolor.zs.ui.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talrolor.zs.R;

import java.util.Locale;

class PictureHelper implements RadioGroup.OnCheckedChangeListener,
        DialogInterface.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private Dialog dialog;
    private PictureCropInterface callback;
    private float scale;
    private int width;
    private int height;
    private TextView scaleView;

    PictureHelper(Context context) {
        // The context must implement PictureCropInterface, because the confirm button reports its
        // result through it.
        if (!(context instanceof PictureCropInterface)) {
            throw new RuntimeException("Activity should implement PictureSelectInterface");
        }
        callback = (PictureCropInterface) context;
        dialog = new AlertDialog.Builder(context)
                .setView(getDialogView(context))
                .setPositiveButton("裁剪图片", this)
                .create();
        width = 4;
        height = 3;
    }

    private View getDialogView(Context context) {
        View view = View.inflate(context, R.layout.dialog_share_picture, null);
        RadioGroup group = view.findViewById(R.id.dialog_share_pic_size);
        group.setOnCheckedChangeListener(this);
        scaleView = view.findViewById(R.id.dialog_share_pic_scale_tv);
        SeekBar bar = view.findViewById(R.id.dialog_share_pic_scale_seek);
        bar.setMax(10);
        bar.setOnSeekBarChangeListener(this);
        // The listener is attached before this call, so the callback runs and sets scale to 0.8
        // and its label. Without it, scale would stay 0.
        bar.setProgress(8);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown checked id leaves the previous ratio unchanged.
        if (checkedId == R.id.dialog_share_pic_size_43) {
            width = 4;
            height = 3;
        } else if (checkedId == R.id.dialog_share_pic_size_34) {
            width = 3;
            height = 4;
        } else if (checkedId == R.id.dialog_share_pic_size_169) {
            width = 16;
            height = 9;
        } else if (checkedId == R.id.dialog_share_pic_size_916) {
            width = 9;
            height = 16;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 7 gives 0.7. Locale.CHINA fixes the decimal separator as ".".
        this.scale = progress / 10.f;
        scaleView.setText(String.format(Locale.CHINA, "%.1f", scale));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Reports the ratio and scale as they stand when the button is pressed.
        callback.onCropPicture(width, height, scale);
    }

    interface PictureCropInterface {
        void onCropPicture(int width, int height, float scale);
    }

    void show() {
        dialog.show();
    }
}
