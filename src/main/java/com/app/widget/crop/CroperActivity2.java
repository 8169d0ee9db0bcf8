/*
 * initDate decodes and crops the image from the intent data once, and initUI previews the result.
 * The OK button then compresses that same bitmap into the output URI.
 */
package com.app.widget.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import cn.renmeto.app.ActivityUtil;

import com.app.app.BaseActivity;
import com.app.app.R;
import com.app.util.ImageUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片：按 aspectX:aspectY 居中裁剪，缩放到 outputX x outputY，确定后写入 EXTRA_OUTPUT 并返回
 * RESULT_OK；取消或返回键得到 RESULT_CANCELED。
 */
public class CroperActivity2 extends BaseActivity implements View.OnClickListener {
    Bitmap cropped;
    Uri output;

    @Override
    public void setContent() {
        setContentView(R.layout.games_crop);
    }

    @Override
    public void initDate() {
        Intent intent = getIntent();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // The ratio extras default to 1:1. Any exception is only printed and leaves cropped
            // null, so the preview stays empty.
            cropped = crop(intent.getData(), intent.getIntExtra("aspectX", 1),
                    intent.getIntExtra("aspectY", 1), intent.getIntExtra("outputX", 0),
                    intent.getIntExtra("outputY", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initUI() {
        ((ImageView) getId(R.id.games_crop_img)).setImageBitmap(cropped);
    }

    @Override
    public void initEvent() {
        getId(R.id.games_crop_ok).setOnClickListener(this);
        getId(R.id.games_crop_cancel).setOnClickListener(this);
    }

    /**
     * The source is fully decoded before anything is written, so input and output may be the
     * same file (the camera photo).
     */
    private Bitmap crop(Uri uri, int aspectX, int aspectY, int outX, int outY) throws Exception {
        // Only the dimensions from ImageUtils.getThumbnail are used here, to choose a sample size
        // before the full decode.
        BitmapFactory.Options bounds = ImageUtils.getThumbnail(uri, this);
        // Takes the largest centred rectangle of the requested ratio. A 4000 by 3000 source at 1:1
        // gives 3000 by 3000.
        int cw = Math.min(bounds.outWidth, bounds.outHeight * aspectX / aspectY);
        int ch = cw * aspectY / aspectX;
        // 采样到不小于输出尺寸，避免大图占满内存
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // Example: a 3000-pixel crop for a 300-pixel output stops at sample 8, giving 375, because
        // 16 would give 187.
        while (cw / (opts.inSampleSize * 2) >= outX && ch / (opts.inSampleSize * 2) >= outY) {
            opts.inSampleSize *= 2;
        }
        InputStream in = getContentResolver().openInputStream(uri);
        Bitmap src = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        int w = src.getWidth(), h = src.getHeight();
        // Recomputed from the decoded size, because the decoded bitmap need not be exactly the
        // source divided by the sample.
        cw = Math.min(w, h * aspectX / aspectY);
        ch = cw * aspectY / aspectX;
        Bitmap centre = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // The crop is stretched to exactly outX by outY, whatever its own ratio.
        return Bitmap.createScaledBitmap(centre, outX, outY, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.games_crop_ok) {
            try {
                // file URIs are opened as plain paths, and other schemes go through the content
                // resolver.
                OutputStream os = "file".equals(output.getScheme())
                        ? new FileOutputStream(output.getPath())
                        : getContentResolver().openOutputStream(output);
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, os);
                os.close();
                setResult(RESULT_OK, new Intent().setData(output));
            } catch (Exception e) {
                // 读或写失败时保持 RESULT_CANCELED
                e.printStackTrace();
            }
        }
        // Both buttons end here. RESULT_OK is set only after a successful write.
        ActivityUtil.goBack(this);
    }
}
