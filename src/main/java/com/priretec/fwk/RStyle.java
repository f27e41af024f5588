package com.priretec.fwk;

import com.evrelor.client.R;

/**
 * The framework's styles, as the app's resources hold them.
 */
public final class RStyle {

    public static final int ActionBarMoreDialog = R.style.ActionBarMoreDialog;
}
