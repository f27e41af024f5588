/*
 * A TextView that calls the superclass in each of its three constructors, then sets the Cabin
 * regular font from the assets folder, so this font replaces whatever typeface the attributes
 * gave.
 */
package com.priretec.fwk.ui.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontCabinRegular extends TextView
{
    public TextViewFontCabinRegular(Context context) {
        super(context);
        this.applyFont();
    }

    public TextViewFontCabinRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    public TextViewFontCabinRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont();
    }

    /**
     * Apply Font Cabin Regular
     */
    private void applyFont() {
        // When shown in the layout editor preview, the font file is not read and the default
        // typeface stays.
        if (!this.isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Cabin-Regular.ttf");
            this.setTypeface(myTypeface);
        }
    }
}
