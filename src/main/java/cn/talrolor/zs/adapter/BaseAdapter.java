package cn.talrolor.zs.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter with an optional head row before the items and an optional tail row after them.
 * A layout res of 0 means no such row. The list is the caller's own object: update and addAll
 * change it in place, so the caller always sees what is shown.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_HEAD = 1, TYPE_ITEM = 2, TYPE_TAIL = 3;

    private Context context;
    private List<T> list;
    private int itemLayoutRes;
    private int headLayoutRes;
    private int tailLayoutRes;

    public BaseAdapter(Context context, List<T> list, int itemLayoutRes) {
        this.context = context;
        this.list = list;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setHeadLayoutRes(int headLayoutRes) {
        this.headLayoutRes = headLayoutRes;
        notifyDataSetChanged();
    }

    public void setTailLayoutRes(int tailLayoutRes) {
        this.tailLayoutRes = tailLayoutRes;
        notifyDataSetChanged();
    }

    private int headCount() {
        return headLayoutRes == 0 ? 0 : 1;
    }

    /**
     * Replaces the content of the list with the given items.
     */
    public void update(List<T> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        int start = headCount() + list.size();
        list.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public int getItemCount() {
        return headCount() + list.size() + (tailLayoutRes == 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headCount()) {
            return TYPE_HEAD;
        }
        return position - headCount() < list.size() ? TYPE_ITEM : TYPE_TAIL;
    }

    protected boolean isTail(BaseViewHolder holder) {
        return holder.getItemViewType() == TYPE_TAIL;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEAD ? headLayoutRes
                : viewType == TYPE_TAIL ? tailLayoutRes : itemLayoutRes;
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEAD:
                // A head collapsed by an earlier bind (height 0) gets its natural height back.
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                handleHeadView(context, holder);
                break;
            case TYPE_TAIL:
                handleTailView(context, holder);
                break;
            default:
                handleItemView(context, holder, list.get(position - headCount()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // In a grid the head and tail rows take the whole width.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_ITEM ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    protected abstract void handleItemView(Context context, BaseViewHolder holder, T t);

    protected abstract void handleHeadView(Context context, BaseViewHolder holder);

    protected abstract void handleTailView(Context context, BaseViewHolder holder);
}
