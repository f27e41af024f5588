/*
 * Derives shades of a color in HSV space, a darker variant and a pale tint of the same hue.
 */
package com.evrelor.client.android.utils;

import android.graphics.Color;

public abstract class ColorUtils {

	public static int getDarkerColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// The value drops by 10%, for example from 0.5 to 0.45.
		hsv[2] *= 0.90f;
		return Color.HSVToColor(hsv);
	}

	public static int getLighterColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] = 0.04f; // saturation
		hsv[2] = 0.96f; // value
		return Color.HSVToColor(hsv);
	}

}
