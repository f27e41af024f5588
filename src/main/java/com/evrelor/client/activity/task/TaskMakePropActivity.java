/*
 * Lets the signed-in user pick a price within a task's range and write a message before submitting
 * a proposal. launch stores the task in a static field and starts the screen with request code
 * 540. onCreate reads that task, loads the current user, sets price to the range maximum and calls
 * bindTaskViews, which shows either a fixed or free price, or the range plus the current price.
 * The plus and minus buttons move price inside the range. The send button checks the message and
 * opens confirmation dialog 541, whose confirmation in onDialogConfirmed shows a loading state and
 * launches a SpinnerTask.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.manager.PriceFormatter;
import com.evrelor.client.android.utils.StringUtils;
import com.priretec.fwk.app.activity.BaseActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;

public class TaskMakePropActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
    /**
     * These fields are static, so they carry state from launch into onCreate and are shared by
     * every instance of this screen; a later launch replaces the task seen by any screen still
     * open.
     */
    static EvrelorUser user = null;
    static EvrelorTask task = null;
    static EvrelorTaskProp taskProp = null;
    /**
     * The proposed amount in the task's currency, set to the range maximum in onCreate and
     * afterwards changed only by the plus and minus buttons.
     */
    static Float price = 0F;

    /**
     * The intent carries no extras, so the task must be stored statically before
     * startActivityForResult; onCreate finishes with RESULT_CANCELED if task is still null.
     */
    public static void launch(Activity pLaunchingActivity, EvrelorTask pEvrelorTask) {
        Intent lIntent = new Intent(pLaunchingActivity.getApplicationContext(), TaskMakePropActivity.class);
        task = pEvrelorTask;
        pLaunchingActivity.startActivityForResult(lIntent, 540);
    }

    /**
     * Only request code 520 is acted on, and resultCode and data are ignored, so the success
     * screen returning with any result also ends this one with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the success screen closes this screen too
        if (requestCode == 520) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * onBackPressed checks this same view's visibility to decide whether back closes the overlay
     * or the whole screen.
     */
    private void setHelpPriceVisible(boolean pVisible) {
        if (pVisible) {
            findViewById(R.id.task_make_prop_help_price_screen).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.task_make_prop_help_price_screen).setVisibility(View.GONE);
        }
    }

    /**
     * Binds nothing unless both task and user are set. When min equals max, the stepper layout is
     * hidden and one label shows the fixed price; otherwise the formatted range and the current
     * price are shown, e.g. min 10 and max 30 show the range 10 - 30 and 30 as the price. Both
     * cases then fill the message label and the prefilled message.
     */
    private void bindTaskViews() {
        if (task != null) {
            if (user != null) {
                // Bind price layout
                if (task.getPriceRangeMin().floatValue() == task.getPriceRangeMax().floatValue()) {
                    findViewById(R.id.task_make_prop_price_layout).setVisibility(View.GONE);
                    findViewById(R.id.task_make_prop_no_range_price_text_view).setVisibility(View.VISIBLE);

                    // The boxed minimum is unboxed and compared to 0f, so a range fixed at 0 shows
                    // the free-price text instead of a formatted zero.
                    if (task.getPriceRangeMin() == 0f) {
                        ((TextView) findViewById(R.id.task_make_prop_no_range_price_text_view)).setText(getString(R.string
                                .task_make_prop_free_price_label));
                    } else {
                        ((TextView) findViewById(R.id.task_make_prop_no_range_price_text_view))
                                .setText(getString(R.string.task_make_prop_no_range_price_label, PriceFormatter.format(this, task
                                        .getPriceRangeMin(), task.getCurrencyCode())));
                    }
                } else {
                    ((TextView) findViewById(R.id.task_make_prop_range_price_text_view)).setText(PriceFormatter.format(this, task
                            .getPriceRangeMin(), task.getCurrencyCode())
                            + " - " + PriceFormatter.format(this, task.getPriceRangeMax(), task.getCurrencyCode()));

                    ((TextView) findViewById(R.id.task_make_prop_price_text_view)).setText(PriceFormatter.format(this, price, task
                            .getCurrencyCode
                                    ()));
                }

                // Set message label
                ((TextView) findViewById(R.id.task_make_prop_message_text_view)).setText(getString(R.string
                        .task_make_prop_add_message_label, task.getUserOwnerShortName()));

                // Set message edittext
                ((TextView) findViewById(R.id.task_make_prop_message_edit_text)).setText(getString(R.string
                        .task_make_prop_default_message_label, user.getFirstName()));
            }
        }
    }

    /**
     * Reached from onDialogConfirmed with id 541; showLoading runs before the SpinnerTask starts,
     * and this activity is passed as its first two arguments.
     */
    private void showSpinner() {
        showLoading();
        new SpinnerTask(this, this, R.drawable.ic_spinner_evrelor).launch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_task_make_prop);

        // Read on every creation so the prefilled message uses the account signed in now; while it
        // is null, bindTaskViews binds nothing.
        user = CurrentUserProvider.getInstance(this).getCurrentUser();
        taskProp = null;

        // ActionBarManager is a singleton, so the bar and this listener must be rebound each time
        // the screen is created; the success screen rebinds it in its own onCreate.
        ActionBarManager.getInstance().setActionBar((MyActionBar) findViewById(R.id.task_make_prop_action_bar));
        ActionBarManager.getInstance().setListener(this);
        ActionBarManager.getInstance().setLogoVisible(false);
        ActionBarManager.getInstance().setBackVisible(true);
        ActionBarManager.getInstance().setTitle(getResources().getString(R.string.task_make_prop_action_bar_label));
        ActionBarManager.getInstance().addAction(R.id.action_bar_help, R.drawable.ic_ab_help, "help");
        ActionBarManager.getInstance().refresh();

        // The proposal starts at the top of the range. The screen closes if task was not set by
        // launch, and price must come before bindTaskViews, which displays it.
        if (task == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        price = task.getPriceRangeMax();

        // All five buttons share onClick, which dispatches on the view id.
        findViewById(R.id.task_make_prop_price_plus_button).setOnClickListener(this);
        findViewById(R.id.task_make_prop_price_minus_button).setOnClickListener(this);
        findViewById(R.id.task_make_prop_send_button).setOnClickListener(this);
        findViewById(R.id.task_make_prop_help_button).setOnClickListener(this);
        findViewById(R.id.task_make_prop_price_close_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.task_make_prop_screen_help_price_text_view)).setText(Html
                .fromHtml(getString(R.string.task_make_prop_screen_help_price_content)));

        bindTaskViews();
    }

    @Override
    public void onActionBarItemSelected(Integer pItemId) {
        switch (pItemId) {
            case R.id.action_bar_help:
                // Tutorial index 6 is also the one opened from the success screen's help action.
                TutorialActivity.start(this, 6);

                break;
        }

    }

    @Override
    public void onActionBarHome() {
    }

    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while isClickAllowed returns false. Otherwise a back with the help
        // overlay showing only hides it, and only a back with the overlay hidden ends the screen
        // with RESULT_CANCELED.
        if (isClickAllowed()) {
            if (findViewById(R.id.task_make_prop_help_price_screen).getVisibility() == View.VISIBLE) {
                setHelpPriceVisible(false);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            switch (v.getId()) {
                case R.id.task_make_prop_help_button:
                    setHelpPriceVisible(true);

                    break;
                case R.id.task_make_prop_price_close_button:
                    setHelpPriceVisible(false);

                    break;
                case R.id.task_make_prop_price_plus_button:
                    // The step is 5 from 20 upward and 1 below, clamped to the maximum: with max
                    // 32, price 18 goes 19, 20, 25, 30, then 35 clamped to 32. Once the maximum is
                    // reached the press does nothing.
                    if (price < task.getPriceRangeMax()) {
                        if (price >= 20) {
                            price += 5;
                        } else {
                            price++;
                        }
                        price = Math.min(price, task.getPriceRangeMax());
                        ((TextView) findViewById(R.id.task_make_prop_price_text_view)).setText(PriceFormatter.format(this, price, task
                                .getCurrencyCode()));
                    }

                    break;
                case R.id.task_make_prop_price_minus_button:
                    // The step is 5 above 20 and 1 from 20 down to just above 0, clamped to the
                    // minimum: with min 10, price 22 goes 17, 16 and so on down to 10. At exactly
                    // 20, minus takes 1 while plus adds 5, so the steps are not symmetric.
                    if (price > task.getPriceRangeMin()) {
                        if (price > 20) {
                            price -= 5;
                        } else if (price > 0) {
                            price -= 1;
                        }
                        price = Math.max(price, task.getPriceRangeMin());
                        ((TextView) findViewById(R.id.task_make_prop_price_text_view)).setText(PriceFormatter.format(this, price, task
                                .getCurrencyCode()));
                    }

                    break;
                case R.id.task_make_prop_send_button:
                    // The proposal can not be sent if the message is not valid (moderation filter)
                    if (StringUtils.isChatMessageValid(((TextView) findViewById(R.id.task_make_prop_message_edit_text)).getText().toString())) {
                        // Id 541 is matched in onDialogConfirmed, which starts sending once the user
                        // confirms.
                        showDialog(Integer.valueOf(541), R.string.common_label_confirm, R.string
                                .task_make_prop_dialog_confirm_send, new int[] {
                                R.string.common_label_ok, R.string.common_label_cancel
                        }, task.getUserOwnerShortName(), PriceFormatter.format(this, price, task.getCurrencyCode()));
                    } else {
                        // Id -1 has no case in onDialogConfirmed, so closing this dialog does nothing
                        // further.
                        showDialog(Integer.valueOf(-1), R.string.common_label_error, R.string
                                .common_label_moderation_message, new int[] {
                                R.string.common_label_ok
                        });
                    }

                    break;
            }
        }
    }

    /**
     * Only action id 541, from the send confirmation, leads to work here.
     */
    @Override
    protected void onDialogConfirmed(int pActionId) {

        switch (pActionId) {
            case 541:
                showSpinner();

                break;
        }

    }
}
