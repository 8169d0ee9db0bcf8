package cn.talrolor.zs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.talrolor.zs.R;

import java.util.List;

/**
 * Shows a loading tail row and asks the listener for more items when that row comes into view.
 * Loading starts as true, because the owner refreshes right after creating the adapter; the owner
 * ends every load with setLoading(false).
 */
public abstract class BaseLoadMoreAdapter<T> extends BaseAdapter<T> {
    private boolean loading = true;
    private OnLoadMoreListener listener;

    public BaseLoadMoreAdapter(Context context, RecyclerView recyclerView, List<T> list, int itemLayoutRes) {
        super(context, list, itemLayoutRes);
        setTailLayoutRes(R.layout.adapter_load_more);
    }

    /**
     * Runs each time a row enters the list, also when a cached row comes back without a new bind.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Showing the tail row means the end of the list was reached.
        if (isTail(holder) && !loading && listener != null) {
            loading = true;
            listener.onLoadMore(this);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(BaseLoadMoreAdapter adapter);
    }
}
