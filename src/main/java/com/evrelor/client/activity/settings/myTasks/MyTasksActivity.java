/*
 * Shows the signed-in user's tasks in two tabs, received ("REC") and given ("GIV"), each hosted by
 * a TabManager. createTaskItem builds one row per task, and the calling tab passes its own class
 * name so that finished tasks get wording for that side. currentUser, userSession and
 * selectedTaskId are protected static, so they are shared with subclasses and with every instance,
 * and onCreate replaces the first two. A refresh from the action bar, a confirmed delete dialog
 * (311) and result 535 for request 530 each reload whichever tab is showing.
 */
package com.evrelor.client.activity.settings.myTasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.adapter.item.TaskItemView;
import com.evrelor.client.activity.tutorial.TutorialActivity;
import com.evrelor.client.config.AppConfig;
import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.activity.base.BaseFragmentActivity;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.tab.TabManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

public class MyTasksActivity extends BaseFragmentActivity implements ActionBarListener {

    /**
     * Refilled from CurrentUserProvider on each onCreate; because it is static, the latest
     * instance's value is what every reader sees.
     */
    protected static  EvrelorUser currentUser = null;
    protected static UserSession userSession = null;
    /**
     * Set by askDeleteTask and cleared when dialog 311 is cancelled. Confirming the dialog lets the
     * tab's reload remove that task from the history and clear it.
     */
    protected static Long selectedTaskId = null;

    /**
     * Both are assigned in onCreate; every reload path reads the current tab through them, so
     * nothing may reload before onCreate has run.
     */
    private TabHost tabHost = null;
    private TabManager tabController = null;

    /**
     * Built once in onCreate from a string resource with the default locale, then handed to every
     * TaskItemView.
     */
    protected SimpleDateFormat dateFormat;

    /**
     * Inflates the tab header layout and gives it the passed view id, the resolved title text and
     * the icon as a background resource, which lets a selector drawable follow the tab's selected
     * state.
     */
    private View createTabHeader(Context context, Integer id, Integer tabTitle, Integer tabIcon){
        String text = getResources().getString(tabTitle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.cmpt_my_hands_tab_header, null);
        v.setId(id);
        ((TextView) v.findViewById(R.id.tab_header_text_view)).setText(text);
        ((ImageView)v.findViewById(R.id.tab_header_icon)).setBackgroundResource(tabIcon);
        return v;
    }

    /**
     * Launches with request code 310, so the parent's onActivityResult sees 310 when this screen
     * finishes.
     */
    public static void start(Activity parent){
        Intent myIntent = new Intent(parent.getApplicationContext(), MyTasksActivity.class);
        parent.startActivityForResult(myIntent, 310);
    }

    /**
     * Builds the row and sets status text by status id (1 available, 2 in progress, 3 done, 4
     * deleted); any other id leaves the row with no status text.
     */
    protected TaskItemView createTaskItem(EvrelorTask pTask, String senderClassName){
        TaskItemView item = new TaskItemView(this, pTask, dateFormat);

        switch (pTask.getStatusId()){
            case 1: // available
                // For available tasks, extraData holds the proposal count: "3" shows the label
                // formatted with 3, text that will not parse shows 0, and null or empty extraData
                // sets no status text.
                if (pTask.getExtraData() != null && pTask.getExtraData().length() > 0){
                    Integer nbProp = 0;
                    try{
                        nbProp = Integer.valueOf(pTask.getExtraData());
                    }catch (NumberFormatException e){
                        if (AppConfig.isLogEnabled()){
                            Log.w("MyTasksActivity", "NumberFormatException in parsing extraData :" + pTask.getExtraData() + " : " , e);
                        }
                    }
                    item.setStatusText(MessageFormat.format(this.getString(R.string.my_hands_avai_proposal_label), nbProp));
                }
                break;
            case 2: // in progress
                item.setStatusText(getString(R.string.my_hands_inpr_label));
                break;
            case 3: // done
                // Defaults used when extraData is missing or has no "|": empty name, note 0, no
                // note.
                String userHandlerName = "";
                Integer note = 0;
                boolean noNote = true;
                // extraData is "name|note", the note being "none" when none was given
                if (pTask.getExtraData() != null && pTask.getExtraData().length() > 0){
                    // The bar is escaped because split takes a regex. "name|4" gives note 4,
                    // "name|none" keeps noNote, and a plain "name" with no bar leaves the
                    // defaults.
                    String[] extraData = pTask.getExtraData().split("\\|");
                    if (extraData != null && extraData.length > 1){
                         userHandlerName = extraData[0];
                         if (!extraData[1].equalsIgnoreCase("none")){
                             try{
                                 note = Integer.valueOf(extraData[1]);
                                 noNote = false;
                             }catch (NumberFormatException e){
                                 if (AppConfig.isLogEnabled()){
                                     Log.w("MyTasksActivity", "NumberFormatException in parsing extraData :" + pTask.getExtraData() + " : " , e);
                                 }
                                 // A note that fails to parse is still treated as given, with note
                                 // left at 0, so "name|x" shows 0/5 on the given tab.
                                 noNote = false;
                             }
                         }
                    }
                }

                // The sender class picks the wording, and a sender other than these two tabs gets
                // no status text for a done task. The received tab names the handler and adds a
                // no-note line only when no note exists. The given tab uses the owner's short name
                // and a score such as "4/5".
                if (senderClassName.equals(ReceivedTasksTab.class.getName())){
                    item.setStatusText(getString(R.string.my_hands_done_rec_by_label, userHandlerName));
                    if (noNote){
                        item.setNoteText(getString(R.string.my_hands_done_rec_no_label));
                    }
                }else if (senderClassName.equals(GivenTasksTab.class.getName())){
                    if (noNote){
                        item.setStatusText(getString(R.string.my_hands_done_giv_no_label));
                    }else {
                        item.setStatusText(getString(R.string.my_hands_done_giv_note_label, pTask.getUserOwnerShortName(), note + "/5"));
                    }
                }

                break;
            case 4: // deleted
                item.setStatusText(getString(R.string.my_hands_delt_label));
                break;
        }

        return item;
    }

