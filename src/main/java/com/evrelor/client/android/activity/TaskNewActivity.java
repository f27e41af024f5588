/*
 * Hosts task creation in one fragment container: first the input fragment, then the success
 * fragment once a fragment calls showCreationSucceedScreen. Callers start it for a result with
 * REQUEST_CODE and can preselect a category and subcategory through intent extras. An extra can
 * disable back navigation; this also disables the action bar's up button, because up is routed to
 * onBackPressed.
 */
package com.evrelor.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.fragment.TaskNewInputFragment;
import com.evrelor.client.android.fragment.TaskNewSucceedFragment;
import com.evrelor.client.webservice.model.TaskCreateResult;

public class TaskNewActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult so the caller can match the result this activity returns.
     */
    public final static int REQUEST_CODE = 3565;

    /**
     * Refers to the input screen only; the success screen replaces it in the container without
     * updating this field.
     */
    private TaskNewInputFragment mNeedHelpInputFragment;
    private static final String MAIN_FRAGMENT_TAG = "TaskNewActivity.main.fragment";

	public static final String INTENT_EXTRA_INIT_TASK_CATEGORY = "TaskNewActivity.extra.init.task.category";
	public static final String INTENT_EXTRA_INIT_TASK_SUB_CATEGORY = "TaskNewActivity.extra.init.task.sub.category";

	public static final String EXTRA_ACTIVITY_BACK_PRESSED_DISABLED = "TaskNewActivity.extra.back.pressed.disabled";

    ///////////////////
    // Static methods

    public static void startActivity(Activity activity,
		Integer initCategoryId, Integer initSubCategoryId) {
        Intent intent = new Intent(activity, TaskNewActivity.class);
		// The values are stored as boxed extras, and addTaskNewInputScreen reads them with -1 and
		// 0 as defaults when they are absent.
		intent.putExtra(INTENT_EXTRA_INIT_TASK_CATEGORY, initCategoryId);
		intent.putExtra(INTENT_EXTRA_INIT_TASK_SUB_CATEGORY, initSubCategoryId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    ////////////////////
    // Activity methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

		// Prepare action bar
        getSupportActionBar().setIcon(null);
		getSupportActionBar().setDisplayOptions(
			ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				|ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_page_custom_view);
		getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview))
			.setText(R.string.task_new_acrionbar_label);
		getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_imageview).setVisibility(View.GONE);

        addTaskNewInputScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
			default:
				result = super.onOptionsItemSelected(item);
                break;
		}

		return result;
	}

    @Override
    public void onBackPressed() {
		// An absent extra reads as false, so back works normally unless a caller sets it to true.
		if (!getIntent().getBooleanExtra(EXTRA_ACTIVITY_BACK_PRESSED_DISABLED, false)) {
			super.onBackPressed();
		}
    }

	////////////////////
    // Local methods

    private void addTaskNewInputScreen() {
        mNeedHelpInputFragment = TaskNewInputFragment.newInstance(
			getIntent().getIntExtra(INTENT_EXTRA_INIT_TASK_CATEGORY, -1),
			getIntent().getIntExtra(INTENT_EXTRA_INIT_TASK_SUB_CATEGORY, 0));

        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, mNeedHelpInputFragment, MAIN_FRAGMENT_TAG).commit();
    }

	////////////////////
	// To be callable from fragments  methods

    public void showCreationSucceedScreen(TaskCreateResult result) {
		// Only the custom view stays, which removes home and up from the bar on the success
		// screen.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The no-premium title is used only for a non-null result whose task is not premium; a
        // null result or task gets the standard title.
        if (result != null && result.getTask() != null && !result.getTask().getPremium()) {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.task_new_succeed_title_label_nopremium);
        }
        else {
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.task_new_succeed_title_label);
        }

        // The input fragment is replaced without using the back stack, so back does not return to
        // the input form.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, TaskNewSucceedFragment.newInstance(result), MAIN_FRAGMENT_TAG).commit();
    }
}
