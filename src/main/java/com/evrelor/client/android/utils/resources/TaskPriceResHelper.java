/*
 * Lazily builds one shared instance that loads two integer arrays of task prices from app
 * resources. It then answers lookups against them: the count and value at an index, the index of
 * the largest price not above a given value, and a default price per category id. The first
 * context passed to with() fixes the arrays for the life of the process.
 */
package com.evrelor.client.android.utils.resources;

import android.content.Context;

import com.evrelor.client.R;
import com.evrelor.client.android.utils.logger.Log;

public class TaskPriceResHelper {
    private static final String  LOG_TAG              = TaskPriceResHelper.class.getSimpleName();

    private final int[] mValues;
    private final int[] mDefaultCategoryValues;
    
    static volatile TaskPriceResHelper    singleton = null;
    public static TaskPriceResHelper with(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (singleton == null) {
            synchronized (TaskPriceResHelper.class) {
                if (singleton == null) {
                    singleton = new TaskPriceResHelper(context);
                }
            }
        }
        return singleton;
    }  
    
    private TaskPriceResHelper(Context context) {
        mValues = context.getResources().getIntArray(R.array.task_prices);
        mDefaultCategoryValues = context.getResources().getIntArray(R.array.category_default_task_prices);
    }
    
    //PUBLIC
    public int count() {
        return mValues.length;
    }
    public int getValue(int index) {
        return mValues[index];
    }
    /**
     * Scans from the end, so it returns the highest index whose price is <= value; e.g. prices
     * {5,10,20} and value 12 give index 1. A value below every price, or an empty array, gives 0.
     */
    public int getNearestIndex(int value) {
        for(int i=mValues.length-1; i>=0; --i){
            if(mValues[i] <= value){
                return i;
            }
        }
        return 0;
    }    
    /**
     * Any failure, such as a category id outside the array, is logged and yields 0.
     */
    public int getDefaultValue(int categoryId) {
        int value = 0;
        try{
            value = mDefaultCategoryValues[categoryId];
        }catch(Exception e){
            Log.w(LOG_TAG, "Error when trying de get default value from category id: "+categoryId, e);
        }
        return value;
    }    
}
