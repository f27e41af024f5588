/*
 * Lists tasks for the signed-in user and adds a coloured status line. The status depends on
 * whether that user owns the task, the task type, whether a helper was selected and whether the
 * limit date has passed. The user id is read once from EvrelorAccountManager at construction, with
 * -1 when no account exists, and then no status is shown. Colours are also resolved once in the
 * constructor. Each bind hides the status first and reveals it only in a matched case, so recycled
 * rows never keep a stale status.
 */
package com.evrelor.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskMyListAdapter extends ArrayAdapter<V2EvrelorTask> {

    private final LayoutInflater mInflater;
    private final SimpleDateFormat mDateFormat;
    private final int mColorGreen, mColorRed, mColorOrange, mColorTextClassic;
    /**
     * -1 marks that there is no account; getView then skips all status logic.
     */
    private final long userId;

    public TaskMyListAdapter(Context context, List<V2EvrelorTask> tasks) {
        super(context, R.layout.list_item_my_list_task, tasks);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern for the limit-date status comes from a string resource and uses the default
        // locale.
        mDateFormat = new SimpleDateFormat(getContext().getString(R.string.my_task_list_indication_format));
        final EvrelorAccount account = EvrelorAccountManager.get(context).getAccount();
        userId = account != null ? account.userId : -1;
        // Colours are resolved once here and reused for every row instead of being read from
        // resources on each bind.
        mColorGreen = context.getResources().getColor(R.color.swag_green_light);
        mColorRed = context.getResources().getColor(R.color.swag_red);
        mColorOrange = context.getResources().getColor(R.color.swag_orange);
        mColorTextClassic = context.getResources().getColor(R.color.text_classic);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only a new row is inflated and looked up; recycled rows reuse the ViewHolder stored in
        // the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_my_list_task, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_item_task_title);
            holder.description = (TextView) view.findViewById(R.id.list_item_task_description);
            holder.indication = (TextView) view.findViewById(R.id.list_item_task_indication);
            holder.indicationLayout = (View) view.findViewById(R.id.list_item_task_indication_layout);
            holder.ownerName = (TextView) view.findViewById(R.id.list_item_task_owner_name);
            holder.ownerAvatar = (ImageView) view.findViewById(R.id.list_item_task_owner_avatar);
            holder.category = (ImageView) view.findViewById(R.id.list_item_task_category);
            view.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final V2EvrelorTask task = getItem(position);

        holder.title.setText(task.getTitle());
        holder.description.setText(task.getDescription());
        holder.ownerName.setText(task.getOwnerShortName());
        holder.category.setImageDrawable(CategoryDatastore.with(getContext().getApplicationContext()).getSmallIcon(task.getCategoryId()));

        // Switch between the many status
        holder.indicationLayout.setVisibility(View.INVISIBLE);
        // Each row starts with its status hidden, which stops a recycled row from showing the
        // previous task's status. INVISIBLE keeps the space in the layout, unlike GONE.
        if (userId != -1) {
            // The row's task was created by the signed-in user.
            if (userId == task.getOwnerUserId()) {
                // The user created the task
                if (task.getType() == 0 && task.getSelectedUserId() != null) {
                    // The user has already chosen an helper
                    holder.indicationLayout.setVisibility(View.VISIBLE);
                    // For a type 0 task with a selected helper, the status is green with that
                    // helper's short name inserted into the label.
                    holder.indication.setTextColor(mColorGreen);
                    holder.indication.setText(getContext().getString(R.string.my_task_list_have_you_feedback, task.getSelectedShortName()));
                } else if (task.getLimitExecDate().after(new Date(System.currentTimeMillis()))){
                    // The tasks is still open and waiting for helpers
                    holder.indicationLayout.setVisibility(View.VISIBLE);
                    // For an open task, type 0 shows an orange notice that no helper is chosen
                    // yet, and any other type shows the limit date in the classic text colour.
                    // Example: a type 1 task whose limit is tomorrow shows the formatted date
                    // label.
                    if (task.getType() == 0) {
                        // If the task is an offer based task
                        holder.indication.setTextColor(mColorOrange);
                        holder.indication.setText(getContext().getString(R.string.my_task_list_helper_not_yet_selected));
                    } else {
                        // If the task has been posted for a time limited event to happen
                        holder.indication.setTextColor(mColorTextClassic);
                        holder.indication.setText(getTextDate(task.getLimitExecDate()));
                    }
                } else {
                    // The task has expired and cannot be seen by helpers anymore
                    holder.indicationLayout.setVisibility(View.VISIBLE);
                    // Reached when the limit date is not after now, even if exactly equal, and no
                    // type 0 selection matched: the status shows in red.
                    holder.indication.setTextColor(mColorRed);
                    holder.indication.setText(getContext().getString(R.string.my_task_list_no_more_visible_label));
                }
            } else {
                // The user is an helper for this task
                if (task.getType() == 0 && task.getSelectedUserId() != null && task.getSelectedUserId() == userId) {
                    // The user has been selected for this task
                    holder.indicationLayout.setVisibility(View.VISIBLE);
                    // getSelectedUserId is checked for null before being compared with the long
                    // userId, so the comparison only runs on a present id.
                    holder.indication.setTextColor(mColorGreen);
                    holder.indication.setText(getContext().getString(R.string.my_task_list_you_selected_label, task.getSelectedShortName()));
                } else if (task.getLimitExecDate().after(new Date(System.currentTimeMillis()))){
                    // The task is still open, show its limit date
                    holder.indicationLayout.setVisibility(View.VISIBLE);
                    // For a helper on a still-open task, the limit date is shown. If the task has
                    // expired and the user was not selected, the status stays hidden.
                    holder.indication.setTextColor(mColorTextClassic);
                    holder.indication.setText(getTextDate(task.getLimitExecDate()));
                }
            }
        }

        // The owner's avatar is loaded on every bind, with the default avatar as placeholder.
        final String avatarUrl = EvrelorGae.obtainGetUserAvatarSmallUrl(task.getOwnerUserId());
        PicassoHelpy.with(getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.img_default_avatar)
                .into(holder.ownerAvatar);

        return view;
    }

    private String getTextDate(Date date) {
        // Wraps the formatted limit date in the localized indication label.
        return getContext().getString(R.string.my_task_list_indication_date_label, mDateFormat.format(date));
    }

    private static class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView indication;
        public TextView ownerName;
        public View indicationLayout;
        public ImageView ownerAvatar;
        public ImageView category;
    }
}
