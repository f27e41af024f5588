/*
 * Draws a dashed tree connector: a vertical trunk at the view's horizontal centre, with one
 * horizontal branch per added item running to the right edge. Each branch sits at the item's
 * offset plus half of a 48dp row, so it meets the middle of its row. Items must be added through
 * addItem before the view is drawn.
 */
package com.evrelor.client.component.treeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evrelor.client.R;
import com.priretec.fwk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDecoTreeView extends View {

    private List<TreeItem> items = new ArrayList<TreeItem>();
    private Paint linePaint;
    private int paddingRight = 2;
    private int topOffset = 0;
    private int strokeWidth = 2;

    public MyDecoTreeView(Context context) {
        super(context);
        initPaint();
    }

    public MyDecoTreeView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
    }

    public MyDecoTreeView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initPaint();
    }

    private void initPaint() {
        // Half of a 48dp row height. At density 2 this is 96 px / 2 = 48 px, the vertical centre
        // of a row.
        topOffset = ScreenUtils.dpToPx(getContext(), 48) / 2;
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.evrelor_orange_dark));
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeMiter(3);
        // Dashes are 2 px drawn and 4 px skipped, starting at the beginning of the pattern.
        linePaint.setPathEffect(new DashPathEffect(new float[]{2.0f, 4.0f}, 0.0f));
        // The gradient spans only y 0 to 10. With CLAMP, everything drawn below y = 10 takes the
        // end colour of the gradient.
        LinearGradient lg  = new LinearGradient(0.0f, 0.0f, 0.0f, 10,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        linePaint.setShader(lg);
    }

    protected void addItem(TreeItem item) {
        items.add(item);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int pointX = getWidth() / 2;
        int stopX = pointX;
        int stopY = 0;
        for (TreeItem item : items) {
            // Example: an item offset of 100 with a topOffset of 48 puts its branch at y = 148.
            stopY = item.getOffset() + topOffset;
            canvas.drawLine(pointX, stopY, getWidth() - paddingRight, stopY, linePaint);
        }
        // After the loop, stopY holds the last item's branch height, so the trunk ends at the
        // final branch. With no items, stopY stays 0 and the trunk has zero length.
        canvas.drawLine(pointX, 0, stopX, stopY, linePaint);
    }

}
