package com.priretec.fwk;

import com.evrelor.client.R;

/**
 * The ids of the framework's layouts and buttons, as the app's resources hold them.
 */
public final class RId {

    public static final int action_bar_btn_zone = R.id.action_bar_btn_zone;
    public static final int action_bar_up_zone_id = R.id.action_bar_up_zone_id;
    public static final int action_bar_btn_more = R.id.action_bar_btn_more;
    public static final int action_bar_img_up = R.id.action_bar_img_up;
    public static final int action_bar_textView_title = R.id.action_bar_textView_title;
    public static final int action_bar_btn_ok = R.id.action_bar_btn_ok;
}
