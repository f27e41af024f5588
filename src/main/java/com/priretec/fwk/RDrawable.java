package com.priretec.fwk;

import com.evrelor.client.R;

/**
 * The framework's drawables, as the app's resources hold them.
 */
public final class RDrawable {

    public static final int my_action_bar_more_bg = R.drawable.my_action_bar_more_bg;
    public static final int my_action_bar_clickable_bg = R.drawable.my_action_bar_clickable_bg;
    public static final int my_action_bar_ok = R.drawable.my_action_bar_ok;
}
