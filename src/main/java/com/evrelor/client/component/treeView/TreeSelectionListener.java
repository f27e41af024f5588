package com.evrelor.client.component.treeView;

/**
 * Told when a category row of a CategoryTreeView is picked.
 */
public interface TreeSelectionListener {

    void onCategoryPicked(Long categoryId);
}
