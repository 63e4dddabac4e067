/*
 * ArrayAdapter base that inflates layoutId for each row, keeps a holder built by the subclass in
 * the view tag, and hands the holder, position and item to setView. It remembers the view first
 * used for position 0 and will not recycle that view for another position until
 * notifyDataSetChanged clears it.
 */
package io.tm.kids.stream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class AbstractArrayAdapter<T> extends ArrayAdapter<T> {
    private int layoutId;
    private View dummyView;

    public AbstractArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        layoutId = resource;
    }

    public abstract static class AbstractViewHolder {
        int position;
    }

    public abstract void setView(AbstractViewHolder holder, int position, T item);
    public abstract AbstractViewHolder initView(View view);

    @Override
    public void notifyDataSetChanged() {
        dummyView = null;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view equal to dummyView is re-inflated when the position is not 0, e.g. if
        // the row shown at position 0 is offered back for position 5, row 5 gets a fresh view. Any
        // other convertView must carry a tag set by initView, or the cast below fails.
        if (view == null || (position != 0 && dummyView == view)) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutId, null);
            AbstractViewHolder holder = this.initView(view);
            view.setTag(holder);
        }

        if (position == 0 && dummyView == null) {
            dummyView = view;
        }

        AbstractViewHolder holder = (AbstractViewHolder) view.getTag();
        holder.position = position;

        setView(holder, position, getItem(position));

        return view;
    }
}
