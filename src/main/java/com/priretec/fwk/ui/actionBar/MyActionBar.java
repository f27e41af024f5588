package com.priretec.fwk.ui.actionBar;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.fwk.utils.ScreenUtils;
import com.priretec.fwk.RDrawable;
import com.priretec.fwk.RId;
import com.priretec.fwk.RLayout;
import com.priretec.fwk.RStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * To add MyActionBar in a xml :
 * <pre>
 * {@code
 * <com.priretec.fwk.ui.actionBar.MyActionBar
 *  android:id="@id/action_bar"
 *  android:layout_width="fill_parent"
 *  android:layout_height="?attr/actionBarSize" />
 * }
 * </pre>
 * <p>
 * Clicks on the title, the logo or up zone, the more button and the added buttons
 * are forwarded to the {@link MyActionBarManager} set with setMyActionBarManager.
 */

public class MyActionBar extends RelativeLayout implements View.OnClickListener
{
    private List<ImageButton> buttons;
    private LinearLayout upZone;
    private LinearLayout btnZone;
    private TextView titleView;
    private String title;
    private ImageButton moreButton;
    private ImageView upIcon;
    private Dialog moreDialog;

    /**
     * Static, so shared by every MyActionBar: each new instance resets it to false in init, and
     * setShowUpIcon on one bar changes what the next refresh of any bar shows.
     */
    private static boolean upIconVisible;
    /**
     * Also static and recomputed in every init: 8dp in pixels, e.g. 16 px at density 2.0.
     */
    private static int padding;

    private MyActionBarManager manager;

    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyActionBar(Context context) {
        super(context);
        init();
    }

    /**
     * Inflate the layout and init all elements.
     */
    private void init() {

        upIconVisible = false;

        padding = ScreenUtils.dpToPx(getContext(), 8);

        // the inflater inflates the layout that contains the action bar content
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this bar, so the findViewById
        // calls below only work after it.
        inflater.inflate(RLayout.my_action_bar, this);

        // The list of the buttons to display in the action bar
        buttons = new ArrayList<ImageButton>();

        // layout where actionBar buttons are added
        btnZone = (LinearLayout) findViewById(RId.action_bar_btn_zone);
        // layout containing the logo (or up icon)
        upZone = (LinearLayout) findViewById(RId.action_bar_up_zone_id);
        // button to display the more btn dialog
        moreButton = (ImageButton) findViewById(RId.action_bar_btn_more);
        // Image View used to display the "up icon"
        upIcon = (ImageView) findViewById(RId.action_bar_img_up);
        // text View used to display the ActionBar title
        titleView = (TextView) findViewById(RId.action_bar_textView_title);

        // Callback onClick
        titleView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        upZone.setOnClickListener(this);
    }

    /**
     * Function used to build the Dialog that is displayed when the button more is clicked.
     */
    private void buildMoreDialog()
    {
        moreDialog = new Dialog(getContext(), RStyle.ActionBarMoreDialog);
        moreDialog.setCanceledOnTouchOutside(true);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundResource(RDrawable.my_action_bar_more_bg);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Add the buttons from the second one on
        List<ImageButton> buttonList = buttons.subList(1, buttons.size());
        // subList needs at least one button; refresh only calls this when there are more than
        // three.
        for(ImageButton button : buttonList)
        {
            if(button.getParent() != null)
            {
                ((ViewGroup) button.getParent()).removeView(button);
            }
            layout.addView(button);
        }
        // Offset the dialog from the screen centre towards the top right
        int x = ScreenUtils.getScreenWidth(getContext()) / 2 - ScreenUtils.dpToPx(getContext(), 24);
        // Example: a 1080 x 1920 px screen at density 3.0 gives x = 540 - 72 = 468 and y = -960 +
        // 324 = -636.
        int y = -(ScreenUtils.getScreenHeight(getContext()) / 2)  + ScreenUtils.dpToPx(getContext(), 108);

        WindowManager.LayoutParams lp = moreDialog.getWindow().getAttributes();
        lp.x = x;
        lp.y = y;
        moreDialog.getWindow().setAttributes(lp);
        moreDialog.setContentView(layout);
    }

