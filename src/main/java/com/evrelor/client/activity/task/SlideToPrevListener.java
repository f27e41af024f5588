/*
 * When the slide animation ends, moves TaskListPropActivity's shared position back by one and
 * shows that proposal; animating is true from the animation's start to its end.
 */
package com.evrelor.client.activity.task;

import android.view.animation.Animation;

/**
 * When the slide-out ends, the previous proposal replaces the current one.
 */
public class SlideToPrevListener implements Animation.AnimationListener {

    private TaskListPropActivity activity;

    public SlideToPrevListener(TaskListPropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        TaskListPropActivity.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        TaskListPropActivity.currentPosition--;
        // Emptying the layout first keeps the previous proposal's views from staying beside the
        // newly shown ones.
        activity.itemLayout.removeAllViews();
        activity.showCurrentProposal();
        TaskListPropActivity.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
