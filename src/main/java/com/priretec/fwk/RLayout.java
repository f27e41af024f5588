package com.priretec.fwk;

import com.evrelor.client.R;

/**
 * The framework's layouts, as the app's resources hold them.
 */
public final class RLayout {

    public static final int my_action_bar = R.layout.my_action_bar;
}
