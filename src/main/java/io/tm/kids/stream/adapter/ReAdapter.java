/*
 * Base for list adapters that hold a row layout id, the owner's list and a context, and count rows
 * from that list; subclasses create and bind the view holders. Clicks go back to the owner through
 * ReOnItemClickListener with the row's position and item.
 */
package io.tm.kids.stream.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list it shares with its owner, inflating layoutId for each row.
 */
public abstract class ReAdapter<T, VH extends ReAbstractViewHolder> extends RecyclerView.Adapter<VH> {

    protected int layoutId;
    /**
     * Kept by reference, so rows the owner adds to its list appear once it calls a notify method.
     */
    protected List<T> items;
    protected Context context;
    protected ReOnItemClickListener<T> listener;

    public ReAdapter(int layoutId, List<T> items, Context context) {
        this.layoutId = layoutId;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public interface ReOnItemClickListener<T> {
        void OnItemClick(int position, T item);

        void OnItemLongClick(int position, T item);
    }
}