    @Override
    public void onActionBarBack() {
        onBackPressed();
    }

    /**
     * Keeps the task id in the shared static before asking, because the dialog result arrives
     * later in onDialogConfirmed or onDialogCancelled.
     */
    protected void askDeleteTask(TaskItemView taskItemView){
        selectedTaskId = taskItemView.getTaskId();
        showDialog(Integer.valueOf(311), R.string.common_label_confirm, R.string.my_hands_dialog_confirm_delete, new int[]{R.string.common_label_ok, R.string.common_label_cancel});
    }
    /**
     * Refresh reloads the tab that is showing; help opens tutorial page 4.
     */
    @Override
    public void onActionBarItemSelected(Integer itemId) {
        switch (itemId.intValue()){
            case R.id.action_bar_refresh:
                ((TaskListTab)tabController.getTab(tabHost.getCurrentTab())).reload();
                break;
            case R.id.action_bar_help:
                TutorialActivity.start(this, 4);
                break;
        }
    }

    @Override
    public void onActionBarMenuClosed() {

    }

    @Override
    protected void onDialogConfirmed(int dialogId) {
        switch (dialogId){
            case 311:
                reloadTasks();
                break;
        }
    }

    @Override
    protected void onDialogCancelled(int dialogId) {
        switch (dialogId){
            case 311:
                selectedTaskId = null;
                break;
        }
    }

    /**
     * Casts the current tab to TaskListTab, so each tab class added in onCreate has to be one, or
     * the cast throws ClassCastException.
     */
    protected void reloadTasks(){
        ((TaskListTab)tabController.getTab(tabHost.getCurrentTab())).reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request/result pair reloads; every other result is passed to the superclass
        // and ignored here.
        if (requestCode == 530 && resultCode == 535){
            ((TaskListTab)tabController.getTab(tabHost.getCurrentTab())).reload();
        }
    }

    /**
     * Finishes without calling setResult, so the caller of start receives RESULT_CANCELED for
     * request 310.
     */
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_my_hands_tabs);
        currentUser = CurrentUserProvider.getInstance(this).getCurrentUser();
        userSession = SessionManager.getInstance(getApplicationContext()).getSession();

        // The pattern comes from resources, so each translation can choose its own date layout.
        dateFormat = new SimpleDateFormat(this.getString(R.string.evrelor_date_pattern_my_tasks));

        // The action bar manager is a shared singleton, so this screen points it at its own bar
        // and listener; refresh() is called last, after both actions are added.
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setActionBar((MyActionBar)findViewById(R.id.my_hands_action_bar));
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setListener(this);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setBackVisible(true);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setLogoVisible(false);
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().setTitle(this.getResources().getString(R.string.my_hands_action_bar_label));
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().addAction(Integer.valueOf(R.id.action_bar_refresh), Integer.valueOf(R.drawable.ic_ab_refresh), "refresh");
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().addAction(Integer.valueOf(R.id.action_bar_help), Integer.valueOf(R.drawable.ic_ab_help), "help");
        com.priretec.fwk.ui.actionBar.ActionBarManager.getInstance().refresh();

        tabHost = (TabHost)findViewById(R.id.blog_tabhost);
        // setup() is required before adding tabs to a TabHost found by id outside a TabActivity.
        tabHost.setup();
        tabController = new TabManager(this, tabHost, android.R.id.tabcontent);

        // Index 0 is the received tab and index 1 the given tab. Each header gets its own view id,
        // title and selector icon.
        tabController.addTab(0, tabHost.newTabSpec("REC").setIndicator(createTabHeader(this, R.id.tab_header_my_hands_received, R.string.my_hands_tab_received_label, R.drawable.ic_tab_header_received_selector)), ReceivedTasksTab.class , null);
        tabController.addTab(1, tabHost.newTabSpec("GIV").setIndicator(createTabHeader(this, R.id.tab_header_my_hands_given, R.string.my_hands_tab_given_label, R.drawable.ic_tab_header_given_selector)), GivenTasksTab.class , null);

    }
}
