/*
 * Lists categories in a load-more list whose pages are fetched over the network as HTML. Refresh
 * and load-more each post a GET request tagged with a request id, and CategoryHandler receives the
 * response. It picks the writer or article parser from getLabel(), stores the parsed next-page URL
 * on the fragment, and posts the parsed list back as a Message whose what is that request id.
 * handleMessage then replaces or appends the adapter's items and clears the loading state. Item
 * clicks open a detail screen chosen by the clicked item's own label.
 */
package cn.talrolor.zs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.BaseLoadMoreAdapter;
import cn.talrolor.zs.adapter.BaseViewHolder;
import cn.talrolor.zs.bean.Category;
import cn.talrolor.zs.ui.detail.DetailActivity;
import cn.talrolor.zs.util.html.ArticleCategoryParser;
import cn.talrolor.zs.util.html.WriterCategoryParser;
import cn.talrolor.zs.util.net.NetRequestFactory;

import com.bumptech.glide.Glide;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 所有的分类 Fragment 的基类
 */
public abstract class BaseCategoryFragment extends BaseLoadMoreFragment<Category>
        implements View.OnClickListener {
    /**
     * Request ids double as Message.what values: a refresh response replaces the list and a
     * load-more response appends to it.
     */
    protected static final int ID_CATEGORY_REFRESH = 21;
    protected static final int ID_CATEGORY_LOADMORE = 22;
    /**
     * Sent on any failure; it matches no case in handleMessage, so it only ends the loading state.
     */
    protected static final int ID_CATEGORY_NULL = 20;

    /**
     * Next page URL taken from the last parsed response; null (before any response, or when a page
     * has none) makes onLoadMore stop. A failed request leaves it unchanged.
     */
    private String nextUrl;
    /**
     * Created in onCreate and nulled in onDestroy, so requests can only be posted between those
     * two callbacks.
     */
    private CategoryHandler handler;

    protected void postToWorkThread(int requestId, String url) {
        // The handler is passed as the response callback, so results arrive through
        // CategoryHandler.onNetResponse.
        NetRequestFactory.newGetRequest(requestId, url, handler).request();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CategoryHandler(this);
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so none are handled for a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * Expected to be "writer" or "article". It selects the parser and item layout; any other value
     * makes getItemLayoutResource throw, and responses are then read but never posted, so loading
     * is never cleared.
     */
    protected abstract String getLabel();

    protected static class CategoryHandler extends Handler
            implements NetRequestFactory.NetResponseCallback {
        /**
         * Held weakly so a pending request does not keep the fragment reachable.
         */
        private WeakReference<BaseCategoryFragment> fragmentWeakReference;

        protected CategoryHandler(BaseCategoryFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        protected BaseCategoryFragment getFragment() {
            BaseCategoryFragment fragment = fragmentWeakReference.get();
            // A fragment without a context counts as gone, so callbacks after detach are dropped.
            if (fragment == null || fragment.getContext() == null) {
                return null;
            } else {
                return fragment;
            }
        }

        protected void onWriterResponse(int requestId, Reader reader) throws Exception {
            WriterCategoryParser parser = WriterCategoryParser.parse(reader);

            sendToUiThread(requestId, parser.getCategories(), parser.getNextUrl());
        }

        protected void onArticleResponse(int requestId, Reader reader) throws Exception {
            ArticleCategoryParser parser = ArticleCategoryParser.parse(reader);
            sendToUiThread(requestId, parser.getCategories(), parser.getNextUrl());
        }

        protected void sendToUiThread(int what, List<Category> categories, String nextUrl) {
            BaseCategoryFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            // Set before the message is posted, so the next-page URL is already current when the
            // list updates; a refresh therefore also resets paging.
            fragment.nextUrl = nextUrl;
            Message message = Message.obtain();
            message.what = what;
            message.obj = categories;

            sendMessage(message);
        }

        @Override
        public void onNetResponse(NetRequestFactory.NetRequest request) {
            BaseCategoryFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            try {
                Reader reader = request.reader();
                switch (fragment.getLabel()) {
                    case "writer":
                        onWriterResponse(request.requestId(), reader);
                        break;
                    case "article":
                        onArticleResponse(request.requestId(), reader);
                        break;
                }

                // The reader is closed only on success; the request itself is closed in the
                // finally block in every case.
                reader.close();
            } catch (Exception e) {
                // Read and parse errors end up as the same empty message as a network failure.
                onNetFailed(request, e);
            } finally {
                request.close();
            }
        }

        @Override
        public void onNetFailed(NetRequestFactory.NetRequest request, Exception e) {
            // Carries no list, so msg.obj is null in handleMessage and only setLoading(false)
            // takes effect.
            sendEmptyMessage(ID_CATEGORY_NULL);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseCategoryFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            BaseLoadMoreAdapter adapter = fragment.getLoadMoreAdapter();
            // Unchecked cast; obj is null for ID_CATEGORY_NULL, which matches neither case below.
            List<Category> categories = (List<Category>) msg.obj;
            switch (msg.what) {
                case ID_CATEGORY_REFRESH:
                    adapter.update(categories);
                    break;
                case ID_CATEGORY_LOADMORE:
                    adapter.addAll(categories);
                    break;
            }
            // Runs for every message that reaches a live fragment, failures included, and through
            // LoadMoreAdapter.setLoading also hides the refresh spinner.
            adapter.setLoading(false);
        }

    }

    /**
     * 此函数应该返回 url，该 url 用于刷新 RecyclerView，
     * 即调用 onRefresh() 函数时，将 url 递给工作线程
     * 用于网络请求。
     */
    protected abstract String getRefreshUrl();

    /**
     * 在单个分类 item 的布局中，需要有以下几个 id：
     * <ul>
     * <li>R.id.fragment_category_item_title</li>
     * <li>R.id.fragment_category_item_desc</li>
     * <li>R.id.fragment_category_item_head</li>
     * </ul>
     * <p>
     * 接着我们重写此方法，选择基于不同标签的布局
     */
    @Override
    protected int getItemLayoutResource() {
        switch (getLabel()) {
            case "article":
                return R.layout.fragment_category_article_item;
            case "writer":
                return R.layout.fragment_category_writer_item;
            default:
                break;
        }
        throw new RuntimeException("Unknown label");
    }

    @Override
    protected void onRefresh(LoadMoreAdapter<Category> adapter) {
        // The adapter argument is unused; the response updates the adapter through the handler.
        postToWorkThread(ID_CATEGORY_REFRESH, getRefreshUrl());
    }

    @Override
    public void onLoadMore(BaseLoadMoreAdapter adapter) {
        // With no next page, loading is ended at once because no request, and so no message, will
        // follow.
        if (nextUrl == null) {
            Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
            getLoadMoreAdapter().setLoading(false);
        } else {
            postToWorkThread(ID_CATEGORY_LOADMORE, nextUrl);
        }
    }

    @Override
    protected void handleItemView(Context context, BaseViewHolder holder, Category category) {
        holder.setText(R.id.fragment_category_item_title, category.getTitle());
        holder.setText(R.id.fragment_category_item_desc, category.getDescription());
        ImageView headView = (ImageView) holder.getView(R.id.fragment_category_item_head);
        Glide.with(context)
                .load(category.getImageUri())
                .error(R.drawable.ic_image_failed)
                .into(headView);
        View itemView = holder.itemView;
        // The tag carries the bound category so the one shared click listener can recover it in
        // onClick.
        itemView.setTag(category);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Category category = (Category) v.getTag();
        // Category URLs are site-relative paths; a url of "/x" becomes the mobile host followed by
        // "/x".
        String href = "https://m.juzimi.com" + category.getUrl();
        String title = category.getTitle();

        // Uses the clicked item's label, not the fragment's; any other label does nothing.
        switch (category.getLabel()) {
            case "article":
                DetailActivity.startArticleDetail(getContext(), title, href);
                break;
            case "writer":
                DetailActivity.startWriterDetail(getContext(), title, href);
                break;
        }
    }

}
