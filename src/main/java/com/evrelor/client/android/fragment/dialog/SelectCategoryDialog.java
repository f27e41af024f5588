/*
 * Shows every stored category in a two-column grid, with the current one highlighted, and reports
 * the tapped category's id. getContentView builds the grid from CategoryDatastore and the selected
 * id in the arguments. A tap reports the id held in the clicked view's tag and dismisses the
 * dialog. onDismiss then reports null, so callers must ignore a null that follows a real choice.
 */
package com.evrelor.client.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.data.category.model.Category;

import java.util.List;

public class SelectCategoryDialog extends AbstractThemeDialog {

    private static final String LOG_TAG = SelectCategoryDialog.class.getSimpleName();
    /**
     * Absent when newInstance gets a null id.
     */
    private static final String ARGS_CATEGORY_SELECTED_ID = "SelectCategoryDialog.args.selected.id.key";

    private SelectCategoryCallback mCallback;
    public static abstract class SelectCategoryCallback {
        public abstract void onValidate(Integer categoryId);
    }

    public void setSelectCategoryCallback(SelectCategoryCallback callback) {
        mCallback = callback;
    }

    /**
     * A null categoryId leaves the argument out, so getContentView falls back to -1.
     */
    public static SelectCategoryDialog newInstance(Integer categoryId, SelectCategoryCallback callback) {
        SelectCategoryDialog dialog = new SelectCategoryDialog();
        Bundle args = new Bundle();
        if (categoryId != null) {
            args.putInt(ARGS_CATEGORY_SELECTED_ID, categoryId);
        }
        dialog.setArguments(args);
        dialog.setSelectCategoryCallback(callback);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(getContentView(getActivity().getLayoutInflater(), null));
        dialogBuilder.setTitle(R.string.task_new_dialog_category_title_label);
        return customizeThemeDialog(dialogBuilder.create());
    }

    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        GridView gridView = new GridView(getActivity());
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(2);
        gridView.setAdapter(new CategoryAdapter(getActivity(),
                R.layout.list_item_category_to_select,
                CategoryDatastore.with(getActivity().getApplicationContext()).getAll(),
                getArguments().getInt(ARGS_CATEGORY_SELECTED_ID, -1)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallback != null) {
                    // The tag read here is the category id; the adapter stores it with setTag.
                    mCallback.onValidate((Integer) view.getTag());
                }
                // Dismissing triggers onDismiss, which calls onValidate(null) after the real id.
                SelectCategoryDialog.this.dismiss();
            }
        });
        return gridView;
    }

    /**
     * Renders each category as a label with its small icon above it and colours the row of the
     * preselected id.
     */
    private class CategoryAdapter extends ArrayAdapter<Category> {

        private final int mSelectedCategoryId;

        public CategoryAdapter(Context context, int resource, List<Category> categories, int selectedCategoryId) {
            super(context, resource, categories);
            mSelectedCategoryId = selectedCategoryId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated each time and convertView is ignored, so a recycled row can
            // never keep another category's highlight.
            convertView = viewInflater.inflate(R.layout.list_item_category_to_select, parent, false);
            Category category = getItem(position);
            TextView categoryLabelTextView = (TextView) convertView.findViewById(R.id.category_item_textview);
            categoryLabelTextView.setText(category.getLabel());
            categoryLabelTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    CategoryDatastore.with(getContext().getApplicationContext()).getSmallIcon(category.getId()),
                    null, null);
            categoryLabelTextView.setTag(category.getId());
            // Only the matching row gets a background; every other row keeps the layout's default.
            if (category.getId() == mSelectedCategoryId) {
                convertView.setBackgroundColor(getResources().getColor(R.color.swag_green_light_pressed));
            }
            return convertView;
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether after a tap or a cancel, so a null id means no new
        // choice.
        if (mCallback != null) {
            mCallback.onValidate(null);
        }
        super.onDismiss(dialog);
    }
}
