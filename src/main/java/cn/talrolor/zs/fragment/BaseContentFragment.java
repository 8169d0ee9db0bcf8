/*
 * Provides the swipe-to-refresh RecyclerView screen shared by content fragments. Until lazy load
 * only the layout is inflated. On lazy load it binds the views, creates a fresh list, asks the
 * subclass for an adapter over that list, wires the layout manager and refresh listener, and
 * starts a refresh with the spinner already showing. Subclasses supply the item layout, layout
 * manager, adapter and refresh behaviour.
 */
package cn.talrolor.zs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.zs.R;
import cn.talrolor.zs.adapter.BaseAdapter;
import cn.talrolor.zs.ui.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContentFragment<T> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "BaseContentFragmentX";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<T> list;
    private BaseAdapter<T> adapter;

    protected int getLayoutResource() {
        return R.layout.fragment_content;
    }

    protected RecyclerView getRecyclerView(View v) {
        return (RecyclerView) v.findViewById(R.id.fragment_content_recycler);
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout(View v) {
        return (SwipeRefreshLayout) v.findViewById(R.id.fragment_content_swipe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView: start");
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    protected void onLazyLoad() {
        LogUtils.d(TAG, "onLazyLoad: start");

        onBindView(getView());

        // A new list on every lazy load; 128 is only the initial capacity. It is passed to
        // getContentAdapter, so an adapter built over it shares these items.
        list = new ArrayList<>(128);

        // This local shadows the field, which is set in onBindAdapter.
        BaseAdapter<T> adapter = getContentAdapter(getContext(), list, getItemLayoutResource());
        onBindAdapter(adapter);

        // The spinner is shown by hand because calling onRefresh directly does not trigger the
        // layout's own indicator.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();

        LogUtils.d(TAG, "onLazyLoad: end");
    }

    protected void onBindView(View v) {
        recyclerView = getRecyclerView(v);
        swipeRefreshLayout = getSwipeRefreshLayout(v);
    }

    protected abstract int getItemLayoutResource();

    /**
     * Requires onBindView to have run first, since it uses the bound RecyclerView and
     * SwipeRefreshLayout.
     */
    protected void onBindAdapter(BaseAdapter<T> adapter) {
        this.adapter = adapter;
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView.LayoutManager layoutManager = getLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    protected abstract RecyclerView.LayoutManager getLayoutManager(Context context);

    protected abstract BaseAdapter<T> getContentAdapter(Context context, List<T> list, int layoutResId);

    protected BaseAdapter<T> getContentAdapter() {
        return adapter;
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected List<T> getList() {
        return list;
    }
}
