package com.evrelor.client.activity.category;

import com.evrelor.client.reslet.object.EvrelorCategory;

import java.util.List;

/**
 * What the caller of CategoryActivity gives: the categories to preselect (or null) and where the
 * picked ones go.
 */
public interface CategoryCallback {

    List<EvrelorCategory> getSelected();

    void onSelected(List<EvrelorCategory> categories);
}
