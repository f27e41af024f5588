package com.evrelor.client.activity.task;

import android.widget.SeekBar;

/**
 * The duration seek bar: shows the label of the chosen step and keeps its minutes.
 */
public class MinuteSeekListener implements SeekBar.OnSeekBarChangeListener {

	public MinuteSeekListener(TaskNewActivity activity) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		TaskNewActivity.howLongText.setText(TaskNewActivity.minuteLabels[progress]);
		TaskNewActivity.lengthMinutes = TaskNewActivity.minuteValues[progress];
		TaskNewActivity.edited = true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
