/*
 * Shows a two-column grid of pictures fetched from web pages, with paging and a full-screen viewer
 * that can save the current image. onRefresh and onLoadMore send a GET request with PictureHandler
 * as the callback. On the worker thread the handler parses the page with PictureParser, stores the
 * next-page URL in the fragment and posts the pictures to the main thread, where they replace or
 * extend the adapter list. Clicking a cell opens FullPictureDialog, which pages over the same list
 * object the adapter holds; its button saves the shown bitmap to external storage through
 * SavePictureTask.
 */
package cn.talrolor.zs.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.BaseLoadMoreAdapter;
import cn.talrolor.zs.adapter.BaseViewHolder;
import cn.talrolor.zs.bean.Picture;
import cn.talrolor.zs.ui.BaseActivity;
import cn.talrolor.zs.ui.log.LogUtils;
import cn.talrolor.zs.util.html.PictureParser;
import cn.talrolor.zs.util.net.NetRequestFactory;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.List;

abstract public class BasePictureFragment extends BaseLoadMoreFragment<Picture>
        implements View.OnClickListener {
    public static final String TAG = "BasePictureFragment";

    /**
     * Message codes. The refresh and load-more values also serve as request ids, so the handler
     * gets them back as msg.what. ID_PICTURE_NULL marks a failed request.
     */
    public static final int ID_PICTURE_NULL = 10;
    public static final int ID_PICTURE_REFRESH = 11;
    public static final int ID_PICTURE_LOADMORE = 12;

    private static final int SPAN_COUNT = 2;

    private FullPictureDialog dialog;
    private PictureHandler handler;

    /**
     * URL of the next page from the last parsed response. It is null until a response arrives, or
     * when a page reports none.
     */
    private String nextUrl;

    /**
     * Side length in pixels of each square cell, computed once from the display width.
     */
    private int spanSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new PictureHandler(this);
    }

    @Override
    public void onDestroy() {
        // Drops queued messages before the fragment goes away. A worker thread can still post
        // afterwards, which is why handleMessage checks for the fragment on every message.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    protected RecyclerView.LayoutManager getLayoutManager(Context activityContext) {
        return new GridLayoutManager(activityContext, SPAN_COUNT);
    }

    protected void handleItemView(Context context, BaseViewHolder holder, Picture model) {
        ImageView imageView = (ImageView) holder.getView(R.id.fragment_picture_item_iv);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (spanSize == 0) {
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            // Example: a display 1080 pixels wide gives 540-pixel cells, so the two columns fill
            // the width.
            spanSize = wm.getDefaultDisplay().getWidth() / SPAN_COUNT;
        }

        params.height = spanSize;
        params.width = spanSize;

        // thumbnail(0.5f) shows a half-size version first while the full image loads.
        Glide.with(this).load(model.getUrl())
                .thumbnail(0.5f)
                .error(R.drawable.ic_image_failed)
                .placeholder(R.drawable.ic_image_loading)
                .into(imageView);

        // The model is stored on the view under view_tag_first so that onClick can tell which
        // picture was tapped.
        imageView.setTag(R.id.view_tag_first, model);
        imageView.setOnClickListener(this);
    }

    @Override
    protected int getItemLayoutResource() {
        return R.layout.fragment_picture_item;
    }

    protected abstract String getRefreshUrl();

    protected void postToWorkThread(int what, String url) {
        // The handler is passed as the response callback. Its callback methods run on the worker
        // thread and send the results back as messages.
        NetRequestFactory.newGetRequest(what, url, handler).request();
    }

    @Override
    protected void onRefresh(LoadMoreAdapter adapter) {
        LogUtils.d(TAG, "onRefresh: start");
        postToWorkThread(ID_PICTURE_REFRESH, getRefreshUrl());
    }

    @Override
    public void onLoadMore(BaseLoadMoreAdapter adapter) {
        LogUtils.d(TAG, "onLoadMore: start");
        // When no next URL is stored, load-more fetches the first page again.
        postToWorkThread(ID_PICTURE_LOADMORE, nextUrl == null ? getRefreshUrl() : nextUrl);
    }

    @Override
    public void onClick(View v) {
        if (dialog == null) {
            // The dialog is created once and given the adapter's own list, so later refreshes and
            // appends reach it after notifyDataSetChanged.
            dialog = new FullPictureDialog(getContext(), getList());
        }

        Picture picture = (Picture) v.getTag(R.id.view_tag_first);
        dialog.showPicture(picture);

        // 申请写外部存储的权限
        ((BaseActivity) getActivity()).tryToRequestPerm(0,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new BaseActivity.PermRequestCallback() {
            @Override
            public void onPermGranted(int requestCode, String permission) {}

            @Override
            public void onPermDenied(int requestCode, String permission) {
                // Shown on the dialog's content view, which is on screen by this point because
                // showPicture has already run.
                Snackbar.make(dialog.getContentView(), "请授予存储权限",
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Gets network results on the worker thread and passes them to the main thread through its own
     * message queue. The fragment is held weakly.
     */
    protected static class PictureHandler extends Handler implements NetRequestFactory.NetResponseCallback {
        private WeakReference<BasePictureFragment> fragmentWeakReference;

        protected PictureHandler(BasePictureFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        protected BasePictureFragment getFragment() {
            BasePictureFragment fragment = fragmentWeakReference.get();
            // The fragment counts as gone both when it has been collected and when it is detached,
            // since getContext() then returns null.
            if (fragment == null || fragment.getContext() == null) return null;
            return fragment;
        }

        // worker thread
        @Override
        public void onNetResponse(NetRequestFactory.NetRequest request) {
            try {
                // The reader is closed after parsing. The request is closed in finally on every
                // path, failure included.
                Reader reader = request.reader();
                PictureParser parser = PictureParser.parse(reader);
                reader.close();

                // The next-page URL is updated only while the fragment exists. The pictures go out
                // with the request id as what, so handleMessage knows whether to replace or
                // append.
                BasePictureFragment fragment = getFragment();
                if (fragment != null) {
                    fragment.nextUrl = parser.getNextUrl();

                    Message msg = Message.obtain();
                    msg.what = request.requestId();
                    msg.obj = parser.getPictures();
                    sendMessage(msg);
                }
            } catch (Exception e) {
                // Parsing errors take the same failure path as network errors.
                onNetFailed(request, e);
            } finally {
                request.close();
            }
        }

        // worker thread
        @Override
        public void onNetFailed(NetRequestFactory.NetRequest request, Exception e) {
            LogUtils.e(TAG, "onNetFailed: " + request.url(), e);
            // Sent with no obj. Neither case in handleMessage matches it, so the adapter only
            // leaves the loading state.
            sendEmptyMessage(ID_PICTURE_NULL);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BasePictureFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            LoadMoreAdapter<Picture> adapter = fragment.getLoadMoreAdapter();
            List<Picture> pictures = (List<Picture>) msg.obj;
            // REFRESH replaces the whole list and LOADMORE appends to it.
            switch (msg.what) {
                case ID_PICTURE_REFRESH:
                    adapter.update(pictures);
                    break;
                case ID_PICTURE_LOADMORE:
                    adapter.addAll(pictures);
                    break;
            }

            // The dialog shares the adapter's list, so its pager is told to pick up the new size.
            if (fragment.dialog != null) {
                fragment.dialog.notifyDataSetChanged();
            }
            // Reached for failure messages too, so the loading state is cleared whether or not
            // pictures arrived.
            adapter.setLoading(false);
        }
    }

    /**
     * Full-screen pager over the picture list, with a "position/total" counter and a button that
     * saves the current picture.
     */
    public static class FullPictureDialog extends Dialog implements View.OnClickListener {
        private List<Picture> dataList;

        private PicturePagerAdapter adapter = new PicturePagerAdapter();

        private ViewPager pager;
        private TextView tv;
        private FloatingActionButton fab;

        FullPictureDialog(Context context, List<Picture> data) {
            super(context, R.style.FullScreenDialogStyle);
            this.dataList = data;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.fragment_picture_dialog);

            tv = (TextView) findViewById(R.id.fragment_picture_dialog_tv);
            fab = (FloatingActionButton) findViewById(R.id.fragment_picture_dialog_fab);
            fab.setOnClickListener(this);

            pager = (ViewPager) findViewById(R.id.fragment_picture_dialog_pager);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    // The counter is 1-based; for example, page index 2 of 10 pictures reads
                    // "3/10".
                    tv.setText((position + 1) + "/" + dataList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }

        void showPicture(Picture picture) {
            int position = dataList.indexOf(picture);
            // show() has to come first, because the dialog's onCreate, which finds tv and pager,
            // runs on the first show. If the picture is not in the list, indexOf gives -1 and the
            // counter reads "0/n".
            show();
            tv.setText((position + 1) + "/" + dataList.size());
            pager.setCurrentItem(position);
        }

        void notifyDataSetChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // The current page's ImageView is taken from the views the pager adapter keeps. Its
            // tag is the picture URL set in handleItemView, and its drawable is expected to be a
            // BitmapDrawable because Glide loads it with asBitmap.
            ImageView imageView = (ImageView) adapter.getItemObjectByPosition(pager.getCurrentItem());
            String url = imageView.getTag().toString();
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            new SavePictureTask(getContext(), bitmap, url).execute();
        }

        View getContentView() {
            return findViewById(R.id.fragment_picture_dialog);
        }

        /**
         * Writes the bitmap to the Pictures folder of external storage on a background thread and
         * reports the result in a toast. doInBackground returns null on success, or an error text.
         */
        private static class SavePictureTask extends AsyncTask<Void, Void, String> {
            /**
             * Weak references, so the task does not keep the dialog's context or the bitmap alive.
             */
            private WeakReference<Context> contextWeakRef;
            private WeakReference<Bitmap> bitmapWeakRef;
            private String url;
            private String path;

            SavePictureTask(Context context, Bitmap bitmap, String url) {
                this.url = url;
                this.bitmapWeakRef = new WeakReference<>(bitmap);
                this.contextWeakRef = new WeakReference<>(context);
            }

            private Context getContext() {
                return contextWeakRef.get();
            }

            private Bitmap getBitmap() {
                return bitmapWeakRef.get();
            }

            @Override
            protected String doInBackground(Void... params) {
                File dir = new File(Environment.getExternalStorageDirectory(), "/Pictures");
                // Creates only this one directory level, and returns a message if it is missing
                // and cannot be made.
                if (!dir.exists() && !dir.mkdir()) {
                    return "Failed when access Pictures dir.";
                }

                int startIndex = url.lastIndexOf('/');
                if (startIndex == -1) {
                    return "Failed when access picture name";
                }
                url = url.substring(startIndex);

                try {
                    File file = new File(dir, url);
                    path = file.getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Encoded as JPEG at quality 100, whatever the source format. The stream
                        // is closed in finally even if compress throws.
                        getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    return null;
                } catch (Exception e) {
                    LogUtils.e(TAG, "doInBackground: ", e);
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtils.d(TAG, "onPostExecute: start");

                // The toast is skipped once the context has been collected.
                if (getContext() == null) return;

                Toast.makeText(getContext(),
                        s == null ? "图片保存到" + path : "保存失败\n" + s, Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * An inner class, so it can use the dialog's dataList, context and dismiss.
         */
        private class PicturePagerAdapter extends PagerAdapter implements View.OnClickListener {
            private static final String TAG = "FullPictureDialog";

            /**
             * Views the pager currently holds, keyed by position. They are added in
             * instantiateItem and removed in destroyItem, so the save button can find the view on
             * screen.
             */
            private SparseArray<Object> views = new SparseArray<>();

            Object getItemObjectByPosition(int position) {
                return views.get(position);
            }

            private void handleItemView(ImageView iv, Picture model) {
                // asBitmap makes the drawable a bitmap, so the save button can read it.
                Glide.with(getContext()).load(model.getUrl())
                        .asBitmap()
                        .placeholder(R.drawable.ic_image_loading)
                        .error(R.drawable.ic_image_failed)
                        .into(iv);
                // SavePictureTask later takes the file name from this URL tag.
                iv.setTag(model.getUrl());
                iv.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tapping the full-size image closes the dialog.
                dismiss();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LogUtils.d(TAG, "instantiateItem: " + position);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                ImageView iv = new ImageView(getContext());
                handleItemView(iv, dataList.get(position));

                container.addView(iv, params);
                views.put(position, iv);

                // The view itself is the key object, which is why isViewFromObject compares by
                // identity.
                return iv;
            }

            @Override
            public int getCount() {
                // Reads the shared list's size on each call, so appended pictures become new pages
                // after notifyDataSetChanged.
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                views.remove(position);
            }
        }
    }

}
