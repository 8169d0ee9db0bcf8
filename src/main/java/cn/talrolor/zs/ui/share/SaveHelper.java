/*
 * Writes a bitmap as a PNG to the given file path on a background thread, then registers that file
 * in the media store. A non-cancelable progress dialog is shown while the task runs, and a toast
 * afterwards shows either the path or the error message. save() starts a new SaveTask on each
 * call.
 */
package cn.talrolor.zs.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class SaveHelper {

    private Context context;
    private ProgressDialog dialog;

    SaveHelper(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage("保存中 ...");
        dialog.setCancelable(false);
    }

    void save(Bitmap bitmap, String name) {
        new SaveTask(this, bitmap, name).execute();
    }

    /**
     * Static, so the task holds the helper only through the weak reference and the bitmap through
     * a soft reference.
     */
    private static class SaveTask extends AsyncTask<Void, Void, String> {

        private String name;
        private SoftReference<Bitmap> bitmapSoftReference;
        private WeakReference<SaveHelper> helperWeakReference;

        SaveTask(SaveHelper helper, Bitmap bitmap, String name) {
            this.name = name;
            this.bitmapSoftReference = new SoftReference<>(bitmap);
            helperWeakReference = new WeakReference<>(helper);
        }

        @Override
        protected void onPreExecute() {
            helperWeakReference.get().dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                FileOutputStream fos = new FileOutputStream(name);
                try {
                    bitmapSoftReference.get().compress(Bitmap.CompressFormat.PNG, 80, fos);
                    fos.flush();
                } finally {
                    // The stream is closed in finally, so it is closed even when compress or flush
                    // throws.
                    fos.close();
                }
                MediaStore.Images.Media.insertImage(helperWeakReference.get().context
                                .getContentResolver(), name,
                        name.substring(name.lastIndexOf('/') + 1), "");
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // If the helper has been garbage-collected, the dialog and toast are skipped.
            if (helperWeakReference.get() == null) {
                return;
            }
            helperWeakReference.get().dialog.dismiss();
            Toast.makeText(helperWeakReference.get().context,
                    error == null ? "图片保存到\n" + name : "保存失败\n" + error,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }
}
