package com.evrelor.client.activity.category;

import com.evrelor.client.service.provider.CategoryProvider;
import com.priretec.fwk.task.BaseTask;

import java.util.TreeMap;

/**
 * Loads the categories, then builds the picker's tree.
 */
public class CategoryLoadTask extends BaseTask {

    private CategoryActivity activity;

    public CategoryLoadTask(CategoryActivity owner, CategoryActivity host, int spinnerRes) {
        super(owner, host, spinnerRes);
        activity = owner;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return CategoryProvider.getInstance(activity.getApplicationContext()).getCategories();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSuccess(Object result) {
        CategoryActivity.categoriesById = (TreeMap) result;
        activity.hideProgress();
        activity.populateTree();
    }

    @Override
    protected void onFailure(Exception e) {
        activity.hideProgress();
        super.onFailure(e);
    }
}
