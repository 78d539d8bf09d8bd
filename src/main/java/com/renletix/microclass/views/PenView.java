package com.renletix.microclass.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows the pen's cursor over the page at (bitmapX, bitmapY): a hollow ring while the pen hovers,
 * a filled dot while it is down.
 */
public class PenView extends View {
    private static final float CURSOR_RADIUS = 6;

    public int bitmapX;
    public int bitmapY;
    public boolean isRoute;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PenView(Context context) {
        super(context);
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRoute) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLUE);
        }
        canvas.drawCircle(bitmapX, bitmapY, CURSOR_RADIUS, mPaint);
    }
}
