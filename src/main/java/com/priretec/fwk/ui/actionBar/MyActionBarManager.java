package com.priretec.fwk.ui.actionBar;

import android.view.View;

/**
 * Receives every click of a {@link MyActionBar}: the title, the up zone, the more button and the added buttons.
 */
public interface MyActionBarManager {

    void onActionBarClick(MyActionBar bar, View clicked);
}
