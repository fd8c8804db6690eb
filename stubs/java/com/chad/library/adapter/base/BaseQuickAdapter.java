// Stand-in for BaseRecyclerViewAdapterHelper 2.x: a list-backed RecyclerView adapter with item / child /
// long clicks and expandable items (expand inserts an item's sub items after it, collapse removes them).
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, this stub has no header, footer, empty or load-more rows, so each adapter
 * position is the data index itself.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    protected List<T> mData;
    protected int mLayoutResId;
    OnItemClickListener itemClick;
    OnItemLongClickListener longClick;
    OnItemChildClickListener childClick;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // The library builds the holder as the K subclass by reflection; this stub always builds a
        // plain BaseViewHolder.
        K holder = (K) new BaseViewHolder(view); // every caller uses BaseViewHolder itself
        holder.adapter = this;
        view.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (itemClick != null && pos != RecyclerView.NO_POSITION) itemClick.onItemClick(this, v, pos);
        });
        view.setOnLongClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            return longClick != null && pos != RecyclerView.NO_POSITION && longClick.onItemLongClick(this, v, pos);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void addData(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    /** Removes the row; a visible sub item also leaves its parent's sub items. */
    public void remove(int position) {
        T item = mData.get(position);
        if (item instanceof IExpandable && ((IExpandable<?>) item).isExpanded()) collapse(position);
        mData.remove(position);
        for (int i = position - 1; i >= 0; i--) {
            T p = mData.get(i);
            if (p instanceof IExpandable && ((IExpandable<?>) p).getSubItems() != null
                    && ((IExpandable<?>) p).getSubItems().remove(item)) break;
        }
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClick = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        longClick = l;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener l) {
        childClick = l;
    }

    /** Shows the sub items of the expandable item at position; returns how many rows were added. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) return 0;
        IExpandable<T> e = (IExpandable<T>) item;
        int count = 0;
        if (!e.isExpanded()) {
            e.setExpanded(true);
            List<T> subs = e.getSubItems();
            if (subs != null && !subs.isEmpty()) {
                // Only the direct sub items are inserted; the library also inserts the sub items
                // of any sub item already marked expanded.
                mData.addAll(position + 1, subs);
                count = subs.size();
                notifyItemRangeInserted(position + 1, count);
            }
        }
        notifyItemChanged(position);
        return count;
    }

    /** Hides the sub items (and theirs) of the expandable item at position; returns how many rows went. */
    public int collapse(int position) {
        if (!(getItem(position) instanceof IExpandable)) return 0;
        int count = hideSubItems(position);
        if (count > 0) notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position);
        return count;
    }

    private int hideSubItems(int position) {
        IExpandable<?> e = (IExpandable<?>) mData.get(position);
        int count = 0;
        if (e.isExpanded() && e.getSubItems() != null) {
            for (Object sub : e.getSubItems()) {
                int at = position + 1;
                while (at < mData.size() && mData.get(at) != sub) at++;
                if (at == mData.size()) continue;
                if (sub instanceof IExpandable) count += hideSubItems(at);
                mData.remove(at);
                count++;
            }
        }
        e.setExpanded(false);
        return count;
    }

    /** Expands every expandable row, last first so earlier positions stay valid. */
    public void expandAll() {
        // Rows inserted by an expand lie after i and are never visited, so nested levels stay
        // collapsed, whereas the library expands every level.
        for (int i = mData.size() - 1; i >= 0; i--) expand(i);
    }
}
