/*
 * Compound view that inflates its avatar layout directly into itself. A caller first stores data
 * with setAvatarData and then calls updateViews to push that data into the child views. The rating
 * row is shown only when both a positive count and a rating exist, and the photo loads only when
 * an id is set. Anything left unset keeps the layout's default state.
 */
package com.evrelor.client.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.util.AvatarLoader;

public class UserAvatarView extends RelativeLayout {

    /**
     * Null means unknown. updateViews skips whichever part has null values, so a view with no data
     * set stays as inflated.
     */
    private Long photoId = null;
    private Integer ratingCount = null;
    private Float rating = null;

    public UserAvatarView(Context context) {
        super(context);
        initView(null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet atts) {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view, which lets
        // updateViews find them with findViewById.
        inflater.inflate(R.layout.cmpt_screen_user_avatar, this);
    }

    public void updateViews(Activity activity) {
        // A count of 0 is treated like no rating. The rating views then keep their layout defaults
        // and are not filled.
        if (ratingCount != null && ratingCount > 0 && rating != null) {
            ((TextView) findViewById(R.id.cmpt_user_rating_count_text_view)).setText("" + ratingCount.toString());
            ((RatingBar) findViewById(R.id.cmpt_user_rating_bar)).setRating(rating);

            findViewById(R.id.cmpt_user_rating_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cmpt_user_no_rating_text_view).setVisibility(View.GONE);
        }

        if (photoId != null) {
            // The activity is passed through to AvatarLoader, which fills the photo view for this
            // id.
            AvatarLoader.load(activity, (ImageView) findViewById(R.id.cmpt_user_photo_image), photoId);
        }
    }

    /**
     * Only stores the values. Nothing is shown until updateViews is called afterwards.
     */
    public void setAvatarData(Long photoId, Integer ratingCount, Float rating) {
        this.photoId = photoId;
        this.ratingCount = ratingCount;
        this.rating = rating;
    }

}
