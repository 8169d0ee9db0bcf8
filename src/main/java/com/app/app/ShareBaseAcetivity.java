/*
 * Base activity that adds image saving and cropping helpers. saveImage writes a bitmap as a JPEG
 * to a screenshot or history folder in the app's cache area and, for screenshots, adds it to the
 * system gallery. startPhotoZoom checks an image through ImageUtils.photoSize and then calls
 * cutPhoto, which opens CroperActivity2 to make a square crop saved to C.tempFile.
 */
package com.app.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.app.util.C;
import com.app.util.ImageUtils;
import com.app.widget.crop.CroperActivity2;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ShareBaseAcetivity extends BaseActivity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void saveImage(Bitmap map) throws Exception  {
        // Uses the gallery path, so the bitmap is recycled and must not be drawn afterwards.
        saveImage(map, true);
    }

    public String saveImage(Bitmap map, boolean notify) throws Exception,Error {
        File dir_Imgfile;
        String filename;
        // Gallery saves get a ".jpg" name in the Screenshot folder; history saves get a name with
        // no extension in the history folder. Both use the current time in milliseconds, so two
        // saves in the same millisecond share a name.
        if (notify) {
            dir_Imgfile = StorageUtils.getOwnCacheDirectory(getActivity(), "zzyl/Screenshot");
            filename = "yanzhi" + System.currentTimeMillis() + ".jpg";
            dir_Imgfile = new File(dir_Imgfile, filename);
        } else {
            dir_Imgfile = StorageUtils.getOwnCacheDirectory(getActivity(), "zzyl/history");
            filename = "yanzhi" + System.currentTimeMillis();
            dir_Imgfile = new File(dir_Imgfile, filename);
        }

        try {
            // File errors are only printed, so the returned path may point to a file that was not
            // written.
            try (FileOutputStream fos = new FileOutputStream(dir_Imgfile)) {
                map.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Error e) {
            try (FileOutputStream fos = new FileOutputStream(dir_Imgfile)) {
                map.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Only the gallery copy's bitmap is recycled; a history save is given the bitmap still on screen.
        if (notify && map != null && !map.isRecycled()) {
            map.recycle();
        }

        if (notify) {
            // 其次把文件插入到系统图库
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    dir_Imgfile.getAbsolutePath(), filename, null);

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(dir_Imgfile)));
        }
        // Returned for both folders, so history saves can record where the image went.
        return dir_Imgfile.getAbsolutePath();
    }

    public void cutPhoto(Uri uri) {
        Intent intent = new Intent(getActivity(), CroperActivity2.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", false);
        intent.putExtra("scaleUpIfNeeded", false);
        intent.putExtra("scale", true);
        // The later put replaces the earlier one under the same key, so the extra carries true.
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both sides use the screen width, so the crop output is square; on a screen 1080 pixels
        // wide it is 1080 by 1080, matching the 1:1 aspect.
        intent.putExtra("outputX", dm.widthPixels);
        intent.putExtra("outputY", dm.widthPixels);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(C.tempFile));// 保存路径
        // The result arrives in onActivityResult with request code C.PHOTO_REQUEST.
        startActivityForResult(intent, C.PHOTO_REQUEST);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startPhotoZoom(Uri uri) {
        // The crop screen opens only when ImageUtils.photoSize returns true for this image.
        if (ImageUtils.photoSize(uri, getActivity()))
            cutPhoto(uri);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
