/*
 * Renders the chat events of one task. Each row shows either an owner block or a contacter block,
 * plus a message line whose text, colour and style depend on the event type. Automatic events show
 * the app name and launcher icon; user messages compare the author id with the task owner id given
 * at construction. Tapping a user's block opens UserDetailsActivity through a UserOnClickListener
 * held in one of two adapter fields. Offer prices use the currency code passed to the constructor,
 * and the category colour rings contacter avatars.
 */
package com.evrelor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.ui.RoundedImageView;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.data.category.model.Category;
import com.evrelor.client.webservice.model.V2EvrelorTaskChatMess;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskChatMessageListAdapter extends ArrayAdapter<V2EvrelorTaskChatMess> {

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    /**
     * Author id compared in getView to decide whether a user message goes in the owner block or
     * the contacter block.
     */
    private final long mTaskUserOwnerId;
    private final Category mCategory;
    private final Resources mResources;
    /**
     * Formats proposed meeting dates with a pattern from resources in the default locale.
     */
    private final SimpleDateFormat mPurposeMeetSimpleDateFormat;
    private final String mCurrencyCode;

    public TaskChatMessageListAdapter(final Activity activity, final Category category, List<V2EvrelorTaskChatMess> taskChatMesss, long taskOwnerId, final String currencyCode) {
        super(activity, R.layout.list_item_task_chat_message, taskChatMesss);
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTaskUserOwnerId = taskOwnerId;
        mResources = activity.getResources();
        mCurrencyCode = currencyCode;
        mCategory = category;
        mPurposeMeetSimpleDateFormat = new SimpleDateFormat(getContext().getString(R.string.task_chat_meet_date_format), Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views looked up once; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_task_chat_message, null);
            ViewHolder holder = new ViewHolder();
            holder.contacterLayout = convertView.findViewById(R.id.list_item_chat_message_contacter_layout);
            holder.contacterAvatar = (RoundedImageView) convertView.findViewById(R.id.list_item_chat_message_contacter_avatar);
            holder.contacterName = (TextView) convertView.findViewById(R.id.list_item_chat_message_contacter_name);
            holder.ownerLayout = convertView.findViewById(R.id.list_item_chat_message_owner_layout);
            holder.ownerAvatar = (ImageView) convertView.findViewById(R.id.list_item_chat_message_owner_avatar);
            holder.ownerName = (TextView) convertView.findViewById(R.id.list_item_chat_message_owner_name);
            holder.message = (TextView) convertView.findViewById(R.id.list_item_chat_message_textview);
            holder.date = (TextView) convertView.findViewById(R.id.list_item_chat_message_date_textview);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The type mapping below uses Enum.valueOf, which throws IllegalArgumentException for a
        // type string that matches no Type constant.
        final V2EvrelorTaskChatMess mess = getItem(position);

        /*
         * Resolve the chat message event's type.
         * A null type is treated as a text message event.
         */
        final V2EvrelorTaskChatMess.Type type = mess.getType() != null ? V2EvrelorTaskChatMess.Type.valueOf(mess.getType()) : V2EvrelorTaskChatMess.Type.TextMessage;

        // If system message (auto-generated event), display app as author
        if (type == V2EvrelorTaskChatMess.Type.AskForPurpose || type == V2EvrelorTaskChatMess.Type.AskForFeedbackAboutHelper) {
            // For automatic events, the owner block shows the launcher icon and app name. Clearing
            // its click listener stops a recycled row from still opening a user profile.
            holder.contacterLayout.setVisibility(View.GONE);
            holder.ownerLayout.setVisibility(View.VISIBLE);
            PicassoHelpy.with(getContext())
                    .load(R.drawable.ic_launcher)
                    .into(holder.ownerAvatar);
            holder.ownerName.setText(mResources.getString(R.string.application_name));
            holder.ownerLayout.setOnClickListener(null);
        }

        // Regular user message
        else {
            // Display the owner or contacter message UI block
            if (mess.getAuthorId() == mTaskUserOwnerId) {
                // The task owner's messages use the owner block and hide the contacter block, so a
                // recycled row never shows both.
                holder.contacterLayout.setVisibility(View.GONE);
                holder.ownerLayout.setVisibility(View.VISIBLE);
                holder.ownerName.setText(mess.getAuthorShortName());
                PicassoHelpy.with(getContext())
                        .load(EvrelorGae.obtainGetUserAvatarSmallUrl(mess.getAuthorId()))
                        .placeholder(R.drawable.img_default_avatar)
                        .into(holder.ownerAvatar);
                // Built on the first owner row and reused for all later ones. Every owner row has
                // the same author id, so it opens the same profile, with the short name taken from
                // that first message.
                if (mOwnerOnClickListener == null) {
                    mOwnerOnClickListener = new UserOnClickListener(mActivity, mess.getAuthorId(), mess.getAuthorShortName()); // init lazy
                }
                holder.ownerLayout.setOnClickListener(mOwnerOnClickListener);
            } else {
                holder.ownerLayout.setVisibility(View.GONE);
                holder.contacterLayout.setVisibility(View.VISIBLE);
                holder.contacterName.setText(mess.getAuthorShortName());
                // Contacter avatars are ringed with the task category's colour.
                holder.contacterAvatar.setSurroundColor(mCategory.getColor());
                PicassoHelpy.with(getContext())
                        .load(EvrelorGae.obtainGetUserAvatarSmallUrl(mess.getAuthorId()))
                        .placeholder(R.drawable.img_default_avatar)
                        .into(holder.contacterAvatar);
                // A new listener is built only when the author differs from the one held, so
                // consecutive rows from the same contacter share one. Rows bound earlier keep the
                // listener they were given until they are re-bound.
                if (mContacterOnClickListener == null || mContacterOnClickListener.mUserId != mess.getAuthorId()) {
                    mContacterOnClickListener = new UserOnClickListener(mActivity, mess.getAuthorId(), mess.getAuthorShortName()); // lazy init
                }
                holder.contacterLayout.setOnClickListener(mContacterOnClickListener);
            }
        }

        String purposeMeetDate;
        if (mess.getPurposeDate() != null) {
            purposeMeetDate = mPurposeMeetSimpleDateFormat.format(mess.getPurposeDate());
        }
        // Starts empty so offer labels still format when no price is given. A present price is
        // prefixed with a space so it follows the label text, formatted by FormatUtils with this
        // task's currency code.
        String purposePrice = "";
        if (mess.getPurposePrice() != null) {
            purposePrice = " " + mResources.getString(R.string.task_chat_price_label, FormatUtils.getPriceLabel(mess.getPurposePrice(), mCurrencyCode));
        }

        // Each case sets both text and colour, so a recycled row does not keep the previous row's
        // message colour.
        switch(type) {
            case TextMessage: {
                // Plain chat messages are shown wrapped in double quotes.
                holder.message.setText("\"" + mess.getMessage() + "\"");
                holder.message.setTextColor(mResources.getColor(R.color.evrelor_grey));
                break;
            }
            case MakePurpose: {
                holder.message.setText(mResources.getString(R.string.task_chat_offer_label, purposePrice));
                // Only the latest proposal is highlighted in green; earlier proposals are shown in
                // extra light grey.
                if (mess.getIsLastPurpose()) {
                    holder.message.setTextColor(mResources.getColor(R.color.swag_green_light));
                } else {
                    holder.message.setTextColor(mResources.getColor(R.color.evrelor_grey_extra_light));
                }
                break;
            }
            case AcceptPurpose: {
                holder.message.setText(mResources.getString(R.string.task_chat_offer_accepted_label, purposePrice));
                holder.message.setTextColor(mResources.getColor(R.color.swag_green_light));
                break;
            }
            case CancelCurrentPurpose: {
                holder.message.setText(mResources.getString(R.string.task_chat_offer_canceled_label));
                holder.message.setTextColor(mResources.getColor(R.color.swag_red));
                break;
            }
            case AskForPurpose: {
                // The prompt inserts the author's short name and the label of the make-offer
                // button.
                holder.message.setText(mResources.getString(R.string.task_chat_offer_accept_no_proposal_msg_label, mess.getAuthorShortName(), mResources.getString(R.string.task_chat_offer_make_button_label)));
                holder.message.setTextColor(mResources.getColor(R.color.evrelor_grey_extra_light));
                break;
            }
            case AskForFeedbackAboutHelper: {
                holder.message.setText(mResources.getString(R.string.task_chat_offer_ask_feedback_label, mess.getAuthorShortName()));
                holder.message.setTextColor(mResources.getColor(R.color.evrelor_grey_extra_light));
                break;
            }
        }

        // Italic text sets events apart from plain chat messages
        if (type == V2EvrelorTaskChatMess.Type.TextMessage) {
            // The normal style has to be restored explicitly, because a recycled row that last
            // showed an event would otherwise keep its italic face. Typeface.create derives a
            // non-italic variant of the current face.
            holder.message.setTypeface(Typeface.create(holder.message.getTypeface(), Typeface.NORMAL));
        } else {
            holder.message.setTypeface(holder.message.getTypeface(), Typeface.ITALIC);
        }

        // Display the date
        Date date = new Date();
        // A post date later than the device clock is clamped to now, so dateAgo never receives a
        // future time. Example: a message stamped two minutes ahead of the local clock is shown as
        // just posted.
        if (date.before(mess.getPostDate())) {
            date = new Date();
        } else {
            date = mess.getPostDate();
        }
        holder.date.setText(FormatUtils.dateAgo(getContext(), date));

        return convertView;
    }

    /**
     * Opens the profile of one fixed user. getView reads mUserId to decide whether the current
     * contacter listener can be reused.
     */
    private static class UserOnClickListener implements View.OnClickListener {

        private final Activity mActivity;
        private final long mUserId;
        private final String mUserShortName;

        public UserOnClickListener(final Activity activity, final long userId, final String userShortName) {
            mActivity = activity;
            mUserId = userId;
            mUserShortName = userShortName;
        }

        @Override
        public void onClick(View view) {
            UserDetailsActivity.startActivity(mActivity, mUserId, mUserShortName);
        }
    }

    /**
     * The owner listener is shared by every owner row; the contacter listener is rebuilt in
     * getView whenever the contacter author differs from the one it holds.
     */
    private UserOnClickListener mContacterOnClickListener;
    private UserOnClickListener mOwnerOnClickListener;

    private static class ViewHolder {

        /** The layout hosting the views if the user is a contacter. */
        public View contacterLayout;

        /** The avatar of the contacter. */
        public RoundedImageView contacterAvatar;

        /** The name of the contacter. */
        public TextView contacterName;

        /** The layout hosting the views if the user is the task's owner. */
        public View ownerLayout;

        /** The avatar of the task's owner. */
        public ImageView ownerAvatar;

        /** The name of the task's owner. */
        public TextView ownerName;

        /** The content of the chat message. */
        public TextView message;

        /** The date of the chat message. */
        public TextView date;
    }
}
