/*
 * Pages through the proposals made on the task held in the static taskDto, one card at a time, so
 * the owner can accept the sender of one. onCreate computes the task-wide texts, icons and colour
 * once into statics, and showCurrentProposal binds the proposal at currentPosition and shows or
 * hides the prev and next buttons. Next and prev slide the card out with a 600 ms animation whose
 * listener gets this activity. Accepting asks dialog 561, then dialog 562 only when more than one
 * proposal exists. The answer decides the flag passed to TaskSelectPropTask, and result 570 closes
 * the screen with RESULT_OK.
 */
package com.evrelor.client.activity.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.activity.profile.ProfileActivity;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.component.UserAvatarView;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskPropDTO;
import com.evrelor.client.service.provider.CategoryProvider;
import com.evrelor.client.service.manager.PriceFormatter;
import com.evrelor.client.service.helper.StatusColorProvider;
import com.evrelor.client.service.helper.StatusIconProvider;
import com.evrelor.client.util.NameFormatter;
import com.priretec.fwk.activity.base.BaseAsyncActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.MyActionBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TaskListPropActivity extends BaseAsyncActivity implements View.OnClickListener, ActionBarListener {

    /**
     * These are package-private statics, so classes in this package, such as the slide listeners,
     * can read and change them. currentPosition is an index into taskDto's proposal list.
     */
    static EvrelorTaskDTO taskDto = null;
    static int currentPosition = 0;
    static View currentView = null;
    static Boolean animating = null;

    /**
     * Computed once per task in onCreate and reused for every proposal card, since they describe
     * the task, not the proposal.
     */
    private static String categoryName = null;
    private static String execDateText = null;
    private static String execLengthText = null;

    private static int statusIconRes = 0;
    private static int typeIconRes = 0;
    private static int statusColor = 0;

    /**
     * Static, and rebuilt in each onCreate from the pattern for this screen.
     */
    private static DateFormat dateFormat = null;

    /**
     * Container that each proposal card is inflated into.
     */
    RelativeLayout itemLayout = null;

    public static void start(Activity parent, EvrelorTaskDTO pTaskDto){
        Intent myIntent = new Intent(parent.getApplicationContext(), TaskListPropActivity.class);
        taskDto = pTaskDto;
        parent.startActivityForResult(myIntent, 560);
    }

    /**
     * With attachToRoot true, inflate returns the root, so currentView is itemLayout itself, and
     * the tag, the animations and the lookups below all act on that container.
     */
    private void bindProposal(EvrelorTaskPropDTO pProp){

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentView = inflater.inflate(R.layout.cmpt_screen_proposal, itemLayout, true);

        ((ImageView) currentView.findViewById(R.id.cmpt_proposal_languet_image_view)).setImageResource(statusIconRes);
        // Only a task with a type id gets the type icon. typeIconRes is 0 when no drawable matched
        // the built name.
        if (taskDto.getTypeId() != null)((ImageView)currentView.findViewById(R.id.cmpt_proposal_languet_type_image_view)).setImageResource(typeIconRes);

        ((TextView)currentView.findViewById(R.id.cmpt_proposal_task_category_text_view)).setText(categoryName);
        ((TextView)currentView.findViewById(R.id.cmpt_proposal_task_exec_date_text_view)).setText(execDateText);
        ((TextView)currentView.findViewById(R.id.cmpt_proposal_task_exec_long_text_view)).setText(execLengthText);

        ((UserAvatarView)currentView.findViewById(R.id.cmpt_proposal_user_avatar_view)).setAvatarData(pProp.getUserHandlerId(), pProp.getUserFeedbackCount(), pProp.getUserFeedbackAvgNote());
        ((UserAvatarView)currentView.findViewById(R.id.cmpt_proposal_user_avatar_view)).updateViews(TaskListPropActivity.this);

        // The button's tag holds the proposer's id, which onClick casts to Long to open that
        // profile.
        currentView.findViewById(R.id.task_list_prop_view_profile_button).setOnClickListener(this);
        currentView.findViewById(R.id.task_list_prop_view_profile_button).setTag(pProp.getUserHandlerId());
        String userFullName = NameFormatter.format(pProp.getUserFirstName(), pProp.getUserLastName());
        ((Button)currentView.findViewById(R.id.task_list_prop_view_profile_button)).setText(" " + userFullName);

        // The proposal is kept on the view so the accept button and respondToProposal can read
        // back the one being shown.
        currentView.setTag(pProp);
        ((TextView)currentView.findViewById(R.id.cmpt_proposal_date_text_view)).setText(getString(R.string.task_list_prop_send_on_label, dateFormat.format(pProp.getCreationDate()).toLowerCase()));

        ((TextView)currentView.findViewById(R.id.cmpt_proposal_price_text_view)).setText(PriceFormatter.format(getApplicationContext(), pProp.getPrice(), taskDto.getCurrencyCode()));
        ((TextView)currentView.findViewById(R.id.cmpt_proposal_price_text_view)).setTextColor(statusColor);

        // A non-empty comment is shown in double quotes; null or empty shows the placeholder text
        // instead.
        if (pProp.getComment() != null && pProp.getComment().length() > 0){
            currentView.findViewById(R.id.cmpt_proposal_message_empty_text_view).setVisibility(View.GONE);
            currentView.findViewById(R.id.cmpt_proposal_message_text_view).setVisibility(View.VISIBLE);
            ((TextView)currentView.findViewById(R.id.cmpt_proposal_message_text_view)).setText("\"" + pProp.getComment() + "\"");
        }else{
            currentView.findViewById(R.id.cmpt_proposal_message_empty_text_view).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.cmpt_proposal_message_text_view).setVisibility(View.GONE);
        }

        currentView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the proposal from the tag, so it must run after bindProposal. selectUserHandler is
     * true only when the user answered yes on dialog 562.
     */
    private void respondToProposal(boolean selectUserHandler){
        EvrelorTaskPropDTO prop = (EvrelorTaskPropDTO)currentView.getTag();

        showLoading();

        TaskSelectPropTask task = new TaskSelectPropTask(this, this, R.drawable.ic_spinner_evrelor, prop, selectUserHandler);
        task.launch();
    }

    /**
     * Expects currentPosition to lie inside the proposal list, which means at least one proposal.
     * The title gets the name, position + 1 and the total: position 0 of 3 shows 1 and 3. On the
     * last card (position 2 of 3, 3 <= 3), next is hidden and the extra text shown. Prev is hidden
     * only at position 0.
     */
    final void showCurrentProposal(){
        if (taskDto != null && taskDto.getTaskPropositions() != null){
             EvrelorTaskPropDTO prop = taskDto.getTaskPropositions().get(currentPosition);
             ((TextView)findViewById(R.id.task_list_prop_title_textview)).setText(getString(R.string.task_list_prop_title_label,  NameFormatter.format(prop.getUserFirstName(), prop.getUserLastName()),  currentPosition + 1, taskDto.getTaskPropositions().size()));

             bindProposal(prop);

             if (taskDto.getTaskPropositions().size() <= currentPosition + 1){
                 findViewById(R.id.task_list_prop_next_button).setVisibility(View.GONE);
                 findViewById(R.id.task_list_prop_also_text_view).setVisibility(View.VISIBLE);
             }else{
                 findViewById(R.id.task_list_prop_next_button).setVisibility(View.VISIBLE);
                 findViewById(R.id.task_list_prop_also_text_view).setVisibility(View.GONE);
             }
            if (currentPosition > 0){
                findViewById(R.id.task_list_prop_prev_button).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.task_list_prop_prev_button).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slides the card left by its own width; what happens at the end is up to SlideToNextListener.
     */
    private void showNextProposal(){
        if (currentView != null){
            // Slide the current proposal out to the left
            TranslateAnimation rAnim = new TranslateAnimation(0, -currentView.getWidth(), 0, 0);
            rAnim.setAnimationListener(new SlideToNextListener(this));
            rAnim.setDuration(600);
            currentView.startAnimation(rAnim);
        }
    }

    /**
     * Mirror of showNextProposal: slides right, and the end is handled by SlideToPrevListener.
     */
    private void showPreviousProposal(){
        if (currentView != null){
            // Slide the current proposal out to the right
            TranslateAnimation rAnim = new TranslateAnimation(0, currentView.getWidth(), 0, 0);
            rAnim.setAnimationListener(new SlideToPrevListener(this));
            rAnim.setDuration(600);
            currentView.startAnimation(rAnim);
        }
    }

    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    /**
     * Dialog 561 confirms the accept. With more than one proposal, dialog 562 asks yes or no next;
     * with one, the request is sent at once with false.
     */
    @Override
    protected void onDialogConfirmed(int dialogId) {
        switch (dialogId){
            case 561:
                if (taskDto.getTaskPropositions().size() > 1){
                    showDialog(Integer.valueOf(562), R.string.common_label_information, R.string.task_list_prop_dialog_keep_other_handler, new int[]{R.string.common_label_yes, R.string.common_label_no});
                }else{
                    // validate selected user as handler
                    respondToProposal(false);
                }
                break;
            case 562:
                respondToProposal(true);
                break;
        }
    }

    @Override
    public void onActionBarItemSelected(Integer itemId) {
        switch (itemId.intValue()){
            case R.id.action_bar_help:
                TutorialActivity.start(this, 5);
                break;
        }
    }

    /**
     * Answering no on 562 still accepts the chosen proposal, but with false.
     */
    @Override
    protected void onDialogCancelled(int dialogId) {
        switch (dialogId){
            case 562:
                // "No"
                // validate selected user as handler
                respondToProposal(false);
                break;
        }
    }

    @Override
    public void onActionBarMenuClosed() {

    }

    /**
     * Any result for request 570, whatever its result code, makes this screen return RESULT_OK and
     * close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 570){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Back always closes, even while busy. Clicks are gated by isClickAllowed().
     */
    public void onBackPressed(){
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Gated by isClickAllowed(), unlike back. Accept needs a bound card, and the profile button
     * needs a tag.
     */
    public void onClick(View view){
        if (isClickAllowed()){
            switch (view.getId()){
                case R.id.task_list_prop_next_button:
                    showNextProposal();
                    break;
                case R.id.task_list_prop_accept_help_button:
                    if (currentView != null && currentView.getTag() != null){
                        EvrelorTaskPropDTO prop = (EvrelorTaskPropDTO)currentView.getTag();
                        showDialog(Integer.valueOf(561), R.string.common_label_confirm, R.string.task_list_prop_dialog_confirm_accept, new int[]{R.string.common_label_confirm, R.string.common_label_cancel}, prop.getUserFirstName());
                    }
                    break;
                case R.id.task_list_prop_prev_button:
                    showPreviousProposal();
                    break;
                case R.id.task_list_prop_view_profile_button:
                    if (view.getTag() != null) ProfileActivity.startOtherProfile(this, (Long)view.getTag());
                    break;
            }
        }
    }


    /**
     * Statics outlive the activity, so position and animating are reset each time the screen
     * opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_task_list_prop);

        currentPosition = 0;
        animating = false;
        dateFormat = new SimpleDateFormat(this.getResources().getString(R.string.evrelor_date_pattern_task_list_prop));

        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.task_list_prop_action_bar));
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setListener(this);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setLogoVisible(false);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setBackVisible(true);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setTitle(this.getResources().getString(R.string.task_list_prop_action_bar_label));
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().addAction(Integer.valueOf(R.id.action_bar_help), Integer.valueOf(R.drawable.ic_ab_help), "help");
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().refresh();

        itemLayout = (RelativeLayout)findViewById(R.id.task_list_prop_item_layout);

        if (taskDto != null){
            // category
            categoryName = CategoryProvider.getInstance(this).getCategoryName(taskDto.getCategoryId());

            if (taskDto.getTimeExecAsap()){
                execDateText = getResources().getString(R.string.task_details_exec_asap_label);
            }else{
                execDateText = dateFormat.format(taskDto.getTimeExecDate());
            }

            // execution length label
            execLengthText = null;
            // The two arrays run in parallel: if a task's minutes match values[i], labels[i] is
            // the text. No match, or a null length, leaves execLengthText null.
            if (taskDto.getLenghtExecMinute() != null){
                int[] values = getResources().getIntArray(R.array.task_long_seek_bar_minute_values);
                for (int i=0; i<values.length; i++){
                    if (values[i] == taskDto.getLenghtExecMinute().intValue()){
                        execLengthText = getResources().getStringArray(R.array.task_long_seek_bar_labels)[i];
                        break;
                    }
                }
            }

            statusIconRes = StatusIconProvider.getInstance(this.getApplicationContext()).getIconRes(taskDto.getStatusId());
            // Builds a drawable name from the type id, such as type 2 giving ic_lang_type_2.
            // getIdentifier returns 0 when no such drawable exists.
            typeIconRes = getResources().getIdentifier("ic_lang_type_" + taskDto.getTypeId() ,"drawable", getPackageName());
            // The helper returns a colour resource id, which getColor turns into the colour value
            // that bindProposal uses for the price.
            statusColor = getResources().getColor(StatusColorProvider.getInstance(this.getApplicationContext()).getColorRes(taskDto.getStatusId()));
        }

        findViewById(R.id.task_list_prop_next_button).setOnClickListener(this);
        findViewById(R.id.task_list_prop_prev_button).setOnClickListener(this);
        findViewById(R.id.task_list_prop_accept_help_button).setOnClickListener(this);

        // Runs last because it needs itemLayout, dateFormat and the precomputed fields already
        // set.
        showCurrentProposal();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only when it belongs to this activity, so a newer instance's view is
        // kept while the destroyed one is no longer held.
        if (currentView != null && currentView.getContext() == this){
            currentView = null;
        }
        super.onDestroy();
    }


}
