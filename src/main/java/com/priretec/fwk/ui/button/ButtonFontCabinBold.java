/*
 * A Button that, in each constructor, lets the superclass apply its attributes and style first,
 * then replaces the typeface with the Cabin bold font read from the app assets.
 */
package com.priretec.fwk.ui.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFontCabinBold extends Button
{
    public ButtonFontCabinBold(Context context) {
        super(context);
        this.applyFont();
    }

    public ButtonFontCabinBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    public ButtonFontCabinBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont();
    }

    /**
     * Apply Font Cabin Bold
     */
    private void applyFont() {
        // In the layout editor preview the asset is not loaded, so the button shows its default
        // typeface there.
        if (!this.isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Cabin-Bold.ttf");
            this.setTypeface(myTypeface);
        }
    }
}
