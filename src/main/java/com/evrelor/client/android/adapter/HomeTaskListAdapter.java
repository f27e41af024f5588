/*
 * Fills the rows of a task list from V2EvrelorTask items. Each new row is inflated from
 * list_item_main_task and its child views are cached in a ViewHolder kept as the row's tag. Each
 * bind writes title, description, limit date, distance, owner name, price, category icon and owner
 * avatar. The user's position is read from Preferences at construction and again on every
 * notifyDataSetChanged, and getView measures each task's distance from that cached position.
 * Callers must notify the adapter after the stored location changes for distances to update.
 */
package com.evrelor.client.android.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.DistanceUtils;
import com.evrelor.client.android.utils.FormatUtils;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeTaskListAdapter extends ArrayAdapter<V2EvrelorTask> {

    private final LayoutInflater mInflater;
    private final SimpleDateFormat mDateFormat;

    /**
     * Cached user position. Both stay 0 until Preferences returns a pair, and a null result keeps
     * the previous values. A latitude of exactly 0 makes getTextDistance show no distance.
     */
    private double mUserCurrentLocLatitude;
    private double mUserCurrentLocLongitude;

    public HomeTaskListAdapter(Context context, List<V2EvrelorTask> tasks) {
        super(context, R.layout.list_item_main_task, tasks);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern comes from a string resource and uses the default locale; one formatter
        // serves every row.
        mDateFormat = new SimpleDateFormat(getContext().getString(R.string.home_task_list_date_limit_format));
        obtainUserLocation();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cached position is refreshed before the list redraws, so every re-bound row measures
        // from the newest stored location.
        obtainUserLocation();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only a new row is inflated and looked up. A recycled view already carries its ViewHolder
        // tag, which the cast below relies on.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_main_task, null);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_item_main_task_title);
            holder.description = (TextView) view.findViewById(R.id.list_item_main_task_description);
            holder.limitDate = (TextView) view.findViewById(R.id.list_item_main_task_limit_date);
            holder.distance = (TextView) view.findViewById(R.id.list_item_main_task_distance);
            holder.ownerName = (TextView) view.findViewById(R.id.list_item_main_task_owner_name);
            holder.ownerAvatar = (ImageView) view.findViewById(R.id.list_item_main_task_owner_avatar);
            holder.price = (TextView) view.findViewById(R.id.list_item_main_task_price);
            holder.category = (ImageView) view.findViewById(R.id.list_item_main_task_category);
            view.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final V2EvrelorTask task = getItem(position);

        holder.title.setText(task.getTitle());
        holder.description.setText(task.getDescription());
        holder.limitDate.setText(getTextDate(task.getLimitExecDate()));
        holder.distance.setText(getTextDistance(task.getLocLatitude(), task.getLocLongitude()));
        holder.ownerName.setText(task.getOwnerShortName());
        // The price text is written when a maximum price exists and cleared otherwise.
        if (task.getPriceRangeMax() != null) {
            holder.price.setText(FormatUtils.getPriceLabel(task.getPriceRangeMax(), task.getCurrencyCode()));
        } else {
            holder.price.setText("");
        }

        // The category icon is looked up through the application context rather than this
        // adapter's context.
        holder.category.setImageDrawable(CategoryDatastore.with(getContext().getApplicationContext()).getSmallIcon(task.getCategoryId()));

        final String avatarUrl = EvrelorGae.obtainGetUserAvatarSmallUrl(task.getOwnerUserId());
        // The avatar load is issued on every bind, so a recycled row is pointed at the new owner's
        // image, with the default avatar shown until it loads.
        PicassoHelpy.with(getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.img_default_avatar)
                .into(holder.ownerAvatar);

        return view;
    }

    private void obtainUserLocation() {
        double[] userLatLong = Preferences.getUserLocalization(getContext());
        if (userLatLong != null) {
            mUserCurrentLocLatitude = userLatLong[0];
            mUserCurrentLocLongitude = userLatLong[1];
        }
    }

    private String getTextDate(Date date) {
        // Wraps the formatted date in a localized label taken from the home_task_list_date_limit
        // resource.
        return getContext().getString(R.string.home_task_list_date_limit, mDateFormat.format(date));
    }

    /**
     * Returns an empty string when the user position is unknown or the task has no coordinates.
     * Otherwise Location.distanceBetween writes the distance in meters to index 0, and
     * DistanceUtils turns it into text. Example: a task 1500 m away gives distanceArray[0] = 1500,
     * which is passed to getDistanceFormated.
     */
    private String getTextDistance(final Double destLatitude, final Double destLongitude) {
        String textDistance = "";
        if (mUserCurrentLocLatitude != 0 && destLatitude != null && destLongitude != null) {
            // Index 0 receives the distance; the second slot receives the initial bearing, which
            // is not read.
            float[] distanceArray = new float[2];
            Location.distanceBetween(destLatitude, destLongitude, mUserCurrentLocLatitude, mUserCurrentLocLongitude, distanceArray);
            textDistance = DistanceUtils.getDistanceFormated(getContext(), distanceArray[0]);
        }

        return textDistance;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView limitDate;
        public TextView ownerName;
        public TextView price;
        public TextView distance;
        public ImageView ownerAvatar;
        public ImageView category;
    }
}
