/*
 * A Button whose constructors all run the superclass setup first and then swap in the Cabin
 * regular font from the assets folder, so the asset font replaces any typeface the attributes
 * chose.
 */
package com.priretec.fwk.ui.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFontCabinRegular extends Button
{
    public ButtonFontCabinRegular(Context context) {
        super(context);
        this.applyFont();
    }

    public ButtonFontCabinRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    public ButtonFontCabinRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont();
    }

    /**
     * Apply Font Cabin Regular
     */
    private void applyFont() {
        // The edit-mode check keeps the layout editor preview from loading the font file.
        if (!this.isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Cabin-Regular.ttf");
            setTypeface(myTypeface);
        }
    }
}
