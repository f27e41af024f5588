/*
 * Shows the category tree for picking categories and returns the picks to the screen that opened
 * it. start stores the caller's CategoryCallback in a static field and opens this screen. onCreate
 * clears the picked list and starts the load task with a spinner. populateTree builds a
 * CategoryTreeView from categoriesById, marks the caller's current selection and listens for
 * picks. In UNIQUE mode the first pick goes to the callback and the screen closes.
 */
package com.evrelor.client.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evrelor.client.R;
import com.evrelor.client.component.treeView.CategoryTreeView;
import com.evrelor.client.component.treeView.TreeSelectionListener;
import com.evrelor.client.reslet.object.EvrelorCategory;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CategoryActivity extends BaseActivity implements TreeSelectionListener, ActionBarListener {

    private ViewGroup treeContainer;
    /**
     * Static, so the callback set in start is still there for the new activity instance;
     * populateTree and onCategoryPicked both tolerate it being null.
     */
    private static CategoryCallback categorySelector;
    private static List<EvrelorCategory> selectedCategories;
    /**
     * Package-visible, so other classes in this package can fill it. Being a TreeMap, its values
     * are walked in ascending id order.
     */
    static TreeMap<Long, EvrelorCategory> categoriesById;

    private static SelectionMode selectionMode = SelectionMode.UNIQUE;

    public static void start(Activity activity, CategoryCallback callback) {
        // Reset on every start because the mode is static and would otherwise keep a value set by
        // an earlier opening.
        selectionMode = SelectionMode.UNIQUE;
        launch(activity, callback);
    }

    private static void launch(Activity activity, CategoryCallback callback) {
        categorySelector = callback;
        activity.startActivityForResult(new Intent(activity.getApplicationContext(), CategoryActivity.class), 600);
    }

    private void loadCategories() {
        showLoading();
        new CategoryLoadTask(this, this, R.drawable.ic_spinner_evrelor).launch();
    }

    final void populateTree() {
        if (categoriesById != null) {
            // Build category tree
            final CategoryTreeView treeView = new CategoryTreeView(getApplicationContext(), treeContainer);
            treeView.setMultiSelect(selectionMode == SelectionMode.MULTI);
            for (EvrelorCategory category : categoriesById.values()) {
                // Categories with no parent id become roots; all others are attached under their
                // parent id.
                if (category.getParentId() == null) {
                    treeView.addCategory(category.getId(), category.getLabelResId());
                } else {
                    treeView.addChildCategory(category.getId(), category.getLabelResId(), category.getParentId());
                }
            }
            treeView.build();
            treeView.setListener(this);

            // Ids of the caller's current selection are collected so the tree opens with them
            // marked. For example, a callback returning categories 3 and 9 leads to selectIds([3,
            // 9]).
            if (categorySelector != null && categorySelector.getSelected() != null) {
                final List<Long> preselectedCategories = new ArrayList<Long>();
                for (EvrelorCategory category : categorySelector.getSelected()) {
                    preselectedCategories.add(category.getId());
                }
                treeView.selectIds(preselectedCategories);
            }
        }
    }

    @Override
    public void onActionBarBack() {
        if (isClickAllowed()) {
            onBackPressed();
        }
    }

    @Override
    public void onActionBarItemSelected(Integer buttonId) {

    }

    @Override
    public void onCategoryPicked(Long categoryId) {
        // In UNIQUE mode, picking id 7 looks up category 7, adds it to the empty list, passes
        // [category 7] to the callback and closes the screen. With no callback, or in MULTI mode,
        // picks only accumulate in selectedCategories.
        EvrelorCategory category = categoriesById.get(categoryId);
        selectedCategories.add(category);
        if (selectionMode == SelectionMode.UNIQUE && categorySelector != null) {
            categorySelector.onSelected(selectedCategories);
            finish();
        }
    }

    @Override
    public void onActionBarHome() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_category);

        // Init action bar
        ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.category_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setBackVisible(false);
        ActionBarManager.getInstance().setLogoVisible(true);
        ActionBarManager.getInstance().setTitle(this.getResources().getString(R.string.task_new_dialog_category_title_label));
        ActionBarManager.getInstance().refresh();

        treeContainer = (ViewGroup)findViewById(R.id.category_layout);

        // Cleared here, before loading, so each opening starts with no picks.
        selectedCategories = new ArrayList<>();
        loadCategories();
    }
}
