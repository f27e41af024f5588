/*
 * Fetches the category map from the shared CategoryProvider, stores it in CategoryActivity's
 * static categoriesById and then asks the activity to build its tree.
 */
package com.evrelor.client.activity.category;

import com.evrelor.client.service.provider.CategoryProvider;
import com.priretec.fwk.app.task.BackgroundTask;

import com.evrelor.client.reslet.object.EvrelorCategory;

import java.util.TreeMap;

/**
 * Loads the categories, then builds the picker's tree.
 */
public class CategoryLoadTask extends BackgroundTask<TreeMap<Long, EvrelorCategory>> {

    private CategoryActivity activity;

    public CategoryLoadTask(CategoryActivity owner, CategoryActivity host, int spinnerRes) {
        super(owner, spinnerRes);
        activity = owner;
    }

    @Override
    protected TreeMap<Long, EvrelorCategory> doInBackground() throws Exception {
        return CategoryProvider.getInstance(activity.getApplicationContext()).getCategories();
    }

    @Override
    protected void onSuccess(TreeMap<Long, EvrelorCategory> result) {
        // This is set first, so the map is already in place when populateTree runs.
        CategoryActivity.categoriesById = result;
        activity.populateTree();
    }

}
