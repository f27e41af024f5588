/*
 * Loads the server's category list on first request and wraps each raw map as an EvrelorCategory.
 * It attaches a label resource looked up by the category's code and caches the result sorted by
 * id. getCategoryName reads through this cache, so its first call can trigger the network load.
 */
package com.evrelor.client.service.provider;

import android.content.Context;

import com.evrelor.client.reslet.controller.evrelor.category.IEvrelorCategory;
import com.evrelor.client.reslet.object.EvrelorCategory;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * The server's categories by id, read once, each with the label string
 * category_&lt;code&gt;_label.
 */
public class CategoryProvider {

	private static CategoryProvider instance;

	private final Context context;
	/**
	 * Null until the first successful getCategories call.
	 */
	private TreeMap<Long, EvrelorCategory> categories;

	private CategoryProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CategoryProvider getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryProvider(context);
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized TreeMap<Long, EvrelorCategory> getCategories() {
		if (categories == null) {
			// The map is built in a local and assigned only after every item is processed, so a
			// failure while loading leaves the field null and the next call tries again.
			TreeMap<Long, EvrelorCategory> loaded = new TreeMap<Long, EvrelorCategory>();
			for (Object item : new ClientResource(UrlBuilder.build(IEvrelorCategory.class))
					.wrap(IEvrelorCategory.class).getAll().getList()) {
				EvrelorCategory category = new EvrelorCategory((LinkedHashMap<String, Object>) item);
				// A code "Garden" looks up string category_garden_label; getIdentifier gives 0
				// when no such string exists.
				category.setLabelResId(context.getResources().getIdentifier(
						"category_" + category.getCode().toLowerCase() + "_label", "string", context.getPackageName()));
				loaded.put(category.getId(), category);
			}
			categories = loaded;
		}
		return categories;
	}

	/**
	 * @return the label of the category, "" for a null or unknown id
	 */
	public String getCategoryName(Long categoryId) {
		EvrelorCategory category = categoryId == null ? null : getCategories().get(categoryId);
		if (category == null) {
			return "";
		}
		// A zero resource id means no label string was found, so the raw code is shown instead.
		return category.getLabelResId() == 0 ? category.getCode() : context.getString(category.getLabelResId());
	}
}
