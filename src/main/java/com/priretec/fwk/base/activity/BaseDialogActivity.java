package com.priretec.fwk.base.activity;

import com.priretec.fwk.app.activity.BaseActivity;

/**
 * Base of the screens that mostly talk through dialogs: the framework's {@link BaseActivity}.
 */
public abstract class BaseDialogActivity extends BaseActivity {
}
