/*
 * RecyclerView holder base that routes item-view clicks and long clicks to a single replaceable
 * listener. It also offers a typed findViewById shortcut and collects ImageViews that callers
 * register as recyclable. Subclasses such as ChannelAdapter's holder add their own view fields and
 * extra button listeners on top.
 */
package io.tm.kids.stream.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReAbstractViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemViewClickListener {
        void onItemViewClick(int position, ReAbstractViewHolder holder);
        boolean onItemViewLongClick(int position, ReAbstractViewHolder holder);
    }

    public OnItemViewClickListener listener;

    private List<ImageView> recyclableImageViews = new ArrayList<>();

    public ReAbstractViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnCellClickListener(OnItemViewClickListener listener)
    {
        this.listener =listener;
        if (listener != null) {
            // The view listeners read the listener field when the event fires, so a later call
            // with another non-null listener takes effect without rebuilding them.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReAbstractViewHolder.this.listener.onItemViewClick(getPosition(), ReAbstractViewHolder.this);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The returned value decides whether the long press is consumed;
                    // ChannelAdapter returns false.
                    return ReAbstractViewHolder.this.listener.onItemViewLongClick(getPosition(), ReAbstractViewHolder.this);
                }
            });
        }
    }

    // Finds a view in the item view; returns null on a type mismatch
    public <T extends View> T fv(int resId) {
        try {
            return itemView.findViewById(resId);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Appends without checking for duplicates, and nothing here ever clears the list.
     */
    public void addRecyclableImageView(ImageView imageView) {
        recyclableImageViews.add(imageView);
    }

    public List<ImageView> getRecyclableImageViews() {
        return recyclableImageViews;
    }
}
