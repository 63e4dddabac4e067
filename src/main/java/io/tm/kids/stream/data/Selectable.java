package io.tm.kids.stream.data;

/**
 * An item whose selection ReSelectableAdapter keeps.
 */
public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);

    boolean isEnabled();
}
