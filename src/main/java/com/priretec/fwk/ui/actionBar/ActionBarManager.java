package com.priretec.fwk.ui.actionBar;

import android.view.View;

import com.priretec.fwk.RDrawable;
import com.priretec.fwk.RId;

/**
 * Drives the current screen's {@link MyActionBar}: title, buttons and flags are set on the manager, shown by
 * {@link #refresh()}, and the bar's clicks go to the last {@link ActionBarListener} set.
 * Binding another bar resets the flags: no back icon, no cancel or ok, home disabled, logo and menu on.
 */
public class ActionBarManager implements MyActionBarManager {

    private static final ActionBarManager INSTANCE = new ActionBarManager();

    private MyActionBar bar;
    private MyActionBar barWithOk;
    private ActionBarListener listener;
    private boolean backVisible, homeEnabled, logoVisible, menuEnabled, okVisible, cancelVisible;

    public static ActionBarManager getInstance() {
        return INSTANCE;
    }

    public void setActionBar(MyActionBar actionBar) {
        if (actionBar != bar) {
            bar = actionBar;
            backVisible = homeEnabled = okVisible = cancelVisible = false;
            logoVisible = menuEnabled = true;
        }
        bar.setMyActionBarManager(this);
    }

    public void setListener(ActionBarListener actionBarListener) {
        listener = actionBarListener;
    }

    public void setTitle(String title) {
        bar.setActionBarTitle(title);
    }

    public void addAction(Integer id, Integer drawableId, String contentDescription) {
        bar.addButton(id, drawableId, contentDescription);
    }

    /** Shows the up icon as a back arrow; a click on the up zone is then a back event. */
    public void setBackVisible(boolean visible) {
        backVisible = visible;
    }

    /** Makes a click on the logo a home event. */
    public void setHomeEnabled(boolean enabled) {
        homeEnabled = enabled;
    }

    /** Shows the logo (the up zone's image) when neither back nor cancel is shown. */
    public void setLogoVisible(boolean visible) {
        logoVisible = visible;
    }

    /** Lets the more button open the menu of the buttons past the third. */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    /** Adds an ok button to the bar on the next refresh; its click is an ok event. */
    public void setOkButtonVisible(boolean visible) {
        okVisible = visible;
    }

    /** Shows the up icon as a cancel cross; a click on the up zone is then a cancel event. */
    public void setCancelButtonVisible(boolean visible) {
        cancelVisible = visible;
    }

    public void refresh() {
        if (okVisible && barWithOk != bar) {
            bar.addButton(RId.action_bar_btn_ok, RDrawable.my_action_bar_ok, "ok");
            barWithOk = bar;
        }
        bar.setShowUpIcon(backVisible || cancelVisible || logoVisible);
        bar.setActionOnLogoAndUpClick(backVisible || cancelVisible || homeEnabled);
        bar.refresh();
    }

    @Override
    public void onActionBarClick(MyActionBar actionBar, View clicked) {
        if (listener == null) {
            return;
        }
        int id = clicked.getId();
        if (id == RId.action_bar_btn_more) {
            if (menuEnabled) {
                actionBar.showMoreDialog();
            }
        } else if (id == RId.action_bar_up_zone_id) {
            if (cancelVisible) {
                listener.onActionBarCancel();
            } else if (backVisible) {
                listener.onActionBarBack();
            } else if (homeEnabled) {
                listener.onActionBarHome();
            }
        } else if (id == RId.action_bar_textView_title) {
            listener.onActionBarTitleClick();
        } else if (id == RId.action_bar_btn_ok) {
            listener.onActionBarOk();
        } else {
            boolean inMenu = clicked.getParent() != actionBar.findViewById(RId.action_bar_btn_zone);
            actionBar.hideMoreDialog();
            if (inMenu) {
                listener.onActionBarMenuClosed();
            }
            listener.onActionBarItemSelected(id);
        }
    }
}
