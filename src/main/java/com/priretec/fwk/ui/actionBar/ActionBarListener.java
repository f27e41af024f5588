package com.priretec.fwk.ui.actionBar;

/**
 * The screen's side of the action bar: one method per event of the bar that {@link ActionBarManager} binds.
 * A screen overrides the events it handles.
 */
public interface ActionBarListener {

    /** A button added with {@link ActionBarManager#addAction} was clicked; itemId is the id it was added with. */
    default void onActionBarItemSelected(Integer itemId) {
    }

    /** The up zone was clicked while the back (up) icon is shown. */
    default void onActionBarBack() {
    }

    /** The up zone (logo) was clicked while home is enabled and neither back nor cancel is shown. */
    default void onActionBarHome() {
    }

    default void onActionBarTitleClick() {
    }

    default void onActionBarOk() {
    }

    /** The up zone was clicked while the cancel cross is shown. */
    default void onActionBarCancel() {
    }

    /** The more menu was closed by picking one of its buttons. */
    default void onActionBarMenuClosed() {
    }
}
