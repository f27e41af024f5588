/*
 * A TextView that, after the superclass applies attributes and style in each constructor, sets the
 * Cabin bold font loaded from the assets folder over any typeface those attributes chose.
 */
package com.priretec.fwk.ui.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontCabinBold extends TextView
{
    public TextViewFontCabinBold(Context context) {
        super(context);
        this.applyFont();
    }

    public TextViewFontCabinBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    public TextViewFontCabinBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont();
    }

    private void applyFont() {
        // Not run in the layout editor preview, which shows the default typeface.
        if (!this.isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Cabin-Bold.ttf");
            this.setTypeface(myTypeface);
        }
    }
}
