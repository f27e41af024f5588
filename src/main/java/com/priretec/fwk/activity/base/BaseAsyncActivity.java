package com.priretec.fwk.activity.base;

import com.priretec.fwk.app.activity.BaseActivity;

/**
 * Base of the screens whose requests run in the background: the framework's {@link BaseActivity}, dialogs and click lock.
 */
public abstract class BaseAsyncActivity extends BaseActivity {
}
