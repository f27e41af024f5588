package com.evrelor.client.android.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.webservice.model.V2AlertMessage;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.util.Date;
import java.util.List;

/**
 * Binds alert messages to rows: title, body, a relative creation time, an unread marker, and a
 * badge chosen from the message's icon data.
 */
public class AlertMessageListAdapter extends ArrayAdapter<V2AlertMessage> {

    private final LayoutInflater mInflater;

    public AlertMessageListAdapter(Context context, List<V2AlertMessage> tasks) {
        super(context, R.layout.list_item_alert_message, tasks);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_alert_message, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_item_message_title);
            holder.message = (TextView) view.findViewById(R.id.list_item_message_content);
            holder.creationDate = (TextView) view.findViewById(R.id.list_item_message_creation_date);
            holder.messageBadge = (ImageView) view.findViewById(R.id.list_item_message_badge);
            holder.unreadMarker = view.findViewById(R.id.list_item_message_unread_marker);
            view.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final V2AlertMessage message = getItem(position);

        holder.title.setText(message.getTitle());
        holder.message.setText(message.getMessage());
        // Creation dates after the device clock are clamped to now, so the relative span never
        // reads as a future time. A date five minutes ahead displays the same as one made now.
        Date displayDate = new Date(Math.min(message.getCreationDate().getTime(), System.currentTimeMillis()));
        // MINUTE_IN_MILLIS sets the finest unit shown, so anything under a minute old reads as
        // zero minutes ago.
        holder.creationDate.setText(DateUtils.getRelativeTimeSpanString(displayDate.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS));
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows stay
        // aligned.
        holder.unreadMarker.setVisibility(message.getMarkAsRead() ? View.INVISIBLE : View.VISIBLE);

        // Display the message badge
        if (ICON_DATA_APP.equals(message.getIconData())) {
            PicassoHelpy.with(getContext())
                    .load(R.drawable.ic_alert_icon_data_app)
                    .into(holder.messageBadge);
        } else {
            final String[] iconData = message.getIconData().split(":");
            // Only values with exactly one colon are used. "user:42" loads user 42's avatar, while
            // "user:4:2" or "user" set no badge.
            if (iconData.length == 2 ) {
                if (ICON_DATA_USER.equals(iconData[0])) {
                    final String userId = iconData[1];
                    // The id part must be a decimal number, since Long.parseLong throws
                    // NumberFormatException on anything else.
                    final String avatarUrl = EvrelorGae.obtainGetUserAvatarSmallUrl(Long.parseLong(userId));
                    PicassoHelpy.with(getContext())
                            .load(avatarUrl)
                            .placeholder(R.drawable.img_default_avatar)
                            .into(holder.messageBadge);
                }
            }
        }

        return view;
    }

    private static final String ICON_DATA_APP = "app_icon";
    private static final String ICON_DATA_USER = "user";

    private static class ViewHolder {
        public TextView creationDate;
        public TextView title;
        public TextView message;
        public ImageView messageBadge;
        public View unreadMarker;
    }
}
