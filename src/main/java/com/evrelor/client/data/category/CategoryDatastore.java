/*
 * Builds the app's category catalogue from Android resource arrays, attaches subcategories and
 * options that are defined in code, and serves it through a process-wide instance obtained with
 * with(). The catalogue map is held only through a weak reference, so the garbage collector may
 * drop it and load() rebuilds it on demand. getAll() and getById() take the class lock and repeat
 * load() until they hold a strong local reference, which keeps the map alive while they read it.
 * Unknown ids fall back to a freshly built default category.
 */
package com.evrelor.client.data.category;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.DrawableUtils;
import com.evrelor.client.data.category.model.Category;
import com.evrelor.client.data.category.model.Option;
import com.evrelor.client.data.category.model.SubCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CategoryDatastore {
    private static final String LOG_TAG = CategoryDatastore.class.getSimpleName();

    /**
     * A instance a {@link CategoryDatastore} class.
     * Uses for singleton pattern.
     */
    static volatile CategoryDatastore singleton = null;

    /**
     * A application context is needed to interact with the model.
     */
    private final Context mContext;

    /**
     * Keyed by category id, in the order of the category_available array. Being weak, this can
     * turn into a cleared reference at any time, so every reader must go through the reload loop.
     */
    private WeakReference<LinkedHashMap<Integer, Category>> mCategories;

    // ***************************  STATIC INITIALIZER ************************** //

    public static CategoryDatastore with(Context context) {
        // exception if context is null
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        // singleton pattern
        if (singleton == null) {
            // Double-checked locking: the volatile field lets the outer check skip the lock once
            // the instance exists, and the inner check stops two racing threads from each building
            // one.
            synchronized (CategoryDatastore.class) {
                if (singleton == null) {
                    singleton = new CategoryDatastore(context);
                }
            }
        }

        return singleton;
    }

    // ********************************* CONSTRUCTOR ************************** //

    // hide the constructor
    private CategoryDatastore(Context context) {
        // Only the application context is kept, so a singleton that outlives an activity never
        // holds on to that activity.
        mContext = context.getApplicationContext();
        load();
    }

    public void init() {
        // load() does nothing while the map is still reachable, so init() only forces a rebuild
        // after the collector has cleared it.
        load();
    }

    // ********************************* METHODS ***************************** //

    public List<Category> getAll() {
        // This takes the same class monitor that with() uses, which is a different monitor from
        // the instance lock that load() takes. load() therefore runs with both locks held here.
        synchronized (CategoryDatastore.class) {
            LinkedHashMap<Integer, Category> categories;
            // The map is copied into a local variable in the same step as the null test, so it
            // cannot be collected between the check and its use. The loop repeats if the map is
            // collected again before the read.
            while ((categories = mCategories == null ? null : mCategories.get()) == null) {
                load();
            }

            // The caller gets a new list, in the order of category_available, so changing it
            // leaves the cached map untouched. The Category objects themselves are shared with the
            // cache.
            return new ArrayList<>(categories.values());
        }
    }

    public Category getById(int id) {
        synchronized (CategoryDatastore.class) {
            Category result;
            LinkedHashMap<Integer, Category> categories;
            while ((categories = mCategories == null ? null : mCategories.get()) == null) {
                load();
            }

            // For an id that is not listed as available, a new default object is returned each
            // time with the requested id, for example getById(42) gives the default label with id
            // 42. This object is never stored in the map.
            if (categories.containsKey(id)) {
                result = categories.get(id);
            } else {
                result = getDefault();
                result.setId(id);
            }
            return result;
        }
    }

    public Drawable getSmallIcon(int id) {
        // The category comes from getById, so an unknown id still gets the default icon, resized
        // to the small_icon_size dimensions.
        return DrawableUtils.resizeImage(
                mContext,
                getById(id).getIconResId(),
                mContext.getResources().getDimensionPixelOffset(R.dimen.small_icon_size_width),
                mContext.getResources().getDimensionPixelOffset(R.dimen.small_icon_size_height));
    }

    public Category getDefault() {
        // A new object is built on every call, so callers may change it (getById resets its id)
        // without affecting other callers.
        Category defaultCategory = new Category();
        defaultCategory.setId(0);
        defaultCategory.setLabel(mContext.getString(R.string.category_label_default));
        defaultCategory.setSublabel(mContext.getString(R.string.category_sublabel_default));
        defaultCategory.setDefaultPrice(0);
        defaultCategory.setIconResId(R.drawable.ic_category_default);
        defaultCategory.setImageResId(R.drawable.img_category_01);
        defaultCategory.setColor(mContext.getResources().getColor(R.color.evrelor_grey_light));
        return defaultCategory;
    }

    /**
     * Rebuilds only when there is no reference yet or it has been cleared. Because the method is
     * synchronized on the instance, two concurrent loads cannot interleave their writes to
     * mCategories.
     */
    private synchronized void load() {
        if (mCategories == null || mCategories.get() == null) {
            LinkedHashMap<Integer, Category> container = new LinkedHashMap<>();

            Resources r = mContext.getResources();
            // These are parallel arrays indexed by category id, not by position in
            // category_available. Every available id must therefore be a valid index into each of
            // them.
            String[] labels = r.getStringArray(R.array.category_labels);
            String[] sublabels = r.getStringArray(R.array.category_sublabels);
            int[] defaultPrices = r.getIntArray(R.array.category_default_task_prices);
            int[] colors = r.getIntArray(R.array.category_colors);
            // Resource ids are read through a TypedArray because the arrays list drawable
            // references, not plain integers.
            int[] icons = getAndroidResIds(r, R.array.category_icons, R.drawable.ic_category_blue_dark);
            int[] images = getAndroidResIds(r, R.array.category_images, R.drawable.img_category_01);

            // Each value here is both the category id and the index into the arrays above. For
            // example, an entry of 7 reads labels[7], colors[7] and so on.
            for (int i : r.getIntArray(R.array.category_available)) {
                Category category = new Category();
                category.setId(i);
                category.setLabel(labels[i]);
                category.setSublabel(sublabels[i]);
                // The task title is formatted from the category's own label, so it has to be set
                // after setLabel.
                category.setTaskTitle(mContext.getString(R.string.task_new_details_title_param_label, category.getLabel()));
                category.setDefaultPrice(defaultPrices[i]);
                category.setColor(colors[i]);
                category.setIconResId(icons[i]);
                category.setImageResId(images[i]);
                // This is null for ids that have no case in getSubCategorys.
                category.setSubCategories(getSubCategorys(r, i));

                // If an id appears twice in category_available, the later entry replaces the
                // earlier one but keeps its original position in the order.
                container.put(category.getId(), category);
            }

            // Nothing else keeps a strong reference to the new map, so it can become collectable
            // as soon as the calling reader's local reference goes out of scope.
            mCategories = new WeakReference<>(container);
        }
    }

    /* ************************************** HELPER ************************* */

    /**
     * Convenience method to get an array of drawable resource int from a {@link TypedArray}.
     * @param resources application resources.
     * @param typedArrayResId TypedArray resource id.
     * @param defaultResId Default value in case not defined in {@link TypedArray}.
     * @return The array of Android Drawable resource id.
     */
    private static int[] getAndroidResIds(Resources resources, int typedArrayResId, int defaultResId) {
        int[] result;
        // The TypedArray must be recycled once it has been read, so all the ids are copied into a
        // plain int array first.
        TypedArray typedArray = resources.obtainTypedArray(typedArrayResId);
        result = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            // An entry that is not a resource reference gets defaultResId in its place.
            result[i] = typedArray.getResourceId(i, defaultResId);
        }
        typedArray.recycle();
        return result;
    }

    /**
     * Convenience method that emulates a persistant storage.
     * @param resources application resources.
     * @param categoryId id of the category.
     * @return the subcategories of the category, or null if it has none.
     */
    private static List<SubCategory> getSubCategorys(Resources resources, int categoryId) {
        // Only category ids 0, 1, 2 and 7 have cases here; any other id returns null.
        List<SubCategory> subCategories = null;
        if (categoryId == 0) {
            subCategories = new ArrayList<>();
            // nbHours and prices are parallel by index: for this entry, 1 hour maps to 18 and 6
            // hours maps to 108.
            subCategories.add(
                    new SubCategory(0)
                            .setLabel(resources.getString(R.string.category_00_sub_00_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_00_sub_00_description_hint_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {18, 36, 54, 72, 90, 108})
                            .setOptions(getCategoryOption(resources, categoryId, 0)));
            // This entry sets extra address and price-mention labels that the first subcategory
            // leaves unset.
            subCategories.add(
                    new SubCategory(1)
                            .setLabel(resources.getString(R.string.category_00_sub_01_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_00_sub_01_description_hint_label))
                            .setAddressTitleLabel(resources.getString(R.string.task_new_address_start_point_label))
                            .setPriceMentionLabel(resources.getString(R.string.task_new_price_not_exact_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {49, 98, 148, 198, 245, 294})
                            .setOptions(getCategoryOption(resources, categoryId, 1)));
        } else if (categoryId == 1) {
            subCategories = new ArrayList<>();
            subCategories.add(
                    new SubCategory(0)
                            .setLabel(resources.getString(R.string.category_01_sub_00_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_01_sub_00_description_hint_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {23, 46, 69, 92, 115, 138})
                            .setOptions(getCategoryOption(resources, categoryId, 0)));
            subCategories.add(
                    new SubCategory(1)
                            .setLabel(resources.getString(R.string.category_01_sub_01_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_01_sub_01_description_hint_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {36, 49, 74, 99, 124, 149})
                            .setOptions(getCategoryOption(resources, categoryId, 1)));
            // Subcategories 1 to 4 of category 1 share the same price table and differ only in
            // their texts and options.
            subCategories.add(
                    new SubCategory(2)
                            .setLabel(resources.getString(R.string.category_01_sub_02_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_01_sub_02_description_hint_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {36, 49, 74, 99, 124, 149})
                            .setOptions(getCategoryOption(resources, categoryId, 2)));
            subCategories.add(
                    new SubCategory(3)
                            .setLabel(resources.getString(R.string.category_01_sub_03_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_01_sub_03_description_hint_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {36, 49, 74, 99, 124, 149})
                            .setOptions(getCategoryOption(resources, categoryId, 3)));
            subCategories.add(
                    new SubCategory(4)
                            .setLabel(resources.getString(R.string.category_01_sub_04_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_01_sub_04_description_hint_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {36, 49, 74, 99, 124, 149})
                            .setOptions(getCategoryOption(resources, categoryId, 4)));
        } else if (categoryId == 2) {
            subCategories = new ArrayList<>();
            // This entry's label is a literal string, while the other subcategories read their
            // labels from resources.
            subCategories.add(
                    new SubCategory(0)
                            .setLabel("Service standard")
                            .setTaskDescriptionHint(resources.getString(R.string.category_02_sub_00_description_hint_label))
                            .setPriceMentionLabel(resources.getString(R.string.task_new_price_min_hour_label))
                            .setNbHours(new int[]   {2, 3, 4, 5, 6})
                            .setPrices(new int[]    {30, 45, 60, 75, 90})
                            .setOptions(getCategoryOption(resources, categoryId, 0)));
        } else if (categoryId == 7) {
            subCategories = new ArrayList<>();
            // Subcategory 0 of category 7 sets an address title but no price-mention label.
            subCategories.add(
                    new SubCategory(0)
                            .setLabel(resources.getString(R.string.category_07_sub_00_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_07_sub_00_description_hint_label))
                            .setAddressTitleLabel(resources.getString(R.string.task_new_address_start_point_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {39, 78, 117, 156, 195, 234})
                            .setOptions(getCategoryOption(resources, categoryId, 0)));
            subCategories.add(
                    new SubCategory(1)
                            .setLabel(resources.getString(R.string.category_07_sub_01_label))
                            .setTaskDescriptionHint(resources.getString(R.string.category_07_sub_01_description_hint_label))
                            .setAddressTitleLabel(resources.getString(R.string.task_new_address_start_point_label))
                            .setPriceMentionLabel(resources.getString(R.string.task_new_price_not_exact_label))
                            .setNbHours(new int[]   {1, 2, 3, 4, 5, 6})
                            .setPrices(new int[]    {49, 98, 148, 198, 245, 294})
                            .setOptions(getCategoryOption(resources, categoryId, 1)));
        }
        return subCategories;
    }

    /**
     * @param resources application resources.
     * @param categoryId id of the category.
     * @param subCategoryId id of the subcategory within the category.
     * @return the options of the subcategory, or null if it has none.
     */
    private static List<Option> getCategoryOption(Resources resources, int categoryId, int subCategoryId) {
        // Only category 1 (subcategories 0 to 4) and category 2 return options; every other
        // combination returns null.
        List<Option> options = null;

        if (categoryId == 1) {
            if (subCategoryId == 0) {
                options = new ArrayList<>();
                options.add(new Option(
                        0,
                        resources.getString(R.string.category_01_sub_00_check_one_label),
                        null,
                        resources.getString(R.string.category_01_sub_00_check_one_no_label),
                        true));
            }
            else if (subCategoryId == 1) {
                options = new ArrayList<>();
                options.add(new Option(
                        0,
                        resources.getString(R.string.category_01_sub_01_check_one_label),
                        null,
                        resources.getString(R.string.category_01_sub_01_check_one_no_label),
                        true));
            }
            else if (subCategoryId == 2) {
                options = new ArrayList<>();
                options.add(new Option(
                        0,
                        resources.getString(R.string.category_01_sub_02_check_one_label),
                        null,
                        resources.getString(R.string.category_01_sub_02_check_one_no_label),
                        true));
            }
            else if (subCategoryId == 3) {
                options = new ArrayList<>();
                options.add(new Option(
                        0,
                        resources.getString(R.string.category_01_sub_03_check_one_label),
                        null,
                        resources.getString(R.string.category_01_sub_03_check_one_no_label),
                        true));
                // Subcategory 3 of category 1 is the only one with a second option, which has id
                // 1.
                options.add(new Option(
                        1,
                        resources.getString(R.string.category_01_sub_03_check_two_label),
                        null,
                        resources.getString(R.string.category_01_sub_03_check_two_no_label),
                        true));
            }
            else if (subCategoryId == 4) {
                options = new ArrayList<>();
                options.add(new Option(
                        0,
                        resources.getString(R.string.category_01_sub_04_check_one_label),
                        null,
                        resources.getString(R.string.category_01_sub_04_check_one_no_label),
                        true));
            }
        } else if (categoryId == 2) {
            // In category 2 this option is returned whatever subCategoryId is. Its fourth argument
            // is null and its last flag is false, unlike the options of category 1.
            options = new ArrayList<>();
            options.add(new Option(
                    0,
                    resources.getString(R.string.category_02_sub_00_check_one_label),
                    null,
                    null,
                    false));
        }
        return options;
    }
}
