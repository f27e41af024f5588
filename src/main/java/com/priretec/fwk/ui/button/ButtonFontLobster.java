/*
 * A Button whose three constructors each call the superclass, then set the Lobster font from the
 * app assets, so the asset font takes precedence over any typeface set through attributes.
 */
package com.priretec.fwk.ui.button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFontLobster extends Button
{
    public ButtonFontLobster(Context context) {
        super(context);
        this.applyFont();
    }

    public ButtonFontLobster(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFont();
    }

    public ButtonFontLobster(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyFont();
    }

    /**
     * Apply Font Lobster
     */
    private void applyFont() {
        // Skipped in the layout editor preview, where the button keeps its default typeface.
        if (!this.isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Lobster.otf");
            this.setTypeface(myTypeface);
        }
    }
}
