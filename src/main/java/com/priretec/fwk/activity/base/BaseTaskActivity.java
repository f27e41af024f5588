package com.priretec.fwk.activity.base;

import com.priretec.fwk.app.activity.BaseActivity;

/**
 * Base of the screens that run one task at a time: the framework's {@link BaseActivity}, dialogs and click lock.
 */
public abstract class BaseTaskActivity extends BaseActivity {
}
