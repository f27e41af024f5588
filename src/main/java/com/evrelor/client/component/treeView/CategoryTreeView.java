/*
 * Collects categories into ordered maps and turns them into rows of the container on build,
 * reporting picks to a TreeSelectionListener. addCategory and addChildCategory fill labels and
 * children; build reads them in insertion order and records each row it makes in rows, which
 * selectIds later walks. Clicks in single-select mode and check changes in multi-select mode both
 * end in onClick. setMultiSelect must come before build, since createRow reads it for each row.
 */
package com.evrelor.client.component.treeView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelor.client.R;
import com.priretec.fwk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a two-level category tree of 48 dp rows into a container: root rows, each followed by its
 * children drawn beside a MyDecoTreeView. In multi-select mode the rows are check boxes.
 */
public class CategoryTreeView implements View.OnClickListener {

    private Context context;
    private ViewGroup container;
    private boolean multiSelect = false;
    private TreeSelectionListener listener;
    private Map<Long, Integer> labels = new LinkedHashMap<Long, Integer>();
    /**
     * Only root ids are keys, each mapped to its child ids in insertion order.
     */
    private Map<Long, List<Long>> children = new LinkedHashMap<Long, List<Long>>();
    private Map<Long, TextView> rows = new LinkedHashMap<Long, TextView>();

    public CategoryTreeView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setListener(TreeSelectionListener listener) {
        this.listener = listener;
    }

    public void addCategory(Long id, Integer labelResId) {
        labels.put(id, labelResId);
        children.put(id, new ArrayList<Long>());
    }

    /**
     * The parent must already be a root added by addCategory, or children.get returns null and the
     * add throws a NullPointerException.
     */
    public void addChildCategory(Long id, Integer labelResId, Long parentId) {
        labels.put(id, labelResId);
        children.get(parentId).add(id);
    }

    public void build() {
        // Clearing the container and rows lets build run again without duplicate views or stale
        // rows for selectIds.
        container.removeAllViews();
        rows.clear();
        int rowHeight = ScreenUtils.dpToPx(context, 48);
        for (Map.Entry<Long, List<Long>> root : children.entrySet()) {
            container.addView(createRow(root.getKey()), ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            if (root.getValue().isEmpty()) {
                continue;
            }
            LinearLayout branch = new LinearLayout(context);
            MyDecoTreeView deco = new MyDecoTreeView(context);
            LinearLayout childRows = new LinearLayout(context);
            childRows.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < root.getValue().size(); i++) {
                childRows.addView(createRow(root.getValue().get(i)), ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
                // Each TreeItem holds its row's top within the branch: with 48 px rows, three
                // children give offsets 0, 48 and 96.
                deco.addItem(new TreeItem(i * rowHeight));
            }
            // The deco is one row wide and as tall as all child rows, e.g. 48 by 144 px for three;
            // the child column takes the remaining width through weight 1.
            branch.addView(deco, new LinearLayout.LayoutParams(rowHeight, rowHeight * root.getValue().size()));
            branch.addView(childRows, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            container.addView(branch);
        }
    }

    public void selectIds(List<Long> ids) {
        TreeSelectionListener saved = listener;
        // With the listener detached, setChecked on check boxes, whose change listener calls
        // onClick, does not report these programmatic changes.
        listener = null;
        for (Map.Entry<Long, TextView> row : rows.entrySet()) {
            boolean selected = ids.contains(row.getKey());
            if (row.getValue() instanceof CheckBox) {
                ((CheckBox) row.getValue()).setChecked(selected);
            } else {
                row.getValue().setSelected(selected);
            }
        }
        listener = saved;
    }

    private TextView createRow(Long id) {
        TextView row = multiSelect ? new CheckBox(context) : new TextView(context);
        row.setText(labels.get(id));
        row.setTag(id);
        row.setTextColor(context.getResources().getColor(R.color.text_classic));
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        if (multiSelect) {
            ((CheckBox) row).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    onClick(button);
                }
            });
        } else {
            row.setOnClickListener(this);
        }
        rows.put(id, row);
        return row;
    }

    @Override
    public void onClick(View row) {
        if (listener != null) {
            // The tag set in createRow is the category id.
            listener.onCategoryPicked((Long) row.getTag());
        }
    }
}
