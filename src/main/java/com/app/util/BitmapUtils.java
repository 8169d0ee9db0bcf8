/*
 * Decodes a drawable resource at reduced size. A bounds-only decode reads the pixel size,
 * calculateInSampleSize turns that size and the requested size into a subsampling factor, and a
 * second decode loads the smaller Bitmap.
 */
package com.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理的工具类
 *
 */
public class BitmapUtils {
    public static int MIN_WIDTH=100;
    public static Bitmap scaleImage(Resources resources, int resId, int BitmapWith)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 首先不加载真正意义上的Bitmap，而是通过设置options.inJustDecodeBounds=true来返回一个null的Bitmap
        options.inJustDecodeBounds = true;  //获得Bitmap的高(outHeight)和 宽(outWidth)，得到和Bitmap相关的一些参数，比如宽，高
        BitmapFactory.decodeResource(resources, resId, options);
        // scaleImage asks for a square of BitmapWith on each side.
        options.inSampleSize = calculateInSampleSize(options, BitmapWith, BitmapWith);
        //用上面得到缩放比例后，设置options.inJustDecodeBounds=false 来实质性的加载compressedBitmap
        options.inJustDecodeBounds = false;
        final Bitmap scaleBitmap = BitmapFactory.decodeResource(resources, resId,
                options);
        return scaleBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // 原始图片的原始宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Images narrower than MIN_WIDTH pixels are decoded at full size.
        if (width<MIN_WIDTH)
            return 1;

        int temp;
        // The requested sides swap when the image is square or has the same orientation as the
        // request, so the image's shorter side is compared with the shorter requested side and its
        // longer side with the longer.
        if ((width <= height || reqWidth >= reqHeight) && (width >= height || reqWidth <= reqHeight)) {
            temp = reqHeight;
            reqHeight = reqWidth;
            reqWidth = temp;
        }
        int inSimpleSize = 1;
        if (height > reqWidth || width > reqHeight) {
            // 先求实际宽高和我们想要的宽高的比率
            final float heightRatio = Math.round((float) height / (float) reqWidth);
            final float widthRatio  = Math.round((float) width / (float) reqHeight);
            // 选择宽和高中较大的比率作为inSampleSize的值
            inSimpleSize = (int) (heightRatio < widthRatio ? widthRatio : heightRatio);
        }
        return inSimpleSize;
    }
}
