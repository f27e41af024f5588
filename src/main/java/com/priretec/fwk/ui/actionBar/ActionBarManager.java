package com.priretec.fwk.ui.actionBar;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import com.priretec.fwk.RDrawable;
import com.priretec.fwk.RId;

/**
 * Drives the current screen's {@link MyActionBar}: title, buttons and flags are set on the manager for the bar last
 * bound, and shown by {@link #refresh()}. Each bar keeps its own {@link ActionBarListener} and flags, so its clicks go
 * to the screen that owns it, also after going back to that screen. A bar bound for the first time starts with no
 * back icon, no cancel or ok, home disabled, logo and menu on.
 */
public class ActionBarManager implements MyActionBarManager {

    private static final ActionBarManager INSTANCE = new ActionBarManager();

    /** One bar's listener and flags. The listener, the bar's screen, is held weakly so that no screen outlives its bar. */
    private static class BarState {
        WeakReference<ActionBarListener> listener = new WeakReference<ActionBarListener>(null);
        boolean backVisible, homeEnabled, okVisible, cancelVisible, okAdded;
        boolean logoVisible = true, menuEnabled = true;
    }

    private final Map<MyActionBar, BarState> states = new WeakHashMap<MyActionBar, BarState>();
    private MyActionBar bar;
    private BarState state;

    public static ActionBarManager getInstance() {
        return INSTANCE;
    }

    public void setActionBar(MyActionBar actionBar) {
        bar = actionBar;
        state = states.get(actionBar);
        if (state == null) {
            state = new BarState();
            states.put(actionBar, state);
        }
        bar.setMyActionBarManager(this);
    }

    public void setListener(ActionBarListener actionBarListener) {
        state.listener = new WeakReference<ActionBarListener>(actionBarListener);
    }

    public void setTitle(String title) {
        bar.setActionBarTitle(title);
    }

    public void addAction(Integer id, Integer drawableId, String contentDescription) {
        bar.addButton(id, drawableId, contentDescription);
    }

    /** Shows the up icon as a back arrow; a click on the up zone is then a back event. */
    public void setBackVisible(boolean visible) {
        state.backVisible = visible;
    }

    /** Makes a click on the logo a home event. */
    public void setHomeEnabled(boolean enabled) {
        state.homeEnabled = enabled;
    }

    /** Shows the logo (the up zone's image) when neither back nor cancel is shown. */
    public void setLogoVisible(boolean visible) {
        state.logoVisible = visible;
    }

    /** Lets the more button open the menu of the buttons past the third. */
    public void setMenuEnabled(boolean enabled) {
        state.menuEnabled = enabled;
    }

    /** Adds an ok button to the bar on the next refresh; its click is an ok event. */
    public void setOkButtonVisible(boolean visible) {
        state.okVisible = visible;
    }

    /** Shows the up icon as a cancel cross; a click on the up zone is then a cancel event. */
    public void setCancelButtonVisible(boolean visible) {
        state.cancelVisible = visible;
    }

    public void refresh() {
        if (state.okVisible && !state.okAdded) {
            bar.addButton(RId.action_bar_btn_ok, RDrawable.my_action_bar_ok, "ok");
            state.okAdded = true;
        }
        bar.setShowUpIcon(state.backVisible || state.cancelVisible || state.logoVisible);
        bar.setActionOnLogoAndUpClick(state.backVisible || state.cancelVisible || state.homeEnabled);
        bar.refresh();
    }

    @Override
    public void onActionBarClick(MyActionBar actionBar, View clicked) {
        BarState barState = states.get(actionBar);
        ActionBarListener listener = barState == null ? null : barState.listener.get();
        if (listener == null) {
            return;
        }
        int id = clicked.getId();
        if (id == RId.action_bar_btn_more) {
            if (barState.menuEnabled) {
                actionBar.showMoreDialog();
            }
        } else if (id == RId.action_bar_up_zone_id) {
            if (barState.cancelVisible) {
                listener.onActionBarCancel();
            } else if (barState.backVisible) {
                listener.onActionBarBack();
            } else if (barState.homeEnabled) {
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