    /**
     * Title, up icon and buttons set through setActionBarTitle, setShowUpIcon and addButton only
     * appear after this call.
     */
    protected void refresh()
    {
        // Set the action bar title
        if(titleView != null && title != null)
        {
            // A null title leaves the previous text in place.
            titleView.setText(title);
        }

        // Show or hide the "up icon"
        if(upIconVisible == true)
        {
            upIcon.setVisibility(VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the icon's space, so the title does not shift when the icon is
            // hidden.
            upIcon.setVisibility(INVISIBLE);
        }

        // Add the button to the action bar
        if(btnZone != null)
        {
            // Remove all previous buttons
            btnZone.removeAllViews();
            // Remove more button
            moreButton.setVisibility(GONE);

            // If there are at most 3 buttons all are displayed
            if(buttons.size() <= 3)
            {
                // Buttons are re-added on every call, so btnZone is emptied first: a view that
                // already has a parent cannot be added again.
                for(ImageButton button : buttons)
                {
                    btnZone.addView(button);
                }
            }
            // Else, only the first button and more button are displayed
            else
            {
                btnZone.addView(buttons.get(0));
                btnZone.addView(moreButton);
                moreButton.setVisibility(VISIBLE);

                buildMoreDialog();
            }
        }
    }

    /**
     * Add a button to the MyActionBar.
     * Up to 3 buttons are displayed; with more, only the first button and the more button are shown,
     * and the more button's dialog holds the buttons from the second one on.
     * @param resId The ressource ID label (used to manage the click).
     * @param drawableId The ressource ID drawable of the button.
     * @param contentDesc The content description of the button.
     */
    protected void addButton(Integer resId, Integer drawableId, String contentDesc)
    {
        // Button creation
        ImageButton button = new ImageButton(getContext());
        // resId must not be null, since unboxing a null Integer throws NullPointerException. This
        // id is what the manager sees on the clicked view.
        button.setId(resId);
        button.setImageResource(drawableId);
        button.setContentDescription(contentDesc);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundResource(RDrawable.my_action_bar_clickable_bg);
        button.setOnClickListener(this);

        // Add it to the button list
        buttons.add(button);
    }

    /**
     * Set whether the up icon is shown on the next refresh, and enable clicks on the logo or up zone.
     * @param showUp If true the up icon is displayed.
     */
    protected void setShowUpIcon(boolean showUp)
    {
        upIconVisible = showUp;
        // Clicks on the up zone are enabled even when showUp is false.
        this.setActionOnLogoAndUpClick(true);
    }

    /**
     * Show the "more button" dialog.
     */
    protected void showMoreDialog()
    {
        // If the dialog is init
        if(moreDialog != null)
        {
            moreDialog.show();
        }
    }

    /**
     * Hide the "more button" dialog.
     */
    protected void hideMoreDialog()
    {
        // If the dialog is init
        if(moreDialog != null)
        {
            moreDialog.hide();
            // dismiss removes the dialog; hide alone would only make it invisible.
            moreDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view)
    {
        if(manager != null)
        {
            // Without a manager, clicks are dropped. The manager gets the clicked view itself.
            manager.onActionBarClick(this, view);
        }
    }

    protected void setActionBarTitle(String barTitle)
    {
        this.title = barTitle;
    }

    protected void setActionBarTitleColor(int color)
    {
        if(titleView != null)
        {
            titleView.setTextColor(color);
        }
    }

    protected void setActionOnLogoAndUpClick(boolean boo)
    {
        if(upZone != null)
        {
            upZone.setFocusable(boo);
            // Passing false undoes the clickable state that setOnClickListener set in init, so
            // clicks stop reaching onClick.
            upZone.setClickable(boo);
        }
    }

    protected void setActionOnTitleClick(boolean boo)
    {
        if(titleView != null)
        {
            titleView.setFocusable(boo);
            titleView.setClickable(boo);
        }
    }

    public void setMyActionBarManager(MyActionBarManager manager)
    {
        this.manager = manager;
    }
}
