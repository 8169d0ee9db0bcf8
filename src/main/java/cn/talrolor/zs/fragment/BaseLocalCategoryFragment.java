/*
 * Shows the categories stored locally for one label, and fills the database from a bundled XML
 * asset the first time. onRefresh queries LitePal by label in saved order. When nothing is stored
 * it starts LoadCategoryTask, which parses the asset on a background thread, copies each listed
 * image out of the assets into app storage, saves the rows and hands the list to the fragment's
 * adapter. The list has no load-more footer and can be reordered by vertical drag; the new order
 * values are written back to the database when the drag ends.
 */
package cn.talrolor.zs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Xml;
import android.view.View;

import cn.talrolor.zs.adapter.BaseAdapter;
import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.ui.category.CategoryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract public class BaseLocalCategoryFragment extends BaseCategoryFragment {
    @Override
    protected void onBindAdapter(BaseAdapter<Category> adapter) {
        super.onBindAdapter(adapter);

        // No footer and no load-more listener, so no further pages are requested; onRefresh loads
        // the whole label at once. The cast expects the adapter to be a LoadMoreAdapter.
        adapter.setTailLayoutRes(0);
        ((BaseLoadMoreFragment.LoadMoreAdapter<Category>) adapter).setOnLoadMoreListener(null);

        RecyclerView rv = getRecyclerView();
        rv.setHasFixedSize(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder == null) {
                    // A null holder means the drag has ended, so every category in the list is
                    // saved to keep the swapped order values. A non-null holder means an item was
                    // just picked up, and the hint is shown.
                    LitePal.saveAll(getList());
                } else {
                    Snackbar.make(getView(), "长按拖动可调整顺序哦~", Snackbar.LENGTH_LONG)
                            .show();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only up and down drags are allowed; the swipe flags are 0 and swiping is
                // disabled, so onSwiped has nothing to do.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                List<Category> categories = getList();
                Category fromCate = categories.get(fromPos);
                Category toCate = categories.get(toPos);
                // Swaps the two order fields so that the order query in onRefresh gives the same
                // arrangement later.
                int tmp = fromCate.getOrder();
                fromCate.setOrder(toCate.getOrder());
                toCate.setOrder(tmp);

                // Swaps the two entries in place and keeps the size. Example, moving 0 to 1 on
                // [A,B,C]: remove(0) gives [B,C], add(0,B) gives [B,B,C], remove(1) gives [B,C],
                // add(1,A) gives [B,A,C].
                categories.remove(fromPos);
                categories.add(fromPos, toCate);
                categories.remove(toPos);
                categories.add(toPos, fromCate);

                getLoadMoreAdapter().notifyItemMoved(fromPos, toPos);

                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(rv);
    }

    @Override
    protected void onRefresh(LoadMoreAdapter<Category> adapter) {
        // Rows are filtered by label and sorted by their order column, whose values come from
        // readAssetXml and from drags.
        List<Category> categories = LitePal.where("label = ?", getLabel()).order("order")
                .find(Category.class);

        // An empty result means nothing has been stored for this label yet. The task loads it from
        // assets and clears the loading state itself in onPostExecute.
        if (categories.size() == 0) {
            new LoadCategoryTask(this).execute(getLabel());
        } else {
            adapter.update(categories);
            adapter.setLoading(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The item view's tag is expected to hold its Category.
        Category cate = (Category) v.getTag();
        Intent intent = CategoryActivity.newIntent(getContext(), cate);
        startActivity(intent);
    }

    @Override
    protected String getRefreshUrl() {
        // No URL, because the data comes only from the local database and assets.
        return null;
    }

    /**
     * Runs the first-time import for one label off the main thread; the fragment is held weakly so
     * that a running task does not keep it alive.
     */
    protected static class LoadCategoryTask extends AsyncTask<String, Void, List<Category>> {
        private WeakReference<BaseLocalCategoryFragment> fragmentWeakReference;
        /**
         * Copy buffer reused for every image that unzipAssetTo copies within one task.
         */
        private byte[] buffer = new byte[4096];
        // The application's context, which stays while the fragment may be collected.
        private Context context;

        LoadCategoryTask(BaseLocalCategoryFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
            this.context = fragment.getContext().getApplicationContext();
        }

        private BaseLocalCategoryFragment getFragment() {
            return fragmentWeakReference.get();
        }

        private Context getContext() {
            return context;
        }

        /**
         * Streams the XML with a pull parser and appends one Category per item element found under
         * the class whose first attribute equals label.
         */
        private void readAssetXml(String path, String label, List<Category> categories)
                throws IOException, XmlPullParserException {

            InputStream inputStream = getContext().getAssets().open(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            String name;
            // Starts true, so items that come before any class element are accepted for every
            // label.
            boolean isLabel = true;
            String imgUrlPrefix = null;
            String articleUrlPrefix = null;
            Category category;
            int count = 0; // 排序
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        switch (name) {
                            case "class":
                                // Each class element turns matching on or off for the groups and
                                // items after it, until the next class element.
                                isLabel = label.equals(parser.getAttributeValue(0));
                                break;
                            case "group":
                                if (!isLabel) break;
                                // The group's id and url attributes become prefixes for the image
                                // path and article URL of its items. They stay set until the next
                                // matching group.
                                imgUrlPrefix = parser.getAttributeValue(null, "id");
                                articleUrlPrefix = parser.getAttributeValue(null, "url");
                                break;
                            case "item":
                                if (!isLabel) break;
                                category = new Category();
                                // Order numbers run 0, 1, 2 and so on across all matching items in
                                // document order, whatever their group.
                                category.setOrder(count++);
                                category.setLabel(label);
                                // Example: group id "g" and item id "x.png" give "img/gx.png".
                                // This is both the asset path and, later, the relative path under
                                // the files directory.
                                category.setImageUri("img/" + imgUrlPrefix + parser.getAttributeValue(null, "id"));
                                category.setTitle(parser.getAttributeValue(null, "title"));
                                category.setUrl(articleUrlPrefix + parser.getAttributeValue(null, "url"));
                                // nextText reads the element's text and leaves the parser on the
                                // item's end tag, which the following next() steps past.
                                category.setDescription(parser.nextText().trim());
                                categories.add(category);
                                break;
                        }
                        break;
                }

                event = parser.next();
            }
            inputStream.close();
        }

        /**
         * Copies the asset into target in 4096-byte chunks. An IOException is dropped, which
         * leaves that image missing or partial.
         */
        private void unzipAssetTo(String path, File target) {
            try {
                InputStream inputStream = getContext().getAssets().open(path);
                FileOutputStream outputStream = new FileOutputStream(target);

                int byteCount;
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, byteCount);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (IOException ignored) {}
        }

        @Override
        protected List<Category> doInBackground(String... params) {
            String label = params[0];
            List<Category> categories = new ArrayList<>(20);
            File appDir = getContext().getFilesDir();

            try {
                readAssetXml("category.xml", label, categories);
                File target;

                // Copies each image to the same relative path under the app's files directory,
                // creating parent folders as needed. It then replaces imageUri with the file's
                // file: URI so the image is loaded from disk.
                for (Category category : categories) {
                    target = new File(appDir, category.getImageUri());
                    if (!target.getParentFile().exists()) {
                        target.getParentFile().mkdirs();
                    }

                    unzipAssetTo(category.getImageUri(), target);
                    category.setImageUri(target.toURI().toString());
                }
                // Saving happens only if parsing and copying finish without throwing. Any
                // exception is dropped and the list built so far is still returned, so the next
                // onRefresh finds no rows and starts the task again.
                LitePal.saveAll(categories);
            } catch (Exception ignored) {}

            return categories;
        }

        @Override
        protected void onPostExecute(List<Category> categories) {
            // Runs on the main thread. If the fragment has been collected, the result is dropped;
            // rows that were saved are picked up by the next onRefresh.
            BaseLocalCategoryFragment fragment = getFragment();
            if (fragment != null) {
                BaseLoadMoreFragment.LoadMoreAdapter<Category> adapter = fragment.getLoadMoreAdapter();
                adapter.update(categories);
                adapter.setLoading(false);
            }
        }
    }
}
