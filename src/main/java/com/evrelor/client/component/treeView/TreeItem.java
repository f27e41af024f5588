package com.evrelor.client.component.treeView;

/**
 * One branch of a MyDecoTreeView: the row's top, in pixels, relative to the deco view.
 */
public class TreeItem {

    private int offset;

    public TreeItem(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
