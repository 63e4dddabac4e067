package io.tm.kids.stream.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parent of the table rows: the selection state a list keeps, carried through the parcel ahead of
 * the subclass's fields, and the cursor readers the subclasses fill themselves with.
 */
public abstract class TableObject implements Parcelable, Selectable {
    private boolean selected = false;
    private boolean enabled = true;

    public TableObject() {
    }

    public TableObject(Parcel in) {
        selected = in.readInt() == 1;
        enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The readers give null or 0 for a column the cursor doesn't hold.
     */
    protected String s(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected int i(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    protected long l(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
