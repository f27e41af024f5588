package com.evrelor.client.activity.category;

/**
 * One category per pick, or several.
 */
public enum SelectionMode {
    UNIQUE, MULTI
}
