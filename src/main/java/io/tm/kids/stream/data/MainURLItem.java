package io.tm.kids.stream.data;

/**
 * An entry of BaseApplication's main URL list.
 */
public class MainURLItem {
}
