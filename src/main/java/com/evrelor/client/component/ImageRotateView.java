/*
 * Draws the ImageView's content tilted 3 degrees counterclockwise on a white card with a grey
 * outline. Each constructor builds the paints once through initPaints. onDraw then rotates,
 * offsets and shrinks the canvas, draws the card, and lets ImageView draw the image in that same
 * transformed space before restoring the canvas.
 */
package com.evrelor.client.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrelor.client.R;

public class ImageRotateView extends ImageView {

    private Paint fillPaint;
    private Paint strokePaint;
    private PaintFlagsDrawFilter drawFilter;

    public ImageRotateView(Context context) {
        super(context);
        initPaints();
    }

    public ImageRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ImageRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(Boolean.TRUE);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(Boolean.TRUE);
        strokePaint.setColor(getResources().getColor(R.color.line_grey));
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);

        drawFilter = new PaintFlagsDrawFilter(1, 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        // A negative angle turns the canvas counterclockwise about the view's centre, so the card
        // and the image lean together.
        canvas.rotate(-3,  getWidth() / 2, getHeight() / 2);
        // Example for a 200 px wide view: the margin is 10 px and the 220 px card scales to 176 px
        // on screen. The later shift of 10 becomes 8 px, which insets the image inside the card.
        float borderMargin = getWidth() / 20f;
        float areaContraction = 0.8f;
        canvas.translate(borderMargin, borderMargin);
        canvas.scale(areaContraction, areaContraction);
        canvas.drawRect(0, 0, getWidth() + 20, getHeight() + 20, fillPaint);
        canvas.drawRect(0, 0, getWidth() + 20, getHeight() + 20, strokePaint);
        canvas.translate(10, 10);

        canvas.setDrawFilter(drawFilter);

        // ImageView draws the image only after the transforms and the draw filter are set, so the
        // image stays inside the tilted card.
        super.onDraw(canvas);

        // Undoes the rotation, translation and scale so that later drawing on this canvas is not
        // affected.
        canvas.restore();
    }

}
