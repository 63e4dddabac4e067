/*
 * RecyclerView adapter base that tracks selected items in selectedList alongside each item's own
 * selected flag, under one of three modes. select toggles or replaces the selection according to
 * the mode and redraws changed rows. updateSelectedItems rebuilds the list from the items' flags.
 * checkMode is a flag subclasses can read, and changing it triggers a full refresh.
 */
package io.tm.kids.stream.adapter;

import android.content.Context;

import io.tm.kids.stream.data.Selectable;

import java.util.ArrayList;
import java.util.List;

public abstract class ReSelectableAdapter<T extends Selectable, VH extends ReAbstractViewHolder> extends ReAdapter<T, VH> {

    public static final int CHOICE_SINGLE = 0;
    public static final int CHOICE_SINGLE_ENABLE_OFF = 1;
    public static final int CHOICE_MULTIPLE = 2;

    protected boolean checkMode = false;
    private int selectMode; // 0: single, 1: single with deselect, 2: multiple
    private List<T> selectedList = new ArrayList<>();

    public ReSelectableAdapter(int layoutId, List<T> itemList, Context context) {
        super(layoutId, itemList, context);
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    public List<T> getSelectedList() {
        return selectedList;
    }

    public T getFirstSelectedItem() {
        // Returns the last element, which is the item added to the selection most recently, or
        // null when nothing is selected.
        synchronized (selectedList) {
            if (selectedList.size() > 0)
                return selectedList.get(selectedList.size() -1);
            return null;
        }
    }
    public void clearSelection() {
        synchronized (selectedList) {
            for (T item : selectedList) {
                item.setSelected(false);
                notifyItemChanged(items.indexOf(item));
            }
            selectedList.clear();
        }
    }

    public void setAllSelection() {
        selectedList.clear();
        for (T item : items) {
            item.setSelected(true);
            selectedList.add(item);
        }
        notifyDataSetChanged();
    }
    /**
     * Out-of-range positions are dropped through the caught exception. In CHOICE_SINGLE_ENABLE_OFF
     * with A selected, selecting B clears A and adds B, and selecting B again removes it. In
     * CHOICE_SINGLE the second selection of B does nothing. In CHOICE_MULTIPLE both A and B stay
     * selected.
     */
    public void select(int position) {
        T item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {
            return;
        }

        synchronized (selectedList) {
            if (selectedList.contains(item)) {
                if (selectMode == CHOICE_SINGLE)
                    return;
                item.setSelected(false);
                selectedList.remove(item);
            } else {
                if (selectMode !=CHOICE_MULTIPLE)
                    clearSelection();
                item.setSelected(true);
                selectedList.add(item);
            }
        }

        // Only enabled items get their row redrawn; the selection change above still applies to
        // disabled ones.
        if (item != null && item.isEnabled() == true) {
            notifyItemChanged(position);
        }
    }

    public void updateSelectedItems() {
        // Only items still in the list are checked, so a selected entry whose item has left the
        // list stays in selectedList.
        for (T item : items) {
            updateSelectedItem(item);
        }
        notifyDataSetChanged();
    }

    private void updateSelectedItem(T item) {
        synchronized (selectedList) {
            boolean exist = selectedList.contains(item);
            if (item.isSelected() && !exist)
                selectedList.add(item);
            else if (!item.isSelected() && exist)
                selectedList.remove(item);
        }
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    public boolean isSelectedAll() {
        // Returns true for an empty list.
        for (T item : items) {
            if (item.isSelected() == false)
                return false;
        }
        return true;
    }
}
