/*
 * Specialises the content screen into a vertical list with load-more paging. One LoadMoreAdapter
 * is built per view; it hands item, head and tail binding back to the fragment, and swipe
 * refreshes go to onRefresh(adapter). Subclasses end each refresh or page load with
 * setLoading(false), which also hides the swipe spinner.
 */
package cn.talrolor.zs.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.talrolor.zs.adapter.BaseAdapter;
import cn.talrolor.zs.adapter.BaseLoadMoreAdapter;
import cn.talrolor.zs.adapter.BaseViewHolder;

import java.util.List;

public abstract class BaseLoadMoreFragment<T> extends BaseContentFragment<T>
        implements BaseLoadMoreAdapter.OnLoadMoreListener {

    private LoadMoreAdapter<T> adapter;

    @Override
    public void onDestroyView() {
        // Cleared so the next lazy load builds a new adapter over the new list and RecyclerView.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onRefresh() {
        // The adapter is null until the first lazy load.
        onRefresh(adapter);
    }

    /**
     * Don't forget call setLoading(false) after refresh over.
     *
     * @param adapter Don't register listener on adapter.
     */
    protected abstract void onRefresh(LoadMoreAdapter<T> adapter);

    protected abstract void handleItemView(Context context, BaseViewHolder holder, T t);

    protected void handleHeadView(Context context, BaseViewHolder holder) {
    }

    protected void handleTailView(Context context, BaseViewHolder holder) {
    }

    @Override
    protected BaseAdapter<T> getContentAdapter(Context context, List<T> list, int layoutResId) {
        // The arguments are ignored: the adapter reads context, RecyclerView, list and item layout
        // from the fragment, so views and list must already be set up, as onLazyLoad ensures.
        if (adapter == null) {
            adapter = new LoadMoreAdapter<>(this);
            adapter.setOnLoadMoreListener(this);
        }
        return adapter;
    }

    protected LoadMoreAdapter<T> getLoadMoreAdapter() {
        return adapter;
    }

    protected static class LoadMoreAdapter<T> extends BaseLoadMoreAdapter<T> {
        private BaseLoadMoreFragment<T> fragment;

        LoadMoreAdapter(BaseLoadMoreFragment<T> fragment) {
            super(fragment.getContext(),
                    fragment.getRecyclerView(),
                    fragment.getList(),
                    fragment.getItemLayoutResource());
            this.fragment = fragment;
        }

        @Override
        protected void handleItemView(Context context, BaseViewHolder holder, T t) {
            fragment.handleItemView(context, holder, t);
        }

        @Override
        protected void handleHeadView(Context context, BaseViewHolder holder) {
            fragment.handleHeadView(context, holder);
        }

        @Override
        protected void handleTailView(Context context, BaseViewHolder holder) {
            fragment.handleTailView(context, holder);
        }

        @Override
        public void setLoading(boolean loading) {
            super.setLoading(loading);
            if (!loading) {
                // Ending a load also stops the swipe-refresh spinner started in onLazyLoad or by
                // the user.
                fragment.getSwipeRefreshLayout().setRefreshing(false);
            }
        }
    }
}
