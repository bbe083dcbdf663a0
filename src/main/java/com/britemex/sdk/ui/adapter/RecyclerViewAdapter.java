/*
 * A RecyclerView adapter whose rows are DataHolder objects kept in one list, each carrying its own
 * layout resource ID. getItemViewType returns that ID, onCreateViewHolder inflates it and asks the
 * subclass to wrap the view, and onBindViewHolder links holder, DataHolder and adapter before
 * calling the DataHolder's bind. The removal methods call onDataHolderRemove before dropping
 * entries but do not notify RecyclerView themselves; only deleteFromAdapter pairs a removal with
 * notifyItemRemoved.
 */
package com.britemex.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以条目布局ID作为viewType的通用列表适配器
 */
public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private final ArrayList<DataHolder<? extends ViewHolder>> mDataHolders = new ArrayList<>();

    protected abstract ViewHolder newViewHolder(View view, int viewType);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource ID, because getItemViewType returns each DataHolder's
        // layout.
        int layout = viewType;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return newViewHolder(view, viewType);
    }

    public void addDataHolder(DataHolder<? extends ViewHolder> holder) {
        mDataHolders.add(holder);
    }

    public void addDataHolder(int index, DataHolder<? extends ViewHolder> holder) {
        mDataHolders.add(index, holder);
    }

    public void removeDataHolder(int index) {
        mDataHolders.get(index).onDataHolderRemove();
        mDataHolders.remove(index);
    }

    public void removeDataHolder(int index, int count) {
        // Walks from the last index down, so each removal leaves the lower indices still to be
        // visited unchanged; indices past the end are skipped. Example: with size 4, index 2 and
        // count 3, it visits 4 (skipped), then 3, then 2.
        for (int i = index + count - 1; i >= index; i--) {
            if (i < mDataHolders.size()) {
                mDataHolders.get(i).onDataHolderRemove();
                mDataHolders.remove(i);
            }
        }
    }

    public int getDataHolderSize() {
        return mDataHolders.size();
    }

    public DataHolder<? extends ViewHolder> getDataHolder(int position) {
        return mDataHolders.get(position);
    }

    public void clearDataHolders() {
        for (DataHolder dataHolder : mDataHolders) {
            dataHolder.onDataHolderRemove();
        }
        mDataHolders.clear();
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass onDataHolderRemove.
     */
    public List<DataHolder<? extends ViewHolder>> getDataHolders() {
        return mDataHolders;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataHolder<? extends ViewHolder> dataHolder = mDataHolders.get(position);
        // The holder remembers its DataHolder for onViewRecycled. The DataHolder learns its
        // adapter only here, so notifyItemChanged and deleteFromAdapter do nothing before the
        // first bind.
        holder.dataHolder = dataHolder;
        dataHolder.mAdapter = this;
        //noinspection unchecked
        dataHolder.innerBind(holder);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        //noinspection unchecked
        holder.dataHolder.innerRecycle(holder);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataHolders.get(position).getLayout();
    }

    @Override
    public int getItemCount() {
        return mDataHolders.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private DataHolder<? extends ViewHolder> dataHolder;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DataHolder<VH extends ViewHolder> {
        private int mLayout;
        private RecyclerViewAdapter mAdapter;

        protected DataHolder(int layout) {
            mLayout = layout;
        }

        public int getLayout() {
            return mLayout;
        }

        private void innerBind(ViewHolder holder) {
            bind((VH) holder);
        }

        protected void bind(VH holder) {
        }

        private void innerRecycle(ViewHolder holder) {
            recycle((VH) holder);
        }

        protected void recycle(VH holder) {
        }

        protected void onDataHolderRemove() {
        }

        public void notifyItemChanged() {
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(mAdapter.getDataHolders().indexOf(this));
            }
        }

        public void deleteFromAdapter() {
            if (mAdapter != null) {
                // indexOf finds the position by equals. mAdapter is then cleared, so a second call
                // does nothing unless the holder is bound again.
                int i = mAdapter.getDataHolders().indexOf(this);
                mAdapter.removeDataHolder(i);
                mAdapter.notifyItemRemoved(i);
                mAdapter = null;
            }
        }
    }
}
